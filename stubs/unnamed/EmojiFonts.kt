// Stand-in for androidx.emoji2's font-provider lookup and metadata loading.
package unnamed

import android.content.Context
import android.content.Intent
import android.content.pm.ProviderInfo
import android.net.Uri
import java.util.concurrent.Executor
import java.util.concurrent.ThreadPoolExecutor

class FontLoaderConfig(@JvmField val context: Context)

abstract class LoadCallback {
  abstract fun onLoaded(metadata: ByteArray)

  abstract fun onFailed(error: Throwable?)
}

/** Forwards the outcome and then shuts the loading pool down. */
class LoaderCallback(private val callback: LoadCallback, private val pool: ThreadPoolExecutor) : LoadCallback() {
  override fun onLoaded(metadata: ByteArray) {
    try { callback.onLoaded(metadata) } finally { pool.shutdown() }
  }

  override fun onFailed(error: Throwable?) {
    try { callback.onFailed(error) } finally { pool.shutdown() }
  }
}

interface MetadataLoader {
  fun load(callback: LoadCallback)
}

/** Reads the emoji font from its provider on [executor]. */
class FontMetadataLoader(private val context: Context, private val provider: ProviderInfo) : MetadataLoader {
  @JvmField val lock = Any()
  @JvmField var executor: Executor? = null

  override fun load(callback: LoadCallback) {
    synchronized(lock) { executor!! }.execute {
      try {
        val uri = Uri.parse("content://${provider.authority}/emoji")
        callback.onLoaded(context.contentResolver.openInputStream(uri)!!.use { it.readBytes() })
      } catch (t: Throwable) {
        callback.onFailed(t)
      }
    }
  }
}

class ProviderResult(@JvmField val loader: Any)

object FontProviders {
  /** The installed emoji font provider, or null when there is none. */
  @JvmStatic
  fun resolve(context: Context): ProviderResult? {
    val found = context.packageManager.queryIntentContentProviders(Intent("androidx.content.action.LOAD_EMOJI_FONT"), 0)
    val provider = found.firstOrNull()?.providerInfo ?: return null
    return ProviderResult(FontMetadataLoader(context, provider))
  }
}
