// Stand-in for PostHog's client config (core and Android): logger, clock, person-properties
// hasher, the server and key, the legacy queue's place, and the network status.
package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.util.Log
import com.posthog.PostHogBeforeSend
import java.security.MessageDigest

open class AnalyticsConfig(@JvmField val apiKey: String = "", @JvmField val host: String = "") {
  @JvmField var logger: AnalyticsLogger = AnalyticsLogger { Log.d("PostHog", it) }

  /** The clock; null means the system clock. */
  @JvmField var timeSource: TimeSource? = TimeSource { System.currentTimeMillis() }
  private val serializer = JsonSerializer()

  @JvmField var deviceInfo: DeviceInfoProvider? = null
  @JvmField var sendFeatureFlags = true
  @JvmField var disableGeoIp = false
  @JvmField var captureAppLanguage = false

  /** Null means the client's own tracker. */
  @JvmField var errorTracker: ErrorTracker? = null
  @JvmField var exceptionSettings: ExceptionSettings? = null
  @JvmField val beforeSendLock = Any()

  /** The app's rules, run in order on each event before it is queued. */
  @JvmField val beforeSendCallbacks = ArrayList<PostHogBeforeSend>()

  /** Checked before sending; null means always try. */
  @JvmField var networkStatus: NetworkStatus? = null

  /** Where the previous SDK version kept its event queue file, named after [queueName]. */
  @JvmField var legacyStoragePath: String? = null
  @JvmField var queueName: String = apiKey
  @JvmField var maxBatchSize = 50

  /** Hashes person properties: SHA-256 of their text form, in hex. */
  fun hasher(): PropertiesHasher? = PropertiesHasher { properties ->
    MessageDigest.getInstance("SHA-256").digest(properties.toString().toByteArray()).joinToString("") { "%02x".format(it) }
  }

  fun serializer() = serializer
}

typealias ClientConfig = AnalyticsConfig

class AndroidAnalyticsConfig(apiKey: String, host: String, context: Context) : AnalyticsConfig(apiKey, host) {
  init {
    networkStatus = NetworkStatus(context)
    legacyStoragePath = context.filesDir.absolutePath
  }
}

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

class NetworkStatus(private val context: Context) {
  @Suppress("DEPRECATION")
  fun isConnected(): Boolean {
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return true
    return cm.activeNetworkInfo?.isConnected == true
  }
}
