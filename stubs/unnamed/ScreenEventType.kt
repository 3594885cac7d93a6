// Stand-in for react-native-screens' screen event types.
package unnamed

enum class ScreenEventType { WILL_APPEAR }
