/*
 * Reports how a write to a GATT characteristic turned out: success with the gatt, the
 * characteristic and a count, or failure as a BLEException.
 */
package com.midera.tqlpencomm.listener;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.midera.tqlpencomm.BLEException;

public interface OnBLEWriteDataListener {
    void onWriteDataSuccess(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, int count);

    void onWriteDataFailure(BLEException exception);
}
