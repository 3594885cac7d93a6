// Stand-in for a text state that a merged suspend lambda hands on once its source is ready: the
// current text and its time, written to an optional sink.
package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.flow.MutableStateFlow

class TextSnapshot(val text: String, val time: Long)

class TextState(var current: TextSnapshot) {
  fun snapshot() = current
}

class TextSource(val state: TextState) {
  val loading = MutableStateFlow(false)

  /** The state is held in memory, so it is ready at once. */
  fun ensureReady(): Any? = Unit
}

class TextSink {
  val written = ArrayList<Pair<String, Long>>()

  /** Keeps the pair; no waiting, so [cont] is not resumed later. */
  fun write(text: String, time: Long, cont: Continuation<Any?>): Any? {
    written.add(text to time)
    return Unit
  }
}

class RiveViewModelController(val source: TextSource, val sink: TextSink?)
