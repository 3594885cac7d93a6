// Stand-in for kotlinx's FlowCollector as Java fragments implement it, and for the Rive view's
// display mode and playback loop.
package unnamed

import kotlinx.coroutines.Job

fun interface ValueCollector {
  fun emit(value: Any?, continuation: CoroutineContinuation): Any?
}

enum class DisplayMode { None }

/** The view's playback: [resume] starts a session's loop unless one runs; cancelling its job stops it. */
class Playback {
  @JvmField var session: PlaybackSession? = null

  fun resume() {
    val current = session ?: PlaybackSession().also { session = it }
    if (current.job?.isActive != true) current.job = Job()
  }
}

class PlaybackSession {
  @JvmField var job: Job? = null
}
