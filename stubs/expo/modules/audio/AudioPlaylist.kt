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
  val trackCount get() = ref.items.size

  fun add(source: AudioSource) = insert(source, trackCount)

  /** A source with no playable item is skipped; an index past the end appends. */
  fun insert(source: AudioSource, index: Int) {
    val item = mediaSourceCreator(source) as UriResult? ?: return
    ref.addMediaItem(minOf(index, trackCount), item)
  }

  fun remove(index: Int) {
    if (index in 0 until trackCount) ref.removeMediaItem(index)
  }

  fun clear() = ref.clearMediaItems()

  fun next() {
    if (ref.index + 1 < trackCount) ref.selectItem(ref.index + 1) else if (loop == LoopMode.ALL && trackCount > 0) ref.selectItem(0)
  }

  fun previous() {
    if (ref.index > 0) ref.selectItem(ref.index - 1) else if (loop == LoopMode.ALL && trackCount > 0) ref.selectItem(trackCount - 1)
  }

  fun currentTime() = ref.positionMs / 1000.0

  fun currentStatus(): Map<String, Any?> = mapOf(
    "currentIndex" to ref.index,
    "trackCount" to trackCount,
    "currentTime" to currentTime(),
    "playing" to ref.isPlaying,
    "loop" to loop?.name?.lowercase(),
    "volume" to ref.volume,
    "playbackRate" to ref.speed,
  )

  /** Gives up the lock-screen controls and the queue. */
  fun release() {
    clearLockScreenControls()
    clear()
  }
}
