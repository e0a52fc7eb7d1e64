/*
 * Receivers read the notified bytes with getValue on the characteristic passed in.
 */
package com.midera.tqlpencomm.listener;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * A notification from the pen, with its value set on the characteristic.
 */
public interface OnBLEReceiveDataListener {
    void onReceiveData(BluetoothGattCharacteristic characteristic);
}
