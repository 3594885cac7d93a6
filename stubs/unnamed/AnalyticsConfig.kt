// Stand-in for PostHog's client config: logger, clock, person-properties hasher and JSON serializer.
package unnamed

import android.util.Log
import com.posthog.PostHogBeforeSend
import java.security.MessageDigest

open class AnalyticsConfig {
  @JvmField var logger: AnalyticsLogger = AnalyticsLogger { Log.d("PostHog", it) }

  /** The clock; null means the system clock. */
  @JvmField var timeSource: TimeSource? = TimeSource { System.currentTimeMillis() }
  private val serializer = JsonSerializer()

  /** Null means the client's own tracker. */
  @JvmField var errorTracker: ErrorTracker? = null
  @JvmField var exceptionSettings: ExceptionSettings? = null
  @JvmField val beforeSendLock = Any()

  /** The app's rules, run in order on each event before it is queued. */
  @JvmField val beforeSendCallbacks = ArrayList<PostHogBeforeSend>()

  /** Hashes person properties: SHA-256 of their text form, in hex. */
  fun hasher(): PropertiesHasher? = PropertiesHasher { properties ->
    MessageDigest.getInstance("SHA-256").digest(properties.toString().toByteArray()).joinToString("") { "%02x".format(it) }
  }

  fun serializer() = serializer
}

typealias ClientConfig = AnalyticsConfig

fun interface AnalyticsLogger {
  fun log(message: String)
}

fun interface TimeSource {
  fun currentTimeMillis(): Long
}

fun interface PropertiesHasher {
  fun hash(properties: java.util.TreeMap<*, *>): Any?
}

/** Exception capture settings: a capture whose cause chain holds one of [ignoredTypes] is skipped. */
class ExceptionSettings(@JvmField val ignoredTypes: List<Class<*>>?)
