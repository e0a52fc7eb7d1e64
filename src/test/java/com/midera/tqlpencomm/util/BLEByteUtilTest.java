/*
 * Checks BLEByteUtil's hex text forms, its recognition of the pen's advertisement by the FFF0
 * service, and getOriginText on 10-byte records, all with plain JUnit and no Robolectric runner.
 */
package com.midera.tqlpencomm.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BLEByteUtilTest {

    private static final byte[] RECORD = {(byte) 0xFE, 0x01, (byte) 0xA0, 0x00, 0x25, 0x64, 0x00, 0x00, 0x08, 0x50};

    @Test
    public void hexTextReadsBackAsReadTestDataParsesIt() {
        String text = BLEByteUtil.bytesToHexString(RECORD);
        assertEquals("fe 01 a0 00 25 64 00 00 08 50", text);
        String[] tokens = text.split(" ");
        byte[] back = new byte[tokens.length];
        for (int i = 0; i < tokens.length; i++) {
            back[i] = (byte) Integer.parseInt(tokens[i], 16);
        }
        assertArrayEquals(RECORD, back);
    }

    @Test
    public void noSpaceHexParsesAsOneNumber() {
        // The bytes 00 00 0C 00 as one unspaced string parse to 0x0C00, which is 3072, so the text
        // has no separators or prefix.
        assertEquals(0x0C00L, Long.parseLong(BLEByteUtil.bytesToHexString2(new byte[]{0, 0, 0x0C, 0}), 16));
        assertEquals("FE01A0", BLEByteUtil.Bytes2HexString(new byte[]{(byte) 0xFE, 1, (byte) 0xA0}));
    }

    @Test
    public void macTextTakesTheFirstNBytes() {
        byte[] mac = {(byte) 0xC4, (byte) 0xBE, (byte) 0x84, 0x01, 0x02, 0x0A, 0x7F};
        // Seven bytes are given but only six are asked for, so 7F is left out.
        assertEquals("C4:BE:84:01:02:0A", BLEByteUtil.MacBytesToHexString(mac, 6));
    }

    @Test
    public void penIsRecognisedByServiceFff0() {
        byte[] pen = {2, 0x01, 0x06, 5, 0x03, 0x0F, 0x18, (byte) 0xF0, (byte) 0xFF, 3, 0x09, 'P', 'n'};
        byte[] incomplete = {2, 0x01, 0x06, 3, 0x02, (byte) 0xF0, (byte) 0xFF};
        // pen lists FFF0 in a complete 16-bit UUID list (AD type 0x03) and incomplete lists it in
        // an incomplete one (0x02). other carries F0 FF only inside its name (0x09), so the check
        // must go by AD type rather than find the bytes anywhere.
        byte[] other = {2, 0x01, 0x06, 3, 0x03, 0x0F, 0x18, 5, 0x09, (byte) 0xF0, (byte) 0xFF, 0, 0};
        assertTrue(BLEByteUtil.isToneSmartPen(pen));
        assertTrue(BLEByteUtil.isToneSmartPen(incomplete));
        assertFalse(BLEByteUtil.isToneSmartPen(other));
        assertFalse(BLEByteUtil.isToneSmartPen(null));
    }

    @Test
    public void originTextNeedsWholeRecords() {
        assertEquals(BLEByteUtil.bytesToHexString(RECORD), BLEByteUtil.getOriginText(RECORD));
        byte[] eleven = new byte[11];
        // Eleven bytes is not a whole number of 10-byte records, and the text is empty.
        assertEquals("", BLEByteUtil.getOriginText(eleven));
    }
}
