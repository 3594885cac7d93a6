/*
 * Keeps native Silero VAD instances behind small integer ids. create fetches the shared weights
 * through Weights, builds a native instance and stores its handle under the next id. push and
 * reset look the id up, and free and freeAll release the native memory. Id 0 is returned for every
 * failure.
 */
package ai.pelravel.otterbay.callaudio

import android.content.Context
import android.util.Log
import java.nio.ByteBuffer
import unnamed.SampleBuffer

/**
 * The Silero neural VAD, lifecycle only.
 *
 * Instances are keyed by id; they share one weights blob, which loads lazily on first use.
 * All methods are synchronized.
 */
class CallAudioVad(private val context: () -> Context?) {
  /**
   * Maps ids to native handles; an entry is removed before its handle is freed.
   */
  private val handles = HashMap<Int, Long>()
  private var next = 0

  private fun weights(): Long = Weights.get(context())

  @Synchronized
  fun available(): Boolean = weights() != 0L

  @Synchronized
  fun create(
    threshold: Double,
    negativeThreshold: Double,
    minSpeechSeconds: Double,
    minSilenceSeconds: Double,
  ): Int {
    val w = weights()
    // No weights means no instance, reported as id 0.
    if (w == 0L) {
      Log.e(TAG, "vad create: weights unavailable")
      return 0
    }
    val handle = SileroNative.create(
      w,
      threshold.toFloat(),
      negativeThreshold.toFloat(),
      minSpeechSeconds,
      minSilenceSeconds,
    )
    if (handle == 0L) {
      Log.e(TAG, "vad create failed: threshold=$threshold negative=$negativeThreshold minSpeech=${minSpeechSeconds}s minSilence=${minSilenceSeconds}s")
      return 0
    }
    // Ids count up from 1 and are never reused, so 0 is left free to mean failure.
    handles[++next] = handle
    Log.i(TAG, "vad created: id=$next")
    return next
  }

  @Synchronized
  fun free(id: Int) {
    // An unknown id frees nothing, though it is still logged.
    handles.remove(id)?.let { SileroNative.free(it) }
    Log.d(TAG, "vad freed: id=$id")
  }

  @Synchronized
  fun freeAll() {
    if (handles.isNotEmpty()) Log.i(TAG, "vad freeAll: released ${handles.size} instance(s)")
    handles.values.forEach { SileroNative.free(it) }
    handles.clear()
  }

  // Under the same monitor as free(): a push can never run against a handle it is freeing.
  // An unknown id is a no-op that returns false.
  @Synchronized
  fun push(id: Int, samples: SampleBuffer): Boolean {
    val handle = handles[id] ?: return false
    return SileroNative.push(handle, samples.data.toDirectBuffer(), samples.data.length)
  }

  @Synchronized
  fun reset(id: Int) {
    handles[id]?.let { SileroNative.reset(it) }
  }

  object Weights {
    private var handle = 0L
    private var failed = false

    @Synchronized
    fun get(context: Context?): Long {
      // After a failed load, no retry is made. A missing context does not count as a failure, so a
      // later call tries again.
      if (handle != 0L || failed) return handle
      if (context == null) {
        Log.w(TAG, "vad weights: no context yet, will retry")
        return handle
      }
      handle = try {
        val bytes = context.assets.open(WEIGHTS_ASSET).use { it.readBytes() }
        // The native side receives a direct buffer; flip sets the position to 0 and the limit to
        // the byte count.
        val buffer = ByteBuffer.allocateDirect(bytes.size)
        buffer.put(bytes)
        buffer.flip()
        SileroNative.loadWeights(buffer).also {
          if (it == 0L) Log.e(TAG, "vad weights rejected: ${bytes.size} bytes")
          else Log.i(TAG, "vad weights loaded: ${bytes.size} bytes")
        }
      } catch (e: Throwable) {
        Log.e(TAG, "vad weights unavailable: ${e.message}", e)
        0L
      }
      // Any zero result, whether rejected weights or an exception, marks loading as failed for
      // good.
      failed = handle == 0L
      return handle
    }
  }

  private companion object {
    const val WEIGHTS_ASSET = "silero_vad_16k_v6.bin"
  }
}
