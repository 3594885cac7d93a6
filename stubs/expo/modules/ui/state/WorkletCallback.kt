// Stand-in for Expo UI's worklet callback: here a Kotlin block run on the caller's thread.
package expo.modules.ui.state

class WorkletCallback(private val block: (Any?) -> Any?) {
  /** Calls the worklet. */
  fun invoke(value: Any?) {
    block(value)
  }
}
