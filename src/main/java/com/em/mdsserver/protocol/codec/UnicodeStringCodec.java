/*
 * Uses the same length-prefixed layout as the ASCII codec, but in UTF-8, so text outside ASCII
 * survives a round trip.
 */
package com.em.mdsserver.protocol.codec;

import com.em.mdsserver.protocol.types.ScalarValue;
import com.em.mdsserver.protocol.types.StringValue;
import com.em.mdsserver.protocol.types.UnicodeStringValue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * UINT byte count, then the UTF-8 bytes.
 */
public class UnicodeStringCodec extends TypeCodec {

    @Override
    public byte[] encode(ScalarValue value) {
        // The count is of encoded bytes, not characters: "é" is two UTF-8 bytes, so it encodes as
        // 82 C3 A9.
        return encodeBytes(((StringValue) value).getValue().getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public ScalarValue decode(InputStream in) throws IOException {
        return new UnicodeStringValue(new String(decodeBytes(in), StandardCharsets.UTF_8));
    }
}
