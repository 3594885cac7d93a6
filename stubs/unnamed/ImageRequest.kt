// Stand-in for Glide's request chain as expo-image's loadAsync builds it: load a model (a URL),
// decode it with the chosen format, fit it inside the target size and tint it, blocking in get().
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import expo.modules.image.records.DecodeFormat
import java.net.URL

open class ImageRequestOptions {
  @JvmField var transformApplied = false
  @JvmField var transformation: DefaultTransformation? = null
  @JvmField var format: DecodeFormat? = null
  @JvmField var tint: Int? = null

  fun transform(transformation: DefaultTransformation) = also { this.transformation = transformation }

  fun withFormat(option: FormatOption) = also { format = option.format }
}

class ImageRequest(private val context: Context) : ImageRequestOptions() {
  private var model: Any? = null

  fun load(model: Any?) = also { this.model = model }

  fun applyOptions(options: TintOptions) = also { tint = options.values[ImageOptionKeys.TINT_COLOR] as Int? }

  /** Non-positive sizes mean the image's own size. */
  fun submit(width: Int, height: Int) = ImageFuture { load(width, height) }

  private fun load(width: Int, height: Int): Drawable {
    val decoding = BitmapFactory.Options().apply { format?.let { inPreferredConfig = it.config } }
    var bitmap = URL(model.toString()).openStream().use { BitmapFactory.decodeStream(it, null, decoding) }
        ?: throw IllegalStateException("Could not decode $model")
    if (transformation != null && width > 0 && height > 0) bitmap = transformation!!.fit(bitmap, width, height)
    return BitmapDrawable(context.resources, bitmap).apply { tint?.let { colorFilter = PorterDuffColorFilter(it, PorterDuff.Mode.SRC_IN) } }
  }
}

/** The loaded image; get() waits for it. */
class ImageFuture(private val load: () -> Any?) {
  fun get(): Any? = load()
}

/** Scales an image down to fit inside the target, keeping its aspect ratio (centre-inside). */
class DefaultTransformation {
  fun fit(bitmap: Bitmap, width: Int, height: Int): Bitmap {
    val scale = minOf(1f, width.toFloat() / bitmap.width, height.toFloat() / bitmap.height)
    if (scale == 1f) return bitmap
    return Bitmap.createScaledBitmap(bitmap, maxOf(1, (bitmap.width * scale).toInt()), maxOf(1, (bitmap.height * scale).toInt()), true)
  }
}

class StrategyOption

object StrategyOptions {
  @JvmField val DEFAULT = StrategyOption()
}

class FormatOption(@JvmField val format: DecodeFormat)

class ImageOptionKey(val name: String)

object ImageOptionKeys {
  @JvmField val TINT_COLOR = ImageOptionKey("tintColor")
}

class TintOptions {
  @JvmField val values = HashMap<ImageOptionKey, Any?>()

  fun set(key: ImageOptionKey, value: Any?) = also { values[key] = value }
}

/** expo-image's loadAsync call: its options record. */
class ImageLoadCall(@JvmField val options: Any?)
