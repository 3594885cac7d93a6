// Stand-in for a library backend: the purchases one holds the HTTP client and request dispatcher; the transport one is a DecoratingBackend.
package unnamed

open class Backend(@JvmField val client: HttpClient? = null, @JvmField val dispatcher: RequestDispatcher? = null) {
  companion object {
    @JvmStatic
    fun enqueue(request: Runnable, dispatcher: RequestDispatcher, delay: RequestDelay) = dispatcher.post(request, delay)
  }
}
