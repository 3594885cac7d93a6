// Stand-in for expo-audio's lambda that turns a player's lock-screen controls on or off.
package expo.modules.audio

class LockScreenControlsToggle(
  private val playlist: AudioPlaylist,
  private val active: Boolean,
  private val metadata: Metadata?,
  private val options: AudioLockScreenOptions?,
  kind: Int,
) : () -> Unit {
  override fun invoke() = playlist.setActiveForLockScreen(active, metadata, options)
}
