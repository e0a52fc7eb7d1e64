/*
 * Adds another device at a different address to the scan results, beside the simulated pen.
 * FindAllDevices reports only the pen and leaves one scan callback registered, and
 * stopFindAllDevices removes it. A second scan is left to run out its 3000 ms duration, after
 * which the callback is gone again.
 */
package com.midera.tqlpencomm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.midera.tqlpencomm.stub.SimulatedPen;

import org.junit.Test;

public class ScanTest extends PenTestBase {

    @Test
    public void scanFindsOnlyPensAndStops() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        SimulatedPen.addScanResult(adapter.getRemoteDevice("11:22:33:44:55:66"),
                new byte[]{2, 0x01, 0x06, 3, 0x03, 0x0F, 0x18});
        Recorder found = new Recorder();
        agent.FindAllDevices(3000, found.as(BLEScanner.OnBLEScanListener.class));
        // The result is checked without waiting, so the pen is reported before FindAllDevices
        // returns here.
        assertEquals(1, found.all("onScanResult").size());
        assertEquals(MAC, ((BluetoothDevice) found.all("onScanResult").get(0)[1]).getAddress());
        assertEquals(1, shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().size());

        agent.stopFindAllDevices();
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());

        agent.FindAllDevices(3000, found.as(BLEScanner.OnBLEScanListener.class));
        // The same Recorder is reused, so the total rises to 2: one pen result per scan.
        assertEquals(2, found.all("onScanResult").size());
        idle(3);
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }
}
