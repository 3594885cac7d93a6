// Stand-in for an owner whose state changes wait their turn: handleState suspends until its
// continuation is resumed, then applies the entry it was given.
package unnamed

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

class StateEntry

class StateOwner {
  @JvmField var state: StateEntry? = null
  /** The state change waiting to be resumed. */
  @JvmField var waiting: OwnerContinuation? = null

  fun handleState(entry: StateEntry?, flag: Boolean, cont: ContinuationFrame): Any? {
    val frame =
        if (cont is OwnerContinuation && cont.flags and Int.MIN_VALUE != 0) cont.also { it.flags -= Int.MIN_VALUE }
        else OwnerContinuation(this, cont)
    if (frame.flags == 0) {
      frame.pendingState = entry
      frame.flags = 1
      waiting = frame
      return COROUTINE_SUSPENDED
    }
    ResultChecks.throwOnFailure(frame.result)
    waiting = null
    state = frame.pendingState
    return state
  }
}
