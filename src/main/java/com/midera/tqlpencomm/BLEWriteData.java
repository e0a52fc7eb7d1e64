/*
 * Looks up the characteristic on the given GATT, sets the value and asks the stack to write it.
 * The listener held here is first installed on the pen's callback, so the later
 * onCharacteristicWrite reaches it.
 */
package com.midera.tqlpencomm;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.midera.tqlpencomm.listener.OnBLEWriteDataListener;

import java.util.UUID;

/**
 * Writes one value to a characteristic. The result arrives through the GATT callback; a write that
 * cannot be started is reported as a failure at once.
 */
public class BLEWriteData {

    private OnBLEWriteDataListener onBLEWriteDataListener;

    public BLEWriteData(OnBLEWriteDataListener listener) {
        onBLEWriteDataListener = listener;
    }

    public void setOnBLEWriteDataListener(OnBLEWriteDataListener listener) {
        onBLEWriteDataListener = listener;
    }

    public void writeData(BluetoothGatt gatt, BLEGattCallback callback, String uuidService,
                          String uuidCharacteristic, byte[] data) {
        if (callback != null) {
            callback.setOnBLEWriteDataListener(onBLEWriteDataListener);
        }
        BluetoothGattService service = gatt == null ? null : gatt.getService(UUID.fromString(uuidService));
        BluetoothGattCharacteristic characteristic = service == null ? null
                : service.getCharacteristic(UUID.fromString(uuidCharacteristic));
        // The checks short-circuit, so writeCharacteristic runs only when a characteristic was
        // found, which also means gatt is non-null. A missing service or characteristic, null
        // data, or a refused setValue or write all give the same immediate failure.
        if (characteristic == null || data == null
                || !characteristic.setValue(data) || !gatt.writeCharacteristic(characteristic)) {
            if (onBLEWriteDataListener != null) {
                onBLEWriteDataListener.onWriteDataFailure(new BLEException("cannot write " + uuidCharacteristic));
            }
        }
    }
}
