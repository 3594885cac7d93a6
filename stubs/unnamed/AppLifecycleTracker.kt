// Stand-ins for AndroidX's process lifecycle: the tracker that counts started and resumed
// activities, its registry and the events it dispatches.
package unnamed

enum class LifecycleEvent { ON_PAUSE, ON_STOP }

/** Tells each observer of the process's lifecycle events. */
class LifecycleRegistry {
  val observers = ArrayList<(LifecycleEvent) -> Unit>()

  fun handleEvent(event: LifecycleEvent) {
    observers.forEach { it(event) }
  }
}

class AppLifecycleTracker(val registry: LifecycleRegistry) {
  var startedCount = 0
  var resumedCount = 0
  var pauseSent = true
  var stopSent = true
}
