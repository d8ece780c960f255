package com.em.mdsserver.protocol.codec;

import com.em.mdsserver.protocol.types.IntegerValue;
import com.em.mdsserver.protocol.types.ScalarValue;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Encodes a value to its wire bytes and decodes it back. A template's codec attribute names a
 * subclass, which needs a public no-argument constructor.
 */
public abstract class TypeCodec {

    public static final TypeCodec UINT = new UnsignedIntegerCodec();
    public static final TypeCodec ASCII = new AsciiStringCodec();
    public static final TypeCodec UNICODE = new UnicodeStringCodec();

    public abstract byte[] encode(ScalarValue value);

    /**
     * Throws EOFException when the stream ends inside the value.
     */
    public abstract ScalarValue decode(InputStream in) throws IOException;

    /**
     * A UINT byte count, then the bytes.
     */
    protected static byte[] encodeBytes(byte[] bytes) {
        byte[] count = UINT.encode(new IntegerValue(bytes.length));
        byte[] encoding = new byte[count.length + bytes.length];
        System.arraycopy(count, 0, encoding, 0, count.length);
        System.arraycopy(bytes, 0, encoding, count.length, bytes.length);
        return encoding;
    }

    protected static byte[] decodeBytes(InputStream in) throws IOException {
        int count = ((IntegerValue) UINT.decode(in)).getValue();
        byte[] bytes = in.readNBytes(count);
        if (bytes.length < count) {
            throw new EOFException("stream ends inside a value");
        }
        return bytes;
    }
}
