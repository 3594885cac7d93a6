// Stand-in for Expo UI's observable state: a value the native side sets.
package expo.modules.ui.state

class ObservableState(@JvmField var value: Any?) {
  /** Sets the value. */
  fun g0(value: Any?) {
    this.value = value
  }
}
