// Stand-in for Media3's image decoding helpers (ImageOutputBuffer, ImageDecoderException,
// BitmapUtil, ParserException, Util's display size), over Android's BitmapFactory.
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import java.io.IOException

class BitmapOutputBuffer(private val decoder: ImageDecoder) : OutputBuffer() {
  @JvmField var bitmap: Bitmap? = null

  fun release() {
    bitmap = null
    decoder.releaseOutputBuffer(this)
  }
}

class ImageDecodingException(message: String?, cause: Throwable?) : DecodingException(message, cause) {
  constructor(cause: Throwable) : this(cause.message, cause)
}

class MalformedDataException(message: String) : IOException(message)

object BitmapUtils {
  /** Decodes [length] bytes of [data], halving the size until neither side exceeds [maxSize]. */
  @JvmStatic
  @Throws(IOException::class)
  fun decode(data: ByteArray, length: Int, maxSize: Int): Bitmap {
    val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    BitmapFactory.decodeByteArray(data, 0, length, options)
    options.inJustDecodeBounds = false
    options.inSampleSize = 1
    while (maxOf(options.outWidth, options.outHeight) / options.inSampleSize > maxSize) options.inSampleSize *= 2
    return BitmapFactory.decodeByteArray(data, 0, length, options) ?: throw MalformedDataException("Could not decode image data")
  }
}

object DisplayUtils {
  /**
   * Takes the size from the display metrics, which can leave out system bars, unlike Media3's
   * Util.getCurrentDisplayModeSize, which reports the display mode's full size.
   */
  @JvmStatic
  fun getDisplaySize(context: Context) = context.resources.displayMetrics.let { Point(it.widthPixels, it.heightPixels) }
}
