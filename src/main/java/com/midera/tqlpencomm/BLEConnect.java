/*
 * Returns the new GATT at once. Whether the link came up is reported later through the callback's
 * onConnectionStateChange.
 */
package com.midera.tqlpencomm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;

/**
 * Opens a GATT connection to a pen by its address, over the LE transport.
 */
public class BLEConnect {

    /**
     * @return the new GATT, or null without an adapter or with an invalid address
     */
    public BluetoothGatt connect(Context context, String mac, BluetoothGattCallback callback) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            return null;
        }
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        // With autoConnect false, the stack makes one direct connection attempt rather than
        // waiting in the background.
        return device.connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE);
    }
}
