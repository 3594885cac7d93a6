// Stand-in for the rest of the PostHog client's state (beyond AnalyticsCore's config and queue) that event
// capture reads and updates, and the stores it reads.
package unnamed

import android.os.LocaleList
import com.posthog.internal.replay.PostHogSessionReplayHandler
import java.util.Locale
import java.util.UUID

open class PostHogState : AnalyticsCore() {
  @JvmField val sessionLock = Any()

  /** When the last event was captured, in ms. */
  @JvmField var lastActivityTime = 0L
  @JvmField val personLock = Any()

  /** Set by the app; replaces the computed $app_language. */
  @JvmField var appLanguage: String? = null
  @JvmField var screenName: String? = null
  var isIdentified = false
  var isReplayEnabled = false
  @JvmField var sessionReplayHandler: PostHogSessionReplayHandler? = null
  @JvmField var sessionReplayConfigured = false

  /** Flags and settings fetched from the host; null until fetched. */
  @get:JvmName("remoteConfig") var remoteConfig: RemoteConfig? = null
  @get:JvmName("superProperties") val superProperties = SuperPropertiesStore()
}

/** How one event is captured. */
class EventOptions(@JvmField val skipGroups: Boolean = false)

class RemoteConfig(@JvmField val featureFlags: Map<String, Any?>?, @JvmField val sessionReplayDisabled: Boolean = false) {
  companion object {
    @JvmStatic fun getFeatureFlags(config: RemoteConfig) = config.featureFlags
  }
}

/** Registered properties sent with every event; "groups" holds the groups. */
class SuperPropertiesStore {
  @JvmField val values = LinkedHashMap<String, Any>()

  fun getAll(): Map<String, Any> = synchronized(values) { LinkedHashMap(values) }

  fun get(key: String, defaultValue: Any?): Any? = synchronized(values) { values[key] ?: defaultValue }
}

/** The replay properties every event gets. */
object ReplayAllowlist {
  @JvmField val allowedKeys = setOf("\$recording_status")
}

/** The current session: its id and start (0: unknown), written under [LOCK]. */
object SessionManager {
  @JvmField val LOCK = Any()
  @JvmField var sessionStartMillis = 0L
  @JvmStatic var sessionId: UUID? = null
}

class LocaleInfo(@JvmField val systemLocales: LocaleList?, @JvmField val appLocales: LocaleList?, @JvmField val localeConfig: LocaleConfigInfo?)

/** The app's supported locales (its LocaleConfig). */
class LocaleConfigInfo(@JvmField val locales: ArrayList<Locale>, @JvmField val defaultLocale: Locale?)
