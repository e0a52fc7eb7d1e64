/*
 * Exports the Bluetooth traffic log through exportBtLog in three situations. Before any connection
 * it ends in exportLogError. After connecting it writes one timestamped text file under TQL/BtLog
 * on external storage, holding traffic in both directions. With no permissions requested by the
 * package, it fails again.
 */
package com.midera.tqlpencomm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import com.midera.tqlpencomm.listener.ExportLogListener;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class BtLogTest extends PenTestBase {

    @Test
    public void bluetoothLogIsExported() throws Exception {
        Recorder export = new Recorder();
        agent.exportBtLog(export.as(ExportLogListener.class));
        export.await("exportLogError");

        connect();
        agent.exportBtLog(export.as(ExportLogListener.class));
        export.await("exportLogEnd");
        // Index 1 is the second call overall, because index 0 is the first exportLogError recorded
        // on this same Recorder.
        assertEquals("exportLogStart", export.calls.get(1)[0]);
        File[] files = new File(Environment.getExternalStorageDirectory(), "TQL/BtLog").listFiles();
        assertEquals(1, files.length);
        // The name is BtLog, eight digits, a dash, six digits and .txt.
        assertTrue(files[0].getName().matches("BtLog\\d{8}-\\d{6}\\.txt"));
        String text = new String(Files.readAllBytes(files[0].toPath()), "UTF-8");
        assertTrue(text, text.contains("app->pen") && text.contains("pen->app  : a5 06 c4 be 84 12 34 56"));

        // Without the storage permission the export ends in an error.
        agent.getPenName();
        signal.await("onReceivePenName");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions =
                new String[0];
        agent.exportBtLog(export.as(ExportLogListener.class));
        // The count is 2 because the first exportLogError is still recorded.
        export.await("exportLogError", 2, 5000);
    }
}
