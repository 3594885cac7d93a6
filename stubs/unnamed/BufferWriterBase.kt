// Stand-in for a binary encoder's growable byte buffer: bytes go at its position, and it doubles
// when full, keeping what was written.
package unnamed

import java.nio.ByteBuffer

abstract class BufferWriterBase(capacity: Int) {
  @JvmField var buffer: ByteBuffer = ByteBuffer.allocate(capacity)

  /** Makes room for [size] bytes in all. */
  open fun allocate(size: Int) {
    if (size > buffer.capacity()) buffer = ByteBuffer.allocate(size).put(buffer.flip())
  }

  fun writeByte(value: Byte) {
    if (!buffer.hasRemaining()) allocate(maxOf(1, buffer.capacity() * 2))
    buffer.put(value)
  }
}
