// Stand-in for Expo UI's observable state: a value the native side sets.
package expo.modules.ui.state

class ObservableState(var value: Any?)
