/*
 * Pins the wire bytes of integer, ASCII, Unicode and sequence values as hex. It also decodes the
 * same bytes back and checks that a stream ending inside a value raises EOFException. Values
 * encode themselves and the matching codec decodes, so both directions are covered.
 */
package com.em.mdsserver.protocol.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.em.mdsserver.protocol.types.AsciiStringValue;
import com.em.mdsserver.protocol.types.IntegerValue;
import com.em.mdsserver.protocol.types.ScalarValue;
import com.em.mdsserver.protocol.types.SequenceValue;
import com.em.mdsserver.protocol.types.StringValue;
import com.em.mdsserver.protocol.types.UnicodeStringValue;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.util.HashMap;
import java.util.HexFormat;

import org.junit.Test;

public class TypeCodecTest {

    /**
     * Builds an input stream from a hex string, so the expected bytes can be written the way they
     * appear in the assertions.
     */
    private static ByteArrayInputStream bytes(String hex) {
        return new ByteArrayInputStream(HexFormat.of().parseHex(hex));
    }

    private static void assertRoundTrip(String hex, ScalarValue value, TypeCodec codec) throws Exception {
        // Compares encode output as uppercase hex, then decodes those same bytes and compares the
        // result by toString.
        assertEquals(hex, HexFormat.of().withUpperCase().formatHex(value.encode()));
        assertEquals(value.toString(), codec.decode(bytes(hex)).toString());
    }

    @Test
    public void valuesEncodeToTheWireFormatAndDecodeBack() throws Exception {
        // Zero is one byte with only the stop bit set.
        assertRoundTrip("80", new IntegerValue(0), TypeCodec.UINT);
        // 127 fills a single 7-bit group: 7F plus the stop bit gives FF.
        assertRoundTrip("FF", new IntegerValue(127), TypeCodec.UINT);
        // 128 needs a second group: 01, then 00 with the stop bit, giving 80.
        assertRoundTrip("0180", new IntegerValue(128), TypeCodec.UINT);
        // A date-sized number takes four bytes.
        assertRoundTrip("094D77A8", new IntegerValue(20151208), TypeCodec.UINT);
        // -1 is treated as unsigned 0xFFFFFFFF: five bytes, the first holding only the top four
        // bits.
        assertRoundTrip("0F7F7F7FFF", new IntegerValue(-1), TypeCodec.UINT);
        // Count 2 as 82, then 41 and 42 for A and B.
        assertRoundTrip("824142", new AsciiStringValue("AB"), TypeCodec.ASCII);
        // An empty string is just a zero count.
        assertRoundTrip("80", new AsciiStringValue(""), TypeCodec.ASCII);
        assertRoundTrip("82C3A9", new UnicodeStringValue("é"), TypeCodec.UNICODE);
        // Checks getValue directly as well, not only toString.
        assertEquals("é", ((StringValue) TypeCodec.UNICODE.decode(bytes("82C3A9"))).getValue());
    }

    @Test
    public void sequenceEncodesItsCountThenIndexAndValuePairs() {
        SequenceValue sequence = new SequenceValue();
        for (int value : new int[]{1, 300}) {
            HashMap<Integer, ScalarValue> record = new HashMap<Integer, ScalarValue>();
            record.put(1, new IntegerValue(value));
            sequence.addsubFiled(record);
        }
        // 82 is the record count 2; then 81 81 is index 1 with value 1, and 81 02AC is index 1
        // with value 300.
        assertEquals("8281818102AC", HexFormat.of().withUpperCase().formatHex(sequence.encode()));

        HashMap<Integer, ScalarValue> unset = new HashMap<Integer, ScalarValue>();
        unset.put(0, new AsciiStringValue(null));
        sequence.addsubFiled(unset);
        // A record holding a string value with null text makes encoding the whole sequence throw
        // NullPointerException.
        assertThrows(NullPointerException.class, sequence::encode);
    }

    @Test
    public void streamEndingInsideAValueIsAnError() {
        // Neither byte has the stop bit, so decode reads past the end.
        assertThrows(EOFException.class, () -> TypeCodec.UINT.decode(bytes("0901")));
        // The count says two bytes, but only one follows.
        assertThrows(EOFException.class, () -> TypeCodec.ASCII.decode(bytes("8241")));
    }
}
