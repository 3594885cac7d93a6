// Stand-in for expo-audio's lambda that updates a player's lock-screen metadata.
package expo.modules.audio

class LockScreenMetadataUpdate(private val playlist: AudioPlaylist, private val metadata: Metadata?, kind: Int) : () -> Unit {
  override fun invoke() = playlist.updateLockScreenMetadata(metadata)
}
