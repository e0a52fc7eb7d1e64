/*
 * Packs random MCU and BT images into a versioned .bin and runs a full update twice: first with a
 * key file path, then with the key passed as a string. Each run must fire the same sequence of
 * listener steps and leave both images byte-equal on the simulated pen. A package name with no
 * version is refused at once when the version check is requested.
 */
package com.midera.tqlpencomm.firmware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.midera.tqlpencomm.PenTestBase;
import com.midera.tqlpencomm.Recorder;
import com.midera.tqlpencomm.listener.OnUpdateFirmwareListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FirmwareUpdateTest extends PenTestBase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * A fixed seed makes the random images identical on every run.
     */
    private final Random random = new Random(7);

    private byte[] image(int size) {
        byte[] image = new byte[size];
        random.nextBytes(image);
        return image;
    }

    /**
     * Collapses consecutive repeats, so a run of progress calls counts as one step.
     */
    private static List<String> steps(Recorder recorder) {
        List<String> steps = new ArrayList<>();
        for (String name : recorder.names()) {
            if (steps.isEmpty() || !steps.get(steps.size() - 1).equals(name)) {
                steps.add(name);
            }
        }
        return steps;
    }

    /**
     * Polls pen.otaEnded for up to 10 s; the BT image is compared only after the pen reports the
     * transfer ended.
     */
    private void awaitOta() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!pen.otaEnded && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
    }

    @Test
    public void mcuAndBtImagesReachThePen() throws Exception {
        connect();
        byte[] mcu = image(3000);
        byte[] bt = image(256);
        // The name carries V515; the same images under pen.bin are rejected at the end.
        File bin = UpdateFirmwareUtilTest.pack(folder.getRoot(), "pen_V515.bin", mcu, bt);
        File key = folder.newFile("pen.key");
        Files.write(key.toPath(), UpdateFirmwareUtilTest.key(bin).getBytes());

        Recorder update = new Recorder();
        // This overload takes the key as a file path; the second run passes the key text itself.
        assertEquals(0, agent.updateMCUAndBTWith(update.as(OnUpdateFirmwareListener.class), bin.getPath(), key.getPath()));
        update.await("updateBTSuccess");
        assertEquals(List.of("splitFileResult", "splitKeyFileResult", "updateMcuStart", "updateMcuProgress",
                "updateMcuSuccess", "updateBTStart", "updateBTProgress", "updateBTSuccess"), steps(update));
        // splitFileResult fires twice in the first run.
        assertEquals(2, update.all("splitFileResult").size());
        List<Object[]> progress = update.all("updateMcuProgress");
        assertEquals(100, progress.get(progress.size() - 1)[1]);
        assertArrayEquals(mcu, pen.mcuImage.toByteArray());
        awaitOta();
        assertArrayEquals(bt, pen.btImage.toByteArray());

        Recorder again = new Recorder();
        assertEquals(0, agent.stringKeyUpdateMCUAndBTWith(bin.getPath(), UpdateFirmwareUtilTest.key(bin),
                again.as(OnUpdateFirmwareListener.class)));
        again.await("updateBTSuccess");
        // A fresh Recorder is used, so the second run's steps must match the first exactly.
        assertEquals(steps(update), steps(again));
        assertArrayEquals(mcu, pen.mcuImage.toByteArray());
        awaitOta();
        assertArrayEquals(bt, pen.btImage.toByteArray());

        File unversioned = UpdateFirmwareUtilTest.pack(folder.getRoot(), "pen.bin", mcu, bt);
        // With the trailing true, a name with no version returns FileVersionError at once; the
        // three-argument call in FirmwareFailureTest accepts pen.bin and returns 0.
        assertEquals(UpdateError.FileVersionError, agent.stringKeyUpdateMCUAndBTWith(unversioned.getPath(),
                UpdateFirmwareUtilTest.key(unversioned), again.as(OnUpdateFirmwareListener.class), true));
    }
}
