/*
 * Lets a BLE connection layer report link events to its owner, each with the BluetoothGatt
 * involved. Success and disconnect also pass the new connection state, and a failure wraps its
 * error in a BLEException.
 */
package com.midera.tqlpencomm.listener;

import android.bluetooth.BluetoothGatt;

import com.midera.tqlpencomm.BLEException;

/**
 * Connection callbacks; failures and reconnects carry the GATT status.
 */
public interface OnBLEConnectListener {

	void onConnectSuccess(BluetoothGatt gatt, int status, int newState);

	void onConnectFailure(BluetoothGatt gatt, BLEException exception, int status);

	void onServicesDiscovered(BluetoothGatt gatt, int status);

	void onDisConnected(BluetoothGatt gatt, int status, int newState);

	void onReConnect(BluetoothGatt gatt, int status);
}
