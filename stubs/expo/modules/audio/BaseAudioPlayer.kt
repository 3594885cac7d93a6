// Stand-in for expo-audio's player base: the Media3 player underneath (a device stand-in), the playback
// state callback and the lock-screen controls, bound to AudioControlsService while active.
package expo.modules.audio

import android.content.Context
import android.content.Intent
import expo.modules.audio.service.AudioControlsService
import expo.modules.kotlin.AppContext
import java.lang.ref.WeakReference
import unnamed.AudioStreamHolder
import unnamed.PlaybackServiceConnection
import unnamed.PlayerController

abstract class BaseAudioPlayer(
  @JvmField val appContext: AppContext,
  onPlaybackStateChange: Function1<Boolean, Any?>,
) : AudioStreamHolder {
  @JvmField val ref = PlayerController()
  private var connection: PlaybackServiceConnection? = null
  private var metadata: Metadata? = null
  private var options: AudioLockScreenOptions? = null

  init {
    ref.addListener { onPlaybackStateChange(it) }
  }

  override val serviceConnection get() = connection

  override fun isLoaded() = ref.items.isNotEmpty()

  override fun getMetadata() = metadata

  override fun getControlOptions() = options

  fun play() = ref.setPlaying(true)

  fun pause() = ref.setPlaying(false)

  fun setActiveForLockScreen(active: Boolean, metadata: Metadata?, options: AudioLockScreenOptions?) {
    this.metadata = metadata
    this.options = options
    val context = appContext.reactContext
    connection?.let {
      it.released = true
      context.unbindService(it)
    }
    connection = null
    if (active) {
      connection = PlaybackServiceConnection(appContext, WeakReference(this))
      context.bindService(Intent(context, AudioControlsService::class.java), connection!!, Context.BIND_AUTO_CREATE)
    }
  }

  fun updateLockScreenMetadata(metadata: Metadata?) {
    this.metadata = metadata
    connection?.boundService?.service?.setPlayerOptions(this, metadata, options)
  }

  fun clearLockScreenControls() = setActiveForLockScreen(false, null, null)
}
