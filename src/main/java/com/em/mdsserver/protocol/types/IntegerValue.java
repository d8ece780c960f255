/*
 * An immutable int whose wire form is the UINT stop-bit encoding.
 */
package com.em.mdsserver.protocol.types;

import com.em.mdsserver.protocol.codec.TypeCodec;

/**
 * Integer value, encoded as UINT.
 */
public class IntegerValue extends ScalarValue {

    private static final long serialVersionUID = 1L;

    private final int value;

    public IntegerValue(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public byte[] encode() {
        // Goes through the shared UINT codec, so a negative value encodes as its unsigned 32-bit
        // pattern in five bytes.
        return TypeCodec.UINT.encode(this);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
