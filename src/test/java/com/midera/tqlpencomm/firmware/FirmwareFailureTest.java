/*
 * The simulated pen answers the end of the MCU image with a refusal frame. The update still starts
 * with 0, then reports updateMcuFail with 10 through the listener. PenUtils.isMcuUpgrade is left
 * false, and the BT stage never starts.
 */
package com.midera.tqlpencomm.firmware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.midera.tqlpencomm.PenTestBase;
import com.midera.tqlpencomm.Recorder;
import com.midera.tqlpencomm.listener.OnUpdateFirmwareListener;
import com.midera.tqlpencomm.pen.PenUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

public class FirmwareFailureTest extends PenTestBase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void penRefusingTheMcuImageFailsTheUpdate() throws Exception {
        connect();
        // Replaces the simulated pen's reply to closing the MCU image with this frame.
        pen.mcuClose = new byte[]{(byte) 0xF8, 0x01, 0x0A};
        // The package holds a 1200-byte MCU image and a 32-byte BT image under a name with no
        // version.
        File bin = UpdateFirmwareUtilTest.pack(folder.getRoot(), "pen.bin", new byte[1200], new byte[32]);
        Recorder update = new Recorder();
        // 0 means the update was accepted to start; the failure arrives only through the listener.
        assertEquals(0, agent.stringKeyUpdateMCUAndBTWith(bin.getPath(), UpdateFirmwareUtilTest.key(bin),
                update.as(OnUpdateFirmwareListener.class)));
        assertEquals(10, update.await("updateMcuFail")[1]);
        assertFalse(PenUtils.isMcuUpgrade);
        assertEquals(0, update.all("updateBTStart").size());
    }
}
