package ai.pelravel.otterbay.callaudio

import java.nio.ByteBuffer

/**
 * JNI bindings for the Silero VAD in libcallaudio.
 * Handles are native pointers returned by create; 0 means failure.
 */
object SileroNative {
  init {
    // Runs on first use of the object. If loading fails, every binding below is unusable.
    System.loadLibrary("callaudio")
  }

  /**
   * Returns 0 when the weights are rejected. Callers pass direct buffers, which JNI can address
   * without copying.
   */
  @JvmStatic external fun loadWeights(buffer: ByteBuffer): Long
  @JvmStatic external fun create(
    weights: Long,
    threshold: Float,
    negativeThreshold: Float,
    minSpeechSeconds: Double,
    minSilenceSeconds: Double,
  ): Long
  @JvmStatic external fun free(handle: Long)
  @JvmStatic external fun push(handle: Long, samples: ByteBuffer, count: Int): Boolean
  @JvmStatic external fun probability(handle: Long): Float
  @JvmStatic external fun isSpeaking(handle: Long): Boolean
  @JvmStatic external fun reset(handle: Long)
}
