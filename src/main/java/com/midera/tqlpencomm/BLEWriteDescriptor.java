/*
 * Works in two steps, in order. setCharacteristicNotification lets the local stack deliver
 * changes, and writing ENABLE_NOTIFICATION_VALUE to the descriptor asks the pen to send them. Both
 * are needed before onCharacteristicChanged fires.
 */
package com.midera.tqlpencomm;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

/**
 * Turns on the notifications of one characteristic and writes its client configuration
 * descriptor. The result arrives through the GATT callback.
 */
public class BLEWriteDescriptor {

    /**
     * @return false when the GATT, service, characteristic or descriptor is missing, or the stack
     * refuses the request
     */
    public boolean writeDescriptor(BluetoothGatt gatt, String uuidService, String uuidCharacteristic,
                                   String uuidDescriptor) {
        BluetoothGattService service = gatt == null ? null : gatt.getService(UUID.fromString(uuidService));
        BluetoothGattCharacteristic characteristic = service == null ? null
                : service.getCharacteristic(UUID.fromString(uuidCharacteristic));
        // Past this point, a missing descriptor or a refused write still returns false, but local
        // notification is left enabled.
        if (characteristic == null || !gatt.setCharacteristicNotification(characteristic, true)) {
            return false;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(uuidDescriptor));
        // True means only that the write was queued; the outcome arrives later through
        // onDescriptorWrite.
        return descriptor != null
                && descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                && gatt.writeDescriptor(descriptor);
    }
}
