// Stand-in for expo-audio's AudioPlaylist: a queue of sources on the player stand-in, with its loop mode.
package expo.modules.audio

import expo.modules.kotlin.AppContext
import unnamed.UriResult

class AudioPlaylist(
  appContext: AppContext,
  private val mediaSourceCreator: Function1<AudioSource, Any?>,
  onPlaybackStateChange: Function1<Boolean, Any?>,
) : BaseAudioPlayer(appContext, onPlaybackStateChange) {
  @JvmField var loop: LoopMode? = LoopMode.NONE

  /** The track count. */
  fun v0() = c.items.size

  fun add(source: AudioSource) = insert(source, v0())

  /** A source with no playable item is skipped; an index past the end appends. */
  fun insert(source: AudioSource, index: Int) {
    val item = mediaSourceCreator(source) as UriResult? ?: return
    c.addMediaItem(minOf(index, v0()), item)
  }

  fun remove(index: Int) {
    if (index in 0 until v0()) c.removeMediaItem(index)
  }

  fun clear() = c.clearMediaItems()

  fun next() {
    if (c.index + 1 < v0()) c.selectItem(c.index + 1) else if (loop == LoopMode.ALL && v0() > 0) c.selectItem(0)
  }

  fun previous() {
    if (c.index > 0) c.selectItem(c.index - 1) else if (loop == LoopMode.ALL && v0() > 0) c.selectItem(v0() - 1)
  }

  fun currentTime() = c.positionMs / 1000.0

  fun currentStatus(): Map<String, Any?> = mapOf(
    "currentIndex" to c.index,
    "trackCount" to v0(),
    "currentTime" to currentTime(),
    "playing" to c.isPlaying,
    "loop" to loop?.name?.lowercase(),
    "volume" to c.volume,
    "playbackRate" to c.speed,
  )

  /** Gives up the lock-screen controls and the queue. */
  fun release() {
    clearLockScreenControls()
    clear()
  }
}
