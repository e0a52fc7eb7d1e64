/*
 * Checks that UpdateFirmwareUtil splits a firmware package into its parts, matches a CRC32 key of
 * the whole package file, and reports bad files, keys and names through UpdateError codes. pack
 * and part write the package to a temporary folder, and key computes the key that matches it. A
 * Recorder proxy takes the listener's callbacks by name, and because JUnit makes a new instance
 * for each test, every test starts with a fresh util and an empty recorder.
 */
package com.midera.tqlpencomm.firmware;

import static org.junit.Assert.assertEquals;

import com.midera.tqlpencomm.Recorder;
import com.midera.tqlpencomm.listener.OnUpdateFirmwareListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.CRC32;

@RunWith(RobolectricTestRunner.class)
public class UpdateFirmwareUtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Recorder recorder = new Recorder();
    private final UpdateFirmwareUtil util = new UpdateFirmwareUtil(recorder.as(OnUpdateFirmwareListener.class), null);

    /**
     * A package of an MCU part (version 0x0203) and a BT part (version 0x0105).
     */
    public static File pack(File dir, String name, byte[] mcu, byte[] bt) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        part(out, 1, 0x0203, mcu);
        part(out, 2, 0x0105, bt);
        File file = new File(dir, name);
        Files.write(file.toPath(), out.toByteArray());
        return file;
    }

    /**
     * Appends one part as a 7-byte header (type, version in two bytes, length in four bytes, both
     * high byte first) followed by the image. A 1500-byte image of type 1 at version 0x0203 gives
     * the header 01 02 03 00 00 05 DC, since 1500 is 0x05DC.
     */
    private static void part(ByteArrayOutputStream out, int type, int version, byte[] image) {
        int n = image.length;
        out.write(new byte[]{(byte) type, (byte) (version >> 8), (byte) version, (byte) (n >> 24), (byte) (n >> 16),
                (byte) (n >> 8), (byte) n}, 0, 7);
        out.write(image, 0, n);
    }

    public static String key(File file) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(Files.readAllBytes(file.toPath()));
        return String.format("%08X", crc.getValue());
    }

    @Test
    public void packageWithBothPartsAndItsKeySplits() throws IOException {
        File bin = pack(folder.getRoot(), "pen_V515.bin", new byte[1500], new byte[64]);
        File keyFile = folder.newFile("pen.key");
        // The key file holds the CRC followed by a newline, and the split still succeeds, so the
        // line end must be tolerated.
        Files.write(keyFile.toPath(), (key(bin) + "\n").getBytes());
        assertEquals(UpdateError.SUCCESS, util.SplitBinData(bin.getPath()));
        assertEquals(UpdateError.SUCCESS, util.SplitBinKeyFile(keyFile.getPath()));
        assertEquals(2, recorder.all("splitFileResult").size());
        // The first call carries the MCU part's version 0x0203 at index 3 and the second carries
        // the BT part's type 2 at index 1, so the parts are reported in package order.
        assertEquals(0x0203, recorder.all("splitFileResult").get(0)[3]);
        assertEquals(2, recorder.all("splitFileResult").get(1)[1]);
        assertEquals(keyFile.getPath(), recorder.await("splitKeyFileResult")[1]);
    }

    @Test
    public void missingOrMalformedPackageIsAFileError() throws IOException {
        assertEquals(UpdateError.FileError, util.SplitBinData(new File(folder.getRoot(), "none.bin").getPath()));
        File cut = folder.newFile("cut.bin");
        // This is a header for type 1, version 0x0001 and length 0x400, that is 1024, but only one
        // image byte follows, so the part runs past the end of the file.
        Files.write(cut.toPath(), new byte[]{1, 0, 1, 0, 0, 4, 0, 9});
        assertEquals(UpdateError.FileError, util.splitBinFile(cut.getPath()));
        assertEquals(UpdateError.FileError, util.startOTAUpdate());
    }

    @Test
    public void wrongOrMissingKeyIsAKeyError() throws IOException {
        File bin = pack(folder.getRoot(), "pen.bin", new byte[100], new byte[16]);
        assertEquals(UpdateError.SUCCESS, util.SplitBinData(bin.getPath()));
        assertEquals(UpdateError.FileKeyError, util.SplitBinKey("00000000"));
        assertEquals(UpdateError.FileKeyError, util.SplitBinKeyFile(new File(folder.getRoot(), "no.key").getPath()));
        // The same CRC in lower case is accepted, so the key comparison ignores case.
        assertEquals(UpdateError.SUCCESS, util.SplitBinKey(key(bin).toLowerCase()));
    }

    @Test
    public void nameWithoutVersionIsAVersionError() throws IOException {
        util.setCheckFileName(true);
        File bin = pack(folder.getRoot(), "pen_V1.bin", new byte[100], new byte[16]);
        // With name checking on, a name holding V1 is rejected, and no listener callback comes
        // before the rejection.
        assertEquals(UpdateError.FileVersionError, util.SplitBinData(bin.getPath()));
        assertEquals(0, recorder.calls.size());
    }
}
