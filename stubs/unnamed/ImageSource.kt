// Stand-in for a Rive image asset's source: the URL its loader reads the bytes from, on IO.
package unnamed

import java.net.URL
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.withContext

class ImageSource(val url: String) {
  fun byteLoader(): ImageBytesLoader = ImageBytesLoader
}

object ImageBytesLoader {
  fun load(source: ImageSource, cont: Continuation<Any?>): Any? =
      suspend { withContext(IoDispatcher.instance) { URL(source.url).readBytes() } }.startCoroutineUninterceptedOrReturn(cont)
}
