/*
 * Checks that EMDictonary loads field templates from a directory and from a single XML file. A
 * field can be looked up by template and index, by name or by array slot, and sub fields of a
 * sequence by sub index. It also checks that an unknown template gives null and that a codec class
 * that cannot be found leaves that field's codec null while the file's other fields still load.
 */
package com.em.mdsserver.protocol.dic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.em.mdsserver.protocol.codec.AsciiStringCodec;
import com.em.mdsserver.protocol.codec.UnicodeStringCodec;
import com.em.mdsserver.protocol.codec.UnsignedIntegerCodec;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EMDictonaryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The singleton is shared with every other test, and each test loads into this same instance.
     */
    private final EMDictonary dictonary = EMDictonary.getInstance();

    @Test
    public void initLoadsTheShippedTemplates() {
        // Template 1 holds the code, name, price and tick fields that ReceiveExample.quote writes.
        dictonary.init("templates");
        DicField price = dictonary.get(1, 2);
        assertEquals("price", price.getName());
        assertTrue(price.getCodec() instanceof UnsignedIntegerCodec);
        // decimalPlaces comes from the template's attribute.
        assertEquals(2, price.getDecimalPlaces());
        // Lookup by name and by array slot return the very same DicField object as lookup by
        // index.
        assertSame(price, dictonary.get(1, "price"));
        assertSame(price, dictonary.get(1)[2]);
        assertTrue(dictonary.get(1, "code").getCodec() instanceof AsciiStringCodec);
        assertTrue(dictonary.get(1, "name").getCodec() instanceof UnicodeStringCodec);
        // Sub fields are looked up on the sequence field by sub index; 1 is the tick volume.
        DicField volume = dictonary.get(1, 3).getSubFiled(1);
        assertEquals("volume", volume.getName());
        assertTrue(volume.getCodec() instanceof UnsignedIntegerCodec);
        // An unknown template gives null, both for one field and for the whole array, with no
        // exception.
        assertNull(dictonary.get(99, 0));
        assertNull(dictonary.get(99));
    }

    @Test
    public void initFileLeavesAnUnknownCodecNullAndLoadsTheRest() throws Exception {
        File file = folder.newFile("bad.xml");
        // One field names a codec class that does not exist and the next names a real one, so a
        // failed load stops at nothing more than that field.
        Files.writeString(file.toPath(), "<templates><template id=\"5\">"
                + "<field index=\"0\" name=\"a\" codec=\"no.such.Codec\" decimalPlaces=\"0\"/>"
                + "<field index=\"1\" name=\"b\" codec=\"com.em.mdsserver.protocol.codec.AsciiStringCodec\" decimalPlaces=\"3\"/>"
                + "</template></templates>");
        dictonary.initFile(file.getPath());
        // The unknown class leaves this field with a null codec instead of failing initFile.
        assertNull(dictonary.get(5, 0).getCodec());
        assertTrue(dictonary.get(5, 1).getCodec() instanceof AsciiStringCodec);
        assertEquals(3, dictonary.get(5, "b").getDecimalPlaces());
    }
}
