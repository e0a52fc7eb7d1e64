/*
 * Checks that element-code records of type 0xE1 decode into SA, SB, SC, SD and an index. Live
 * records arrive through onReceiveElementCode as ElementCode objects. The same record stored on
 * the pen and downloaded offline reaches ElementCodeInterface.startElementCode as a string.
 */
package com.midera.tqlpencomm;

import static org.junit.Assert.assertEquals;

import com.midera.tqlpencomm.bean.ElementCode;

import org.junit.Test;

import java.util.List;

public class ElementCodeTest extends PenTestBase {

    /**
     * A 10-byte E1 08 record carrying SA 1, SB 2, SC 3, SD 4 and index 500.
     */
    private static byte[] code() {
        // The fields are packed with SA at bit 40, SB at 32, SC at 24, SD at 16 and the index in
        // the low 16 bits, then the whole value is shifted left 10. SA's bit then sits at 50,
        // inside the 56 bits that bytes 3 to 9 hold.
        long value = ((1L << 40) | (2L << 32) | (3L << 24) | (4L << 16) | 500) << 10;
        byte[] frame = {(byte) 0xE1, 8, 0, 0, 0, 0, 0, 0, 0, 0};
        // The loop writes the low byte at index 9 and moves toward index 3, so the seven bytes
        // hold the value big-endian and byte 2 stays zero.
        for (int i = 9; i >= 3; i--, value >>= 8) {
            frame[i] = (byte) value;
        }
        return frame;
    }

    @Test
    public void elementCodesArriveLiveAndOffline() {
        Recorder codes = new Recorder();
        agent.setElementCode(codes.as(PenCommAgent.ElementCodeInterface.class));
        connect();
        pen.sendCommandFrame(code());
        ElementCode element = (ElementCode) signal.await("onReceiveElementCode")[1];
        assertEquals("SA=1, SB=2, SC=3, SD=4, index=500", element.toString());
        // Bit 7 of byte 2 clear: OID3 (byte 6 0x4_) takes bytes 10 to 13, OID2 bytes 12 and 13.
        pen.sendCommandFrame(new byte[]{(byte) 0xE1, 12, 0, 0, 0, 0, 0x40, 0, 0, 0, (byte) 0x8F, 2, 1, (byte) 0xF4});
        element = (ElementCode) signal.await("onReceiveElementCode", 2, 5000)[1];
        assertEquals("SA=0, SB=0, SC=143, SD=2, index=500", element.toString());
        // With every OID byte zero except bytes 12 and 13 (0x01F4), SA to SD decode as 0 and the
        // index still comes out 500.
        pen.sendCommandFrame(new byte[]{(byte) 0xE1, 12, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, (byte) 0xF4});
        element = (ElementCode) signal.await("onReceiveElementCode", 3, 5000)[1];
        assertEquals("SA=0, SB=0, SC=0, SD=0, index=500", element.toString());

        pen.storeOffline(List.of(code()));
        agent.ReqOfflineDataTransfer(true);
        // The offline path formats the same code with different spacing than ElementCode.toString,
        // so the two strings are compared separately.
        assertEquals("SA =1, SB = 2, SC = 3, SD = 4, index = 500", codes.await("startElementCode")[1]);
    }
}
