/*
 * Turns StringValue text into a byte-count-prefixed byte form and back. TypeCodec's shared helpers
 * supply the count prefix and the check for a stream that ends too soon.
 */
package com.em.mdsserver.protocol.codec;

import com.em.mdsserver.protocol.types.AsciiStringValue;
import com.em.mdsserver.protocol.types.ScalarValue;
import com.em.mdsserver.protocol.types.StringValue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * UINT byte count, then the characters as US-ASCII bytes.
 */
public class AsciiStringCodec extends TypeCodec {

    @Override
    public byte[] encode(ScalarValue value) {
        // US_ASCII encoding writes '?' for each character outside ASCII, so such text does not
        // decode back unchanged.
        return encodeBytes(((StringValue) value).getValue().getBytes(StandardCharsets.US_ASCII));
    }

    @Override
    public ScalarValue decode(InputStream in) throws IOException {
        return new AsciiStringValue(new String(decodeBytes(in), StandardCharsets.US_ASCII));
    }
}
