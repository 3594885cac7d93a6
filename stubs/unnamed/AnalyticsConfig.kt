// Stand-in for PostHog's client config: logger, clock and person-properties hasher.
package unnamed

import android.util.Log
import java.security.MessageDigest

open class AnalyticsConfig {
  @JvmField var logger: AnalyticsLogger = AnalyticsLogger { Log.d("PostHog", it) }

  /** The clock; null means the system clock. */
  @JvmField var timeSource: TimeSource? = null

  /** Hashes person properties: SHA-256 of their text form, in hex. */
  fun hasher(): PropertiesHasher? = PropertiesHasher { properties ->
    MessageDigest.getInstance("SHA-256").digest(properties.toString().toByteArray()).joinToString("") { "%02x".format(it) }
  }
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
