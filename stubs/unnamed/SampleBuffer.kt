// Stand-in for Expo's JS Int16Array as a module function receives it: 16-bit PCM samples in a direct buffer.
package unnamed

import java.nio.ByteBuffer
import java.nio.ByteOrder

class SampleBuffer(samples: ShortArray) {
  @JvmField val data = Data(samples)

  class Data(samples: ShortArray) {
    val length = samples.size
    private val buffer = ByteBuffer.allocateDirect(length * 2).order(ByteOrder.nativeOrder())

    init {
      buffer.asShortBuffer().put(samples)
    }

    fun toDirectBuffer(): ByteBuffer = buffer
  }
}
