// Stand-in for expo-audio's records and enums that its module functions take from JS.
package expo.modules.audio

class AudioSource(val uri: String?)

class AudioMode(
  val shouldPlayInBackground: Boolean = false,
  val interruptionMode: InterruptionMode? = null,
  val playsInSilentMode: Boolean = true,
  val shouldRouteThroughEarpiece: Boolean? = null,
  val allowsBackgroundRecording: Boolean = false,
)

enum class InterruptionMode { DO_NOT_MIX, DUCK_OTHERS, MIX_WITH_OTHERS }

enum class LoopMode { NONE, SINGLE, ALL }

class Metadata

class AudioLockScreenOptions

class AudioRecorder {
  /** Whether the recorder may keep recording in the background. */
  @JvmField var useForegroundService = false
}
