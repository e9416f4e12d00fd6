/*
 * Checks Tool's little-endian helpers: setValue stores a value's low bytes at an offset, getInt
 * and getLong read them back, and a read past the buffer gives 0.
 */
package tool;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ToolTest {

    @Test
    public void littleEndianRoundTripsAtAnOffset() {
        byte[] buf = new byte[16];
        Tool.setValue(buf, 0xFDFA1234, 3, 4);
        assertEquals(0x34, buf[3] & 0xFF);
        assertEquals(0xFD, buf[6] & 0xFF);
        assertEquals(0xFDFA1234, Tool.getInt(buf, 3, 4));
        assertEquals(0x1234, Tool.getInt(buf, 3, 2));

        Tool.setValue(buf, 0x0102030405060708L, 8, 8);
        assertEquals(0x0102030405060708L, Tool.getLong(buf, 8, 8));
        // A 4-byte getLong is not sign-extended, so the negative int 0xFDFA1234 reads back as the
        // positive long 0xFDFA1234L.
        assertEquals(0xFDFA1234L, Tool.getLong(buf, 3, 4));
        // a read past the end gives 0
        assertEquals(0, Tool.getInt(buf, 14, 4));
    }
}
