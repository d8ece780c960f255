package com.em.mdsserver.protocol.types;

import com.em.mdsserver.protocol.codec.TypeCodec;

/**
 * ASCII string value
 *
 */
public class AsciiStringValue extends StringValue {

    /**
     * Construct a ASCII string value.
     *
     * @param value the string
     */
    public AsciiStringValue(String value) {
        super(value);
    }

    @Override
    public byte[] encode() {
        // Encoding is left entirely to the shared ASCII codec, which is given this value.
        return TypeCodec.ASCII.encode(this);
    }

}
