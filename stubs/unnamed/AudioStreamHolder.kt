// Stand-in for expo-audio's lock-screen playable: a player or playlist that the controls service shows.
package unnamed

import expo.modules.audio.AudioLockScreenOptions
import expo.modules.audio.Metadata

interface AudioStreamHolder {
  /** Its connection to the controls service, while it is active on the lock screen. */
  val serviceConnection: PlaybackServiceConnection?

  fun isLoaded(): Boolean

  fun getMetadata(): Metadata?

  fun getControlOptions(): AudioLockScreenOptions?
}
