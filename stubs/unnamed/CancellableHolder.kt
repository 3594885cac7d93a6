// Stand-in for a gate: a coroutine waits at it, and other code opens it by resuming [continuation].
package unnamed

import kotlinx.coroutines.flow.MutableStateFlow

class CancellableHolder {
  val state = GateState()
  var continuation: PendingContinuation? = null
}

class GateState {
  /** Whether a coroutine waits at the gate. */
  val flow = MutableStateFlow(false)
}
