/*
 * init() returns 0 when Bluetooth and LE are both present, 30002 when only LE is missing, and
 * 30001 when Bluetooth itself is unsupported. LE is still switched off at the last step, so 30001
 * shows that the Bluetooth check wins.
 */
package com.midera.tqlpencomm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothAdapter;

public class InitTest extends PenTestBase {

    @Test
    public void initChecksBluetoothAndLe() {
        assertEquals(0, agent.init());
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        assertEquals(30002, agent.init());
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        assertEquals(30001, agent.init());
    }
}
