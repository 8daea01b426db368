/*
 * Encodes values into byte arrays at a given offset and decodes numbers back. Serializing returns
 * the next offset, so calls can be chained, each starting where the last ended. Integers are
 * big-endian and floating point values are written through their bit patterns. Only the UTF-8
 * methods check bounds; the number methods expect room in the buffer.
 */
package com.bratenor.file;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

////////////////////////////////////////////////////////////////
//
// The binary layout of the files and buffers: big-endian
// numbers, booleans as one byte, strings as UTF-8 (with a
// 16-bit length before them where a size is included).
// Each Serialize method returns the offset after what it wrote.
//
////////////////////////////////////////////////////////////////
public class WfFileFormat {

    public static int SerializeBoolean(final boolean value, final byte[] buffer, final int offset) {
        buffer[offset] = (byte) (value ? 1 : 0);
        return offset + 1;
    }

    public static int SerializeInt16(final short value, final byte[] buffer, final int offset) {
        // Big-endian: 0x1234 is written as 12 then 34.
        buffer[offset] = (byte) (value >> 8);
        buffer[offset + 1] = (byte) value;
        return offset + 2;
    }

    public static int SerializeInt32(final int value, final byte[] buffer, final int offset) {
        for (int i = 0; i < 4; i++) {
            // The first byte gets the top 8 bits (shift 24) and the last gets the lowest (shift
            // 0).
            buffer[offset + i] = (byte) (value >> (24 - 8 * i));
        }
        return offset + 4;
    }

    public static int SerializeInt64(final long value, final byte[] buffer, final int offset) {
        for (int i = 0; i < 8; i++) {
            buffer[offset + i] = (byte) (value >> (56 - 8 * i));
        }
        return offset + 8;
    }

    public static int SerializeFloat(final Float value, final byte[] buffer, final int offset) {
        return SerializeInt32(Float.floatToIntBits(value), buffer, offset);
    }

    public static int SerializeDouble(final Double value, final byte[] buffer, final int offset) {
        return SerializeInt64(Double.doubleToLongBits(value), buffer, offset);
    }

    /** the UTF-8 bytes of the string; throws when they exceed maxLen or the buffer */
    public static int SerializeUTF8(final String str, final byte[] buffer, final int offset, final int maxLen)
            throws IOException {
        final byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
        // Nothing is written unless both the limit and the buffer have room.
        if (bytes.length > maxLen || offset + bytes.length > buffer.length) {
            throw new IOException("String of " + bytes.length + " bytes does not fit");
        }
        System.arraycopy(bytes, 0, buffer, offset, bytes.length);
        return offset + bytes.length;
    }

    /** a 16-bit length and the UTF-8 bytes; maxLen counts the length field too */
    public static int SerializeUTF8InclSize(final String str, final byte[] buffer, final int offset,
                                            final int maxLen) throws IOException {
        // For "abc" at offset 10, the bytes go to 12 to 14, end is 15, and the length 15 - 10 - 2
        // = 3 goes into 10 and 11.
        final int end = SerializeUTF8(str, buffer, offset + 2, maxLen - 2);
        SerializeInt16((short) (end - offset - 2), buffer, offset);
        return end;
    }

    public static int DeserializeInt32(final byte[] buffer, final int offset) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            // The mask stops a negative byte from spreading its sign bits: FF FF FF FE gives -2.
            value = (value << 8) | (buffer[offset + i] & 0xff);
        }
        return value;
    }

    public static long DeserializeInt64(final byte[] buffer, final int offset) {
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value = (value << 8) | (buffer[offset + i] & 0xff);
        }
        return value;
    }
}
