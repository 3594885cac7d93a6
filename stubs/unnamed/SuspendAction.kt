// Stand-in for a captured `suspend () -> Any?` as compiled code calls it: with its continuation.
package unnamed

import kotlin.coroutines.Continuation

typealias SuspendAction = (Continuation<Any?>) -> Any?

typealias SuspendTask = SuspendAction

fun SuspendTask.execute(cont: Continuation<Any?>): Any? = invoke(cont)
