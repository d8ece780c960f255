/*
 * Writes an int as a stop-bit number of one to five bytes and reads it back. Pack headers, message
 * and field counts, indexes and integer field values are encoded this way.
 */
package com.em.mdsserver.protocol.codec;

import com.em.mdsserver.protocol.types.IntegerValue;
import com.em.mdsserver.protocol.types.ScalarValue;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The value as an unsigned 32-bit number in 7-bit groups, most significant first; the last byte
 * has its high bit set.
 */
public class UnsignedIntegerCodec extends TypeCodec {

    @Override
    public byte[] encode(ScalarValue value) {
        int v = ((IntegerValue) value).getValue();
        int size = 1;
        // Counts 7-bit groups until no higher bits remain, capped at five because 35 bits cover
        // all 32; 128 >>> 7 is 1, so 128 takes two bytes.
        while (size < 5 && (v >>> (7 * size)) != 0) {
            size++;
        }
        byte[] encoding = new byte[size];
        for (int i = size - 1; i >= 0; i--) {
            encoding[i] = (byte) (v & 0x7F);
            v >>>= 7;
        }
        // Marks the last byte as the end, so 128 becomes 01 80 and 0 becomes 80.
        encoding[size - 1] |= (byte) 0x80;
        return encoding;
    }

    @Override
    public ScalarValue decode(InputStream in) throws IOException {
        int value = 0;
        int b;
        do {
            b = in.read();
            if (b < 0) {
                throw new EOFException("stream ends inside a value");
            }
            // Each byte shifts the earlier groups up 7 bits; with five bytes the top bits fall off
            // the int, so 0F 7F 7F 7F FF yields -1.
            value = (value << 7) | (b & 0x7F);
        } while ((b & 0x80) == 0);
        return new IntegerValue(value);
    }
}
