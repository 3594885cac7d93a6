// Stand-in for Compose foundation's hoverable node and its hover interactions.
package unnamed

import androidx.compose.ui.`Modifier$Node`
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

class EventNode(@JvmField var eventSink: EventSink?) : `Modifier$Node`() {
  /** The hover that started and has not ended yet. */
  @JvmField var startEvent: StartEvent? = null

  fun getScope(): CoroutineScope = coroutineScope
}

/** HoverInteraction.Enter. */
class StartEvent

/** HoverInteraction.Exit of [enter]. */
data class EndEvent(val enter: StartEvent)

/** The merged block lambda that emits an interaction to its sink (kind 0 enter, 1 exit). */
class EmitEventTask(
    @JvmField val sink: EventSink,
    @JvmField val event: Any,
    completion: Continuation<Any?>?,
    @JvmField val kind: Int,
) : suspend (CoroutineScope) -> Any? {
  override suspend fun invoke(scope: CoroutineScope): Any? = sink.emit(event)
}
