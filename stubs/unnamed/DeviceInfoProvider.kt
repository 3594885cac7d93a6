// Stand-in for PostHog Android's device context: device facts cached for event properties, and
// their background refresh (DispatchRunnable kind 6).
package unnamed

import android.content.Context
import android.os.Build
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

class DeviceInfoProvider(
  @JvmField val context: Context,
  @JvmField val config: AnalyticsConfig = AnalyticsConfig(),
  /** Runs the refresh. */
  @JvmField val executor: Executor = Executors.newSingleThreadExecutor(NamedThreadFactory("PostHogDeviceInfo", 0)),
) {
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

  /** The system's and the app's locales, and the app's supported ones. */
  @JvmField var localeInfo = LocaleInfo(context.resources.configuration.locales, null, null)

  /** Facts read for each event. */
  @JvmField val dynamicContext: () -> Map<String, Any> = {
    context.resources.displayMetrics.let { mapOf("\$screen_width" to it.widthPixels, "\$screen_height" to it.heightPixels, "\$screen_density" to it.density) }
  }

  /** The SDK's name (and version, when known). */
  @JvmField val sdkInfo: Lazy<Map<String, Any>> = lazy { mapOf("\$lib" to "posthog-android") }

  /** Loads [staticContext] ahead of the first event. */
  @JvmField val initializer = StaticContextLoader(staticContext)
}

class StaticContextLoader(private val staticContext: Lazy<*>) {
  fun start() {
    staticContext.value
  }
}
