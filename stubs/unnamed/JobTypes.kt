// Stand-in for kotlinx.coroutines' job contract types as Java fragments name them.
package unnamed

import kotlin.coroutines.CoroutineContext

interface ContextElement : CoroutineContext.Element

enum class JobState { New, Active, Cancelling, Completed }

/** A parent's hold on a child job. */
fun interface ChildAttachment {
  fun dispose()
}

/** A completion handler's registration. */
fun interface HandlerRegistration {
  fun dispose()
}

/** The context a coroutine starts in. */
class ExecutionContext(context: CoroutineContext) : CoroutineContext by context

/** The event loop a blocked thread runs. */
class LoopHandle
