package ai.pelravel.otterbay.callaudio

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Build
import android.util.Log
import java.util.LinkedHashMap
import java.util.concurrent.ExecutorService

/**
 * Ties in-call volume to media volume across output changes. While a non-Bluetooth output is
 * active and volume is not fixed, STREAM_VOICE_CALL follows the user's STREAM_MUSIC level and the
 * hardware volume keys are enabled; Bluetooth outputs are left to the system. The call volume
 * first seen on the current output is restored on stop.
 */
internal class MediaVolume(
  private val context: Context,
  private val manager: AudioManager,
  private val control: ExecutorService,
  private val setGain: (Float) -> Unit,
  private val onKeyVolume: (Double) -> Unit,
) {
  private val musicMax = manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
  private val callMax = manager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL)
  // Never map the call stream below index 1.
  private val callMin = maxOf(1, manager.getStreamMinVolume(AudioManager.STREAM_VOICE_CALL))
  /**
   * Holds the first call volume seen for each output. Only the entry for the output active at stop
   * is restored.
   */
  private val original = LinkedHashMap<String, Int>()
  private var output = "unknown"
  private var stopped = false
  private var keys: VolumeKeys? = null
  private var receiver: BroadcastReceiver? = null

  /** Applies the output, then watches media volume changes and, given an activity, the hardware
   * volume keys. */
  fun start(activity: Activity?, output: String) {
    Log.i(TAG, "media volume: start output=$output music=${manager.getStreamVolume(AudioManager.STREAM_MUSIC)}/$musicMax call=${manager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)}/$callMax fixed=${manager.isVolumeFixed} keys=${activity != null}")
    follow(output)
    val changed = object : BroadcastReceiver() {
      override fun onReceive(context: Context, intent: Intent) {
        // Only music-stream changes are handled. The call-stream changes made here come back with
        // a different stream type, so they never retrigger follow.
        if (intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1) == AudioManager.STREAM_MUSIC) {
          // Reapply off the main thread, on the control executor.
          control.execute { follow(this@MediaVolume.output) }
        }
      }
    }
    // The receiver export flag is available from API 33.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      context.registerReceiver(changed, IntentFilter("android.media.VOLUME_CHANGED_ACTION"), Context.RECEIVER_NOT_EXPORTED)
    } else {
      @Suppress("UnspecifiedRegisterReceiverFlag") context.registerReceiver(changed, IntentFilter("android.media.VOLUME_CHANGED_ACTION"))
    }
    receiver = changed
    if (activity != null) {
      keys = VolumeKeys(activity, manager) {
        // Reports media volume as a fraction of its maximum, e.g. 7 of 15 gives about 0.47.
        onKeyVolume(manager.getStreamVolume(AudioManager.STREAM_MUSIC).toDouble() / musicMax)
      }.also {
        it.setEnabled(output != "bluetooth")
        it.attach()
      }
    }
  }

  /** Applies an output change: enables the keys for non-Bluetooth outputs, sets the gain from the
   * media volume and, for local outputs, maps the media level onto call volume. */
  fun follow(output: String) {
    if (stopped) return
    this.output = output
    keys?.setEnabled(output != "bluetooth")
    val music = manager.getStreamVolume(AudioManager.STREAM_MUSIC)
    // The gain is all or nothing: it is 0 only when media is muted. The actual level is carried by
    // call volume.
    setGain(if (music == 0) 0f else 1f)
    // Returning before the original is recorded means Bluetooth and fixed-volume outputs are never
    // restored on stop.
    if (output == "bluetooth" || manager.isVolumeFixed) return
    val call = manager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)
    if (!original.containsKey(output)) original[output] = call
    // Maps the media fraction into the callMin..callMax range, so the call stream never drops to
    // 0.
    val target = volumeIndex(music.toDouble() / musicMax, callMin, callMax)
    if (target != call) {
      Log.d(TAG, "media volume: output=$output music=$music/$musicMax call $call -> $target")
      // Flag 0 applies the change without showing the system volume UI.
      manager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, target, 0)
    }
  }

  fun stop() {
    // Set first so that any follow still queued on the control executor returns early and cannot
    // overwrite the restored volume.
    stopped = true
    keys?.detach()
    keys = null
    // unregisterReceiver throws if the receiver is not registered, and that must not stop the
    // restore below.
    receiver?.let { event -> runCatching { context.unregisterReceiver(event) }.onFailure { Log.w(TAG, "media volume: unregister receiver failed: ${it.message}") } }
    receiver = null
    // No recorded volume means the output was Bluetooth or fixed-volume, so there is nothing to
    // restore.
    val stored = original[output] ?: return
    val current = manager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)
    Log.i(TAG, "media volume: stop output=$output restore call $current -> $stored")
    if (stored != current) manager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, stored, 0)
  }
}
