/*
 * Reports how a GATT descriptor write turned out: success with the gatt, the descriptor and a
 * count, or failure as a BLEException.
 */
package com.midera.tqlpencomm.listener;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;

import com.midera.tqlpencomm.BLEException;

public interface OnBLEWriteDescriptorListener {
    void onWriteDescriptorSuccess(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor descriptor, int count);

    void onWriteDescriptorFailure(BLEException exception);
}
