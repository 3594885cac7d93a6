// Stand-in for PostHog's push registration: the stored subscription, its retry state and the token's source.
package unnamed

import java.io.File

@JvmRecord
data class PushSubscription(val appId: String, val blockReason: String?, val token: String?) {
  companion object {
    @JvmStatic fun withBlockReason(subscription: PushSubscription, reason: String?) = subscription.copy(blockReason = reason)
  }
}

class PushSubscriptionType {
  @JvmField val type: java.lang.reflect.Type = PushSubscription::class.java
}

class PushRegistrar(@JvmField val config: AnalyticsConfig, @JvmField val subscriptionFile: Lazy<File?>) {
  @JvmField var subscription: PushSubscription? = null
  @JvmField var retryCount = 0
  @JvmField var nextRetryAt = 0L
  @JvmField var registering = false
  @JvmField var registrationFailed = false

  /** The class whose presence tells that Firebase Messaging is linked. */
  @JvmField var messagingClassName: String = "com.google.firebase.messaging.FirebaseMessaging"

  /** Whether the Firebase installation id stands for the push token, where the app provides it. */
  @JvmField var preferInstallationId = false

  fun usesInstallationId(app: FirebaseApp): Boolean =
      preferInstallationId && app.components.containsKey(InstallationsApi::class.java)

  /** The subscription in memory, else the stored one. */
  fun loadSubscription(): PushSubscription? {
    subscription?.let { return it }
    val file = subscriptionFile.value?.takeIf { it.exists() } ?: return null
    return file.reader().use { config.serializer().delegate.fromJson(it, PushSubscription::class.java) }.also { subscription = it }
  }

  fun register(force: Boolean) {
    registering = true
    config.logger.log("Registering push token for ${subscription?.appId} (force: $force).")
  }
}
