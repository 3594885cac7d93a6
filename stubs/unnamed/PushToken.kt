// Stand-ins for PostHog's push-token job (DispatchRunnable kind 8), the listener that waits for
// Firebase's answer and the callback that hands the token to the registrar.
package unnamed

class PushTokenJob(@JvmField val registrar: PushRegistrar)

class PushTokenCallback(val kind: Int, private val job: PushTokenJob) {
  /** Stores the token as the subscription of [projectId] and registers it. */
  fun invoke(token: String, projectId: String) {
    job.registrar.subscription = PushSubscription(projectId, null, token)
    job.registrar.register(false)
  }
}

class TokenListener(
    private val callback: PushTokenCallback,
    private val projectId: String,
    private val registrar: PushRegistrar,
    private val label: String,
) {
  fun onComplete(task: FirebaseTask) {
    val token = task.result
    if (token.isNullOrBlank()) {
      registrar.config.logger.log("Failed to get the $label: ${task.exception ?: "it is empty"}.")
      return
    }
    callback.invoke(token, projectId)
  }
}
