// Stand-in for expo-audio's AudioStream (microphone capture): i5 fills it; here only what the module uses.
package expo.modules.audio

import java.util.UUID

class AudioStream(appContext: Any?, options: AudioStreamOptions, private val onClose: Function1<String, *>) {
  @JvmField val e: String = UUID.randomUUID().toString()
  var stopReason: String? = null
    private set

  /** Stops the capture for a reason; the first reason stays. */
  fun m0(reason: String) {
    if (stopReason == null) stopReason = reason
  }

  /** Releases the stream; the module forgets it. */
  fun release() {
    m0("released")
    onClose(e)
  }
}
