// Stand-in for Media3's decoder base and buffers (SimpleDecoder, DecoderInputBuffer and
// DecoderOutputBuffer): input buffers are queued and decoded at once into output buffers.
package unnamed

import java.nio.ByteBuffer

class TrackFormat(@JvmField val columnCount: Int = -1, @JvmField val rowCount: Int = -1)

class InputBuffer(bufferReplacementMode: Int) {
  @JvmField var data: ByteBuffer? = null
  @JvmField var format: TrackFormat? = null
  @JvmField var timeUs = 0L
}

open class OutputBuffer {
  @JvmField var timeUs = 0L
}

open class DecodingException(message: String?, cause: Throwable?) : Exception(message, cause)

abstract class BufferDecoder(inputs: Array<InputBuffer?>, outputs: Array<out OutputBuffer?>) {
  private val freeInputs = ArrayDeque<InputBuffer>()
  private val freeOutputs = ArrayDeque<OutputBuffer>()
  private val decoded = ArrayDeque<OutputBuffer>()

  init {
    repeat(inputs.size) { freeInputs.add(createInputBuffer()) }
    repeat(outputs.size) { freeOutputs.add(createOutputBuffer()) }
  }

  abstract fun createInputBuffer(): InputBuffer

  abstract fun createOutputBuffer(): OutputBuffer

  abstract fun createUnexpectedDecodeException(e: Throwable): DecodingException

  /** Decodes [input] into [output]; a failure is returned, not thrown. */
  abstract fun decode(input: InputBuffer, output: OutputBuffer, reset: Boolean): DecodingException?

  fun dequeueInputBuffer(): InputBuffer? = freeInputs.removeFirstOrNull()

  /** Decodes [input] into a free output buffer, which [dequeueOutputBuffer] then gives. */
  fun queueInputBuffer(input: InputBuffer) {
    val output = freeOutputs.removeFirst()
    val error =
        try {
          decode(input, output, false)
        } catch (e: RuntimeException) {
          createUnexpectedDecodeException(e)
        }
    freeInputs.add(input)
    if (error != null) {
      freeOutputs.add(output)
      throw error
    }
    decoded.add(output)
  }

  fun dequeueOutputBuffer(): OutputBuffer? = decoded.removeFirstOrNull()

  fun releaseOutputBuffer(output: OutputBuffer) {
    freeOutputs.add(output)
  }
}
