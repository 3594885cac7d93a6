// Stand-in for PostHog Android's device context: device facts cached for event properties, and
// their background refresh (DispatchRunnable kind 6).
package unnamed

import android.content.Context
import android.os.Build
import java.util.concurrent.atomic.AtomicBoolean

class DeviceInfoProvider(@JvmField val context: Context) {
  @JvmField @Volatile var networkCarrier: String? = null

  /** Set while a refresh is scheduled, so only one is. */
  @JvmField val refreshScheduled = AtomicBoolean(false)

  /** Facts that don't change while the app runs. */
  @JvmField
  val staticContext: Lazy<Map<String, Any>> = lazy {
    mapOf(
        "\$device_manufacturer" to Build.MANUFACTURER,
        "\$device_model" to Build.MODEL,
        "\$os_name" to "Android",
        "\$os_version" to Build.VERSION.RELEASE)
  }

  /** Loads [staticContext] ahead of the first event. */
  @JvmField val initializer = StaticContextLoader(staticContext)
}

class StaticContextLoader(private val staticContext: Lazy<*>) {
  fun start() {
    staticContext.value
  }
}
