// Stand-in for expo-audio's media-session service: holds the player shown on the lock screen, its metadata
// and control options, and follows its play state. There is no media session or notification here.
package expo.modules.audio.service

import android.app.Service
import android.content.Intent
import expo.modules.audio.AudioLockScreenOptions
import expo.modules.audio.BaseAudioPlayer
import expo.modules.audio.Metadata
import expo.modules.kotlin.AppContext
import java.lang.ref.WeakReference
import unnamed.AudioStreamHolder
import unnamed.NotificationHolder
import unnamed.PlayerListener

class AudioControlsService : Service() {
  @JvmField var weakContext: WeakReference<AppContext>? = null
  /** Whether playback goes on in silent mode. */
  @JvmField var playsInSilentMode = false
  /** The listener on the active player. */
  @JvmField var playbackListener: PlayerListener? = null
  var player: AudioStreamHolder? = null
    private set
  var metadata: Metadata? = null
    private set
  var options: AudioLockScreenOptions? = null
    private set
  /** The play state the controls show. */
  var showsPlaying = false
    private set

  override fun onBind(intent: Intent?) = NotificationHolder(this)

  /** Makes the player the one the controls show. */
  fun setPlayerOptions(player: AudioStreamHolder, metadata: Metadata?, options: AudioLockScreenOptions?) {
    playbackListener?.let { (this.player as BaseAudioPlayer?)?.ref?.removeListener(it) }
    this.player = player
    this.metadata = metadata
    this.options = options
    val controller = (player as BaseAudioPlayer).ref
    showsPlaying = controller.isPlaying
    playbackListener = PlayerListener { showsPlaying = it }.also { controller.addListener(it) }
  }
}
