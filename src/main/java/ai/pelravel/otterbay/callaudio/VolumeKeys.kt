package ai.pelravel.otterbay.callaudio

import android.app.Activity
import android.media.AudioManager
import android.view.KeyEvent
import android.view.Window
import kotlin.math.roundToInt

/**
 * While attached and enabled, the activity's hardware volume keys move media volume
 * (STREAM_MUSIC) and [changed] hears of each step. Detach puts the window's callback back.
 */
internal class VolumeKeys(
  private val activity: Activity,
  private val manager: AudioManager,
  private val changed: () -> Unit,
) {
  @Volatile private var enabled = false
  private var original: Window.Callback? = null

  fun setEnabled(enabled: Boolean) {
    this.enabled = enabled
  }

  fun attach() {
    val window = activity.window
    val previous = window.callback
    original = previous
    window.callback = object : Window.Callback by previous {
      override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val direction = when (event.keyCode) {
          KeyEvent.KEYCODE_VOLUME_UP -> AudioManager.ADJUST_RAISE
          KeyEvent.KEYCODE_VOLUME_DOWN -> AudioManager.ADJUST_LOWER
          else -> return previous.dispatchKeyEvent(event)
        }
        if (!enabled) return previous.dispatchKeyEvent(event)
        if (event.action == KeyEvent.ACTION_DOWN) {
          manager.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, AudioManager.FLAG_SHOW_UI)
          changed()
        }
        return true
      }
    }
  }

  fun detach() {
    original?.let { activity.window.callback = it }
    original = null
  }
}

/** Maps a 0..1 fraction onto the index range min..max. */
internal fun volumeIndex(fraction: Double, min: Int, max: Int): Int =
  (min + fraction * (max - min)).roundToInt().coerceIn(min, max)
