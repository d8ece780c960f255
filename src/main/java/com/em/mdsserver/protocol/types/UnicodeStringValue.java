package com.em.mdsserver.protocol.types;

import com.em.mdsserver.protocol.codec.TypeCodec;

/**
 * Unicode string value
 *
 */
public class UnicodeStringValue extends StringValue {

    /**
     * Construct a unicode string value.
     *
     * @param value the string
     */
    public UnicodeStringValue(String value) {
        super(value);
    }

    @Override
    public byte[] encode() {
        // Encoding is left entirely to the shared UNICODE codec, which is given this value.
        return TypeCodec.UNICODE.encode(this);
    }

}
