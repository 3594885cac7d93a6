// Stand-in for expo-notifications' handler task: `handleTimeout(task)` is its timeout step, which
// finishes a task the JS handler hasn't answered, so the notification is shown as by default.
package expo.modules.notifications.notifications.handling

class SingleNotificationHandlerTask(val notificationId: String, private val onFinish: (SingleNotificationHandlerTask) -> Unit) {
  var finished = false
    private set

  companion object {
    @JvmStatic
    fun handleTimeout(task: SingleNotificationHandlerTask) {
      if (task.finished) return
      task.finished = true
      task.onFinish(task)
    }
  }
}
