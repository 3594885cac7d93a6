// Stand-in for Media3's ExoPlayer (a device here): a queue of media items, the current one, play state
// and position, and the listeners told when playing starts or stops.
package unnamed

import android.net.Uri
import android.os.SystemClock
import java.util.concurrent.CopyOnWriteArrayList

/** Media3's Player.Listener, the part that is used: playing started or stopped. */
fun interface PlayerListener {
  fun onIsPlayingChanged(isPlaying: Boolean)
}

/** Media3's MediaItem.fromUri. */
class UriResult(@JvmField val uri: Uri) {
  companion object {
    @JvmStatic fun fromUri(uri: Uri) = UriResult(uri)
  }
}

class PlayerController {
  @JvmField val items = ArrayList<UriResult>()
  @JvmField var index = 0
  @JvmField var volume = 1f
  @JvmField var speed = 1f
  var isPlaying = false
    private set
  private val listeners = CopyOnWriteArrayList<PlayerListener>()
  private var heldMs = 0L
  private var startedAt = 0L

  fun addListener(listener: PlayerListener) = listeners.add(listener)

  fun removeListener(listener: PlayerListener) = listeners.remove(listener)

  val positionMs: Long
    get() = heldMs + if (isPlaying) ((SystemClock.uptimeMillis() - startedAt) * speed).toLong() else 0L

  fun selectItem(i: Int) {
    index = i
    heldMs = 0L
    startedAt = SystemClock.uptimeMillis()
  }

  /** Nothing plays from an empty queue. */
  fun setPlaying(playing: Boolean) {
    val now = playing && items.isNotEmpty()
    if (now == isPlaying) return
    heldMs = positionMs
    startedAt = SystemClock.uptimeMillis()
    isPlaying = now
    listeners.forEach { it.onIsPlayingChanged(now) }
  }

  fun addMediaItem(i: Int, item: UriResult) {
    items.add(i, item)
    if (i <= index && items.size > 1) index++
  }

  /** Removing the playing item moves on to the next; past the end, playback stops. */
  fun removeMediaItem(i: Int) {
    items.removeAt(i)
    if (i < index) index--
    else if (i == index) {
      selectItem(maxOf(0, minOf(i, items.size - 1)))
      if (i == items.size) setPlaying(false)
    }
  }

  fun clearMediaItems() {
    items.clear()
    selectItem(0)
    setPlaying(false)
  }
}
