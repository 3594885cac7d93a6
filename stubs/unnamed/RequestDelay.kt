// Stand-in for the purchases library's request delays: none, or the default one for requests
// made in the background.
package unnamed

enum class RequestDelay(@JvmField val millis: Long) {
  NONE(0L),
  DEFAULT(5000L);

  companion object
}
