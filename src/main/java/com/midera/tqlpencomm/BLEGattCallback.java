/*
 * Relays each GATT event to the listener set for it and drops the event when that listener is
 * null. The listeners are plain fields replaced through setters, so BLEWriteData can install its
 * own write listener before each write. The connected flag is the only state kept for others to
 * read. It is volatile because GATT events and callers such as BLEBluetoothGattPool.isConnect may
 * run on different threads.
 */
package com.midera.tqlpencomm;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;

import com.midera.tqlpencomm.listener.OnBLEConnectListener;
import com.midera.tqlpencomm.listener.OnBLEReceiveDataListener;
import com.midera.tqlpencomm.listener.OnBLEWriteDataListener;
import com.midera.tqlpencomm.listener.OnBLEWriteDescriptorListener;

/**
 * Turns the GATT callbacks of one pen into the library's listener calls, and remembers whether
 * the link is up.
 */
public class BLEGattCallback extends BluetoothGattCallback {

    private OnBLEConnectListener onBLEConnectListener;
    private OnBLEWriteDataListener onBLEWriteDataListener;
    private OnBLEReceiveDataListener onBLEReceiveDataListener;
    private OnBLEWriteDescriptorListener onBLEWriteDescriptorListener;
    /**
     * True only after a successful event that reports the link connected; every other event,
     * failures included, sets it false.
     */
    private volatile boolean connected;
    /**
     * Counts successful characteristic writes since this callback was created; nothing here resets
     * it.
     */
    private int writeCount;
    /**
     * The same running count, kept for successful descriptor writes.
     */
    private int descriptorCount;

    public void setOnBLEConnectListener(OnBLEConnectListener listener) {
        onBLEConnectListener = listener;
    }

    public void setOnBLEWriteDataListener(OnBLEWriteDataListener listener) {
        onBLEWriteDataListener = listener;
    }

    public void setOnBLEReceiveDataListener(OnBLEReceiveDataListener listener) {
        onBLEReceiveDataListener = listener;
    }

    public void setOnBLEWriteDescriptorListener(OnBLEWriteDescriptorListener listener) {
        onBLEWriteDescriptorListener = listener;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Success with the link up or down reports a connection or a disconnection. An error status
     * that drops the link asks for a reconnect; any other error is a connect failure.
     */
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Set before the listener check, so isConnected stays right even when no connect listener
        // is registered. Example: status GATT_SUCCESS with STATE_CONNECTED gives true; any
        // non-zero status gives false.
        connected = status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED;
        if (onBLEConnectListener == null) {
            return;
        }
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // Success with any other state, such as connecting, reports nothing to the listener.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                onBLEConnectListener.onConnectSuccess(gatt, status, newState);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                onBLEConnectListener.onDisConnected(gatt, status, newState);
            }
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            onBLEConnectListener.onReConnect(gatt, status);
        } else {
            onBLEConnectListener.onConnectFailure(gatt, new BLEException("connection error, status " + status), status);
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (onBLEConnectListener != null) {
            onBLEConnectListener.onServicesDiscovered(gatt, status);
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (onBLEReceiveDataListener != null) {
            onBLEReceiveDataListener.onReceiveData(characteristic);
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (onBLEWriteDataListener == null) {
            return;
        }
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // Because of the pre-increment, the first successful write passes 1; failures leave
            // the count unchanged.
            onBLEWriteDataListener.onWriteDataSuccess(gatt, characteristic, ++writeCount);
        } else {
            onBLEWriteDataListener.onWriteDataFailure(new BLEException("write failed, status " + status));
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        if (onBLEWriteDescriptorListener == null) {
            return;
        }
        if (status == BluetoothGatt.GATT_SUCCESS) {
            onBLEWriteDescriptorListener.onWriteDescriptorSuccess(gatt, descriptor, ++descriptorCount);
        } else {
            onBLEWriteDescriptorListener.onWriteDescriptorFailure(new BLEException("descriptor write failed, status " + status));
        }
    }
}
