// Stand-in for expo-audio's module lambdas that AudioModuleHandler runs on the main thread: playlist
// creation, edits, actions and reads, and the pause-all and focus refresh after an audio-mode change.
package unnamed

import expo.modules.audio.AudioPlaylist
import expo.modules.audio.AudioSource
import expo.modules.audio.LoopMode

class PlaylistCreator(
  private val module: AudioModule,
  private val sources: List<*>,
  private val initialVolume: Double,
  private val loop: LoopMode?,
) : () -> AudioPlaylist {
  override fun invoke(): AudioPlaylist {
    val playlist = AudioPlaylist(module.getAppContext(), AudioModuleHandler(module, 2), AudioModuleHandler(module, 3))
    sources.forEach { playlist.add(it as AudioSource) }
    playlist.ref.volume = initialVolume.toFloat()
    playlist.loop = loop
    module.playlists.add(playlist)
    return playlist
  }
}

/** Inserts a source at an index, or (kind 1) removes the track at an index. */
class PlaylistSourceUpdater private constructor(
  private val playlist: AudioPlaylist,
  private val source: AudioSource?,
  private val index: Int,
  private val module: AudioModule?,
  private val kind: Int,
) : () -> Unit {
  constructor(playlist: AudioPlaylist, source: AudioSource, index: Int) : this(playlist, source, index, null, 0)

  constructor(playlist: AudioPlaylist, index: Int, module: AudioModule, kind: Int) : this(playlist, null, index, module, kind)

  override fun invoke() {
    if (kind != 1) return playlist.insert(source!!, index)
    playlist.remove(index)
    if (playlist.trackCount == 0) module!!.releaseAudioFocusIfUnused()
  }
}

/** Kind 1 (module, playlist): pause. Kinds 2, 3, 4 (playlist, module): destroy, play, clear. */
class PlaylistTrackAction(private val first: Any, private val second: Any, private val kind: Int) : () -> Unit {
  override fun invoke() {
    when (kind) {
      1 -> (second as AudioPlaylist).pause()
      2 -> {
        (second as AudioModule).playlists.remove(first)
        (first as AudioPlaylist).release()
      }
      3 -> {
        val module = second as AudioModule
        if (module.audioEnabled) {
          module.requestFocus()
          (first as AudioPlaylist).play()
        }
      }
      else -> (first as AudioPlaylist).clear()
    }
  }
}

/** Reads a playlist property (kinds 2, 3, 4, 5, 8, 10), or moves it (6 previous, 9 next, 7 clear controls). */
class PlaylistQuery(private val playlist: AudioPlaylist, private val kind: Int) : () -> Any? {
  override fun invoke(): Any? = when (kind) {
    2 -> playlist.currentTime()
    3 -> playlist.ref.volume
    4 -> playlist.ref.speed
    5 -> playlist.currentStatus()
    6 -> playlist.previous()
    7 -> playlist.clearLockScreenControls()
    8 -> playlist.ref.index
    9 -> playlist.next()
    else -> playlist.trackCount
  }
}

/** Pauses every playlist; kind 1 (audio turned off) also gives up audio focus. */
class PlaybackToggle(private val module: AudioModule, private val kind: Int) : () -> Unit {
  override fun invoke() {
    if (kind == 1) module.releaseFocus()
    module.playlists.forEach { it.pause() }
  }
}

/** Asks again for the focus the new interruption mode wants while something plays. */
class PlaybackRefresh(private val module: AudioModule, private val kind: Int) : () -> Unit {
  override fun invoke() {
    if (module.playlists.any { it.ref.isPlaying }) module.requestFocus()
  }
}

/** Every playable active on the lock screen. */
class StreamsFilter(private val module: AudioModule, completion: Any?, kind: Int) : Iterable<Any?> {
  override fun iterator(): Iterator<Any?> = module.playlists.filter { it.serviceConnection != null }.iterator()
}
