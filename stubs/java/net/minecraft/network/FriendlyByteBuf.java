// Stand-in for Minecraft's FriendlyByteBuf: a growable byte buffer with reader and writer indexes
// (the netty ByteBuf calls the code makes) and Minecraft's var-int and UUID encodings.
package net.minecraft.network;

import java.util.Arrays;
import java.util.UUID;

public class FriendlyByteBuf {
    private byte[] bytes;
    private int readerIndex;
    private int writerIndex;

    public FriendlyByteBuf() {
        this.bytes = new byte[64];
    }

    /** A buffer to read the given bytes from. */
    public FriendlyByteBuf(byte[] content) {
        this.bytes = content.clone();
        this.writerIndex = content.length;
    }

    /** The bytes written and not yet read. */
    public byte[] array() {
        return Arrays.copyOfRange(bytes, readerIndex, writerIndex);
    }

    public int readableBytes() {
        return writerIndex - readerIndex;
    }

    public FriendlyByteBuf writeByte(int value) {
        if (writerIndex == bytes.length) {
            bytes = Arrays.copyOf(bytes, bytes.length * 2);
        }
        bytes[writerIndex++] = (byte) value;
        return this;
    }

    public byte readByte() {
        if (readerIndex >= writerIndex) {
            throw new IndexOutOfBoundsException("readerIndex " + readerIndex + " past writerIndex " + writerIndex);
        }
        return bytes[readerIndex++];
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        return writeByte(value ? 1 : 0);
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    public FriendlyByteBuf writeLong(long value) {
        for (int shift = 56; shift >= 0; shift -= 8) {
            writeByte((int) (value >>> shift));
        }
        return this;
    }

    public long readLong() {
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value = value << 8 | (readByte() & 0xFF);
        }
        return value;
    }

    /** Writes an int in 7-bit groups, low group first, the high bit marking that more follow. */
    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        return writeByte(value);
    }

    public int m_130242_() {
        int value = 0;
        int shift = 0;
        byte current;
        do {
            current = readByte();
            value |= (current & 0x7F) << shift;
            shift += 7;
            if (shift > 35) {
                throw new RuntimeException("VarInt too big");
            }
        } while ((current & 0x80) != 0);
        return value;
    }

    public FriendlyByteBuf m_130077_(UUID id) {
        writeLong(id.getMostSignificantBits());
        return writeLong(id.getLeastSignificantBits());
    }

    public UUID m_130259_() {
        return new UUID(readLong(), readLong());
    }
}
