/*
 * Writes bytes into a buffer managed by the base class, setting big-endian order whenever allocate
 * is called, and adds 32-bit integer writes that emit four single bytes in either byte order.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ByteBufferWriter extends BufferWriterBase {

    @Override
    public final void allocate(int capacity) {
        super.allocate(capacity);
        ((ByteBuffer) this.buffer).order(ByteOrder.BIG_ENDIAN);
    }

    public final void writeIntLittleEndian(int value) {
        // Least significant byte first: 0x11223344 is written as 44, 33, 22, 11.
        writeByte((byte) (value & 255));
        writeByte((byte) ((value >> 8) & 255));
        writeByte((byte) ((value >> 16) & 255));
        writeByte((byte) ((value >> 24) & 255));
    }

    public final void writeIntBigEndian(int value) {
        writeByte((byte) ((value >> 24) & 255));
        writeByte((byte) ((value >> 16) & 255));
        writeByte((byte) ((value >> 8) & 255));
        writeByte((byte) (value & 255));
    }

    public ByteBufferWriter(int capacity) {
        super(capacity);
    }
}
