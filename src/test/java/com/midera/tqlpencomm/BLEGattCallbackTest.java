/*
 * Drives BLEGattCallback directly with pairs of GATT status and connection state, with no device
 * behind it, so every gatt and characteristic argument is null. A Recorder stands in for the
 * connect, write-data and write-descriptor listeners, and the tests check which callbacks fire, in
 * what order, and what isConnected() reads after each step.
 */
package com.midera.tqlpencomm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;

import com.midera.tqlpencomm.listener.OnBLEConnectListener;
import com.midera.tqlpencomm.listener.OnBLEWriteDataListener;
import com.midera.tqlpencomm.listener.OnBLEWriteDescriptorListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BLEGattCallbackTest {

    /**
     * One Recorder implements all three listener interfaces, so names() gives a single ordered log
     * across them.
     */
    private final Recorder recorder = new Recorder();
    private final BLEGattCallback callback = new BLEGattCallback();

    {
        // JUnit builds a fresh instance for each test, so this initializer runs before every test
        // and each test starts with no recorded calls.
        callback.setOnBLEConnectListener(recorder.as(OnBLEConnectListener.class));
        callback.setOnBLEWriteDataListener(recorder.as(OnBLEWriteDataListener.class));
        callback.setOnBLEWriteDescriptorListener(recorder.as(OnBLEWriteDescriptorListener.class));
    }

    @Test
    public void connectionStatesMapToConnectListenerCalls() {
        callback.onConnectionStateChange(null, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        assertTrue(callback.isConnected());
        callback.onConnectionStateChange(null, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        assertFalse(callback.isConnected());
        // A status other than GATT_SUCCESS turns a disconnect into onReConnect and a connect into
        // onConnectFailure, and the connected flag stays false.
        callback.onConnectionStateChange(null, 133, BluetoothProfile.STATE_DISCONNECTED);
        callback.onConnectionStateChange(null, 133, BluetoothProfile.STATE_CONNECTED);
        assertFalse(callback.isConnected());
        assertEquals(List.of("onConnectSuccess", "onDisConnected", "onReConnect", "onConnectFailure"), recorder.names());
        // Element 0 of a recorded call is the method name, so [2] is the second argument of
        // onReConnect and [3] the third of onConnectFailure; both carry the status 133.
        assertEquals(133, recorder.all("onReConnect").get(0)[2]);
        assertEquals(133, recorder.all("onConnectFailure").get(0)[3]);
    }

    @Test
    public void writeResultsMapToSuccessOrFailure() {
        // Only GATT_SUCCESS counts as success; GATT_FAILURE and GATT_WRITE_NOT_PERMITTED both map
        // to the failure callbacks.
        callback.onCharacteristicWrite(null, null, BluetoothGatt.GATT_SUCCESS);
        callback.onCharacteristicWrite(null, null, BluetoothGatt.GATT_FAILURE);
        callback.onDescriptorWrite(null, null, BluetoothGatt.GATT_SUCCESS);
        callback.onDescriptorWrite(null, null, BluetoothGatt.GATT_WRITE_NOT_PERMITTED);
        assertEquals(List.of("onWriteDataSuccess", "onWriteDataFailure", "onWriteDescriptorSuccess",
                "onWriteDescriptorFailure"), recorder.names());
    }
}
