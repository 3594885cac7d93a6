// Stand-in for expo-audio's AudioModule state and helpers that its function bodies (AudioModuleHandler)
// use: audio mode, streams and recorders, playlists, audio focus, raw resources and the main-thread runner.
package unnamed

import android.content.Context
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import expo.modules.audio.AudioPlaylist
import expo.modules.audio.AudioRecorder
import expo.modules.audio.AudioStream
import expo.modules.audio.InterruptionMode
import expo.modules.kotlin.AppContext
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.FutureTask

class AudioModule(private val appContext: AppContext) {
  /** Streams by id, guarded by [streamsLock]. */
  @JvmField val streams: MutableMap<String, AudioStream> = ConcurrentHashMap()
  @JvmField val streamsLock = Any()
  /** The app is in the background. */
  @JvmField var appIsInBackground = false
  @JvmField val recorders: MutableMap<String, AudioRecorder> = ConcurrentHashMap()
  @JvmField var shouldPlayInBackground = false
  /** Audio is active. */
  @JvmField var audioEnabled = true
  @JvmField var interruptionMode: InterruptionMode? = InterruptionMode.DUCK_OTHERS
  @JvmField var allowsBackgroundRecording = false
  @JvmField var playsInSilentMode = true
  @JvmField val playlists: MutableList<AudioPlaylist> = CopyOnWriteArrayList()
  private var focus: AudioFocusRequest? = null

  private val context: Context get() = appContext.reactContext
  private val audioManager get() = context.getSystemService(AudioManager::class.java)

  fun getAppContext() = appContext

  /** Takes audio focus for the interruption mode; mixing with others takes none. */
  fun requestFocus() {
    val gain = audioFocusGainForMode(interruptionMode)
    if (focus?.focusGain == gain) return
    releaseFocus()
    if (gain != null) focus = AudioFocusRequest.Builder(gain).build().also { audioManager.requestAudioFocus(it) }
  }

  fun releaseFocus() {
    focus?.let { audioManager.abandonAudioFocusRequest(it) }
    focus = null
  }

  /** Releases audio focus when nothing plays. */
  fun releaseAudioFocusIfUnused() {
    if (playlists.none { it.ref.isPlaying }) releaseFocus()
  }

  /** A bundled raw resource's Uri by name; an unknown name stays as it is. */
  fun getRawResourceURI(name: String): Uri =
    if (context.resources.getIdentifier(name, "raw", context.packageName) != 0) {
      Uri.parse("android.resource://${context.packageName}/raw/$name")
    } else {
      Uri.parse(name)
    }

  /** Runs the block on the main thread and waits for its value. */
  fun runOnMain(block: Function0<*>): Any? {
    if (Looper.myLooper() == Looper.getMainLooper()) return block()
    val task = FutureTask { block() }
    Handler(Looper.getMainLooper()).post(task)
    return task.get()
  }

  /** Whether playback may go on: in silent mode only when playsInSilentMode. */
  fun shouldPlayInSilentMode() = playsInSilentMode || audioManager.ringerMode == AudioManager.RINGER_MODE_NORMAL

  companion object {
    /** No scheme, or a file under /android_res/raw. */
    @JvmStatic fun isRawResource(uri: Uri) =
      uri.scheme == null || (uri.scheme == "file" && uri.path?.startsWith("/android_res/raw/") == true)

    /** Routes sound through the earpiece, or the speaker. */
    @JvmStatic fun updatePlaySoundThroughEarpiece(module: AudioModule, earpiece: Boolean) {
      val manager = module.audioManager
      manager.mode = if (earpiece) AudioManager.MODE_IN_COMMUNICATION else AudioManager.MODE_NORMAL
      manager.isSpeakerphoneOn = !earpiece
    }

    /** The audio focus gain an interruption mode asks for, or null. */
    @JvmStatic fun audioFocusGainForMode(mode: InterruptionMode?): Int? = when (mode) {
      InterruptionMode.DO_NOT_MIX -> AudioManager.AUDIOFOCUS_GAIN
      InterruptionMode.DUCK_OTHERS -> AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK
      else -> null
    }
  }
}
