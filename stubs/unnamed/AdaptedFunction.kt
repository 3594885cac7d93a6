// Stand-in for the Kotlin runtime's adapted function reference, in the argument order compiled
// fragments pass, and for the values and receivers such references carry.
package unnamed

import kotlinx.coroutines.CoroutineScope

abstract class AdaptedFunction(arity: Int, flags: Int, owner: Class<*>?, receiver: Any?, name: String, signature: String) :
    kotlin.jvm.internal.AdaptedFunctionReference(arity, receiver, owner, name, signature, flags)

/** A composable taking the composer and its changed bits. */
fun interface ItemCallback {
  fun accept(composer: ComposerScope, changed: Int)
}

/** A value class packed in a long (an offset, a velocity or a duration). */
class ElapsedTime(@JvmField val value: Long)

/** What gives a controller its coroutine scope. */
fun interface ControllerScope {
  fun coroutineScope(): CoroutineScope
}
