// Stand-in for a merged suspend lambda run as a block: kind 2 reads a font's bytes from its URL.
package unnamed

import java.net.URL
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

class FontUtils(@JvmField val kind: Int, @JvmField val captured: Any?, completion: Continuation<Any?>?) :
    suspend (CoroutineScope) -> Any? {
  override suspend fun invoke(scope: CoroutineScope): Any? = URL(captured as String).readBytes()
}
