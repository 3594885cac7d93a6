// Stand-ins for media3's bandwidth meter: the meter, its sliding percentile, the network-type
// observer and the listener relay that tells the meter of a network change.
package unnamed

import android.content.Context
import android.net.ConnectivityManager
import java.lang.ref.WeakReference
import java.util.Locale

/** Media3's network types: 0 unknown, 1 offline, 2 Wi-Fi, 6 cellular, 7 Ethernet, 8 other. */
class NetworkTypeObserver(private val context: Context) {
  @Suppress("DEPRECATION")
  fun currentNetworkType(): Int {
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return 0
    val info = cm.activeNetworkInfo
    if (info == null || !info.isConnected) return 1
    return when (info.type) {
      ConnectivityManager.TYPE_WIFI -> 2
      ConnectivityManager.TYPE_MOBILE -> 6
      ConnectivityManager.TYPE_ETHERNET -> 7
      else -> 8
    }
  }
}

/** Hands the observer's current type to a listener while the listener is alive. */
class NetworkTypeRelay(listener: NetworkTypeListener, val observer: NetworkTypeObserver) {
  val listenerRef = WeakReference(listener)
}

class NetworkTypeListener(val meter: BandwidthMeter)

/** A weighted sample set; the meter only resets it here. */
class SlidingPercentile {
  val samples = ArrayList<Any>()
  var sortOrder = -1
  var nextSampleIndex = 0
  var totalWeight = 0
}

/**
 * Estimates bitrate from transferred bytes. [initialEstimates] gives the starting estimate per
 * network type; [onSample] hears each sample (elapsed ms, bytes, bitrate estimate).
 */
class BandwidthMeter(
    val context: Context?,
    private val initialEstimates: Map<Int, Long>,
    val resetOnNetworkChange: Boolean,
    private val onSample: (Int, Long, Long) -> Unit,
) {
  var networkType = 0
  var countryCode: String? = null
  var bitrateEstimate = 0L
  var streamCount = 0
  var sampleStartTimeMs = 0L
  var sampleBytesTransferred = 0L
  var totalBytesTransferred = 0L
  var totalElapsedTimeMs = 0L
  val percentile = SlidingPercentile()

  fun initialBitrateEstimate(networkType: Int): Long = initialEstimates[networkType] ?: 1_000_000L

  fun notifySample(bytes: Long, elapsedMs: Int, bitrate: Long) = onSample(elapsedMs, bytes, bitrate)
}

object TextCase {
  @JvmStatic fun toUpperInvariant(text: String?): String? = text?.uppercase(Locale.US)
}
