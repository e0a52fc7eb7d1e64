/*
 * Holds a GATT and its callback for each pen address, with both maps guarded by the object's lock.
 * Keys are upper-cased, so "aa:bb…" and "AA:BB…" reach one entry, and a null address is a valid
 * key.
 */
package com.midera.tqlpencomm;

import android.bluetooth.BluetoothGatt;

import java.util.HashMap;
import java.util.Map;

/**
 * The open GATT connections and their callbacks, keyed by upper-case address.
 */
public class BLEBluetoothGattPool {

    private final Map<String, BluetoothGatt> gatts = new HashMap<>();
    private final Map<String, BLEGattCallback> callbacks = new HashMap<>();

    private static String key(String mac) {
        return mac == null ? null : mac.toUpperCase();
    }

    public synchronized void setBluetoothGatt(String mac, BluetoothGatt gatt, BLEGattCallback callback) {
        gatts.put(key(mac), gatt);
        callbacks.put(key(mac), callback);
    }

    public synchronized BluetoothGatt getBluetoothGatt(String mac) {
        return gatts.get(key(mac));
    }

    public synchronized BLEGattCallback getBluetoothGattCallback(String mac) {
        return callbacks.get(key(mac));
    }

    /**
     * True while the link to this address is up.
     */
    public synchronized boolean isConnect(String mac) {
        // Follows the last state change reported to that callback, not whether a GATT is stored
        // for the address.
        BLEGattCallback callback = callbacks.get(key(mac));
        return callback != null && callback.isConnected();
    }

    /**
     * Drops the link but keeps the GATT, so connect() can reuse it.
     */
    public void disconnectGatt(String mac) {
        BluetoothGatt gatt = getBluetoothGatt(mac);
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    /**
     * Drops the link, closes the GATT and forgets it.
     */
    public void closeGatt(String mac) {
        BluetoothGatt gatt;
        // Entries are removed under the lock, but disconnect and close run outside it, so a slow
        // stack call does not hold up other lookups.
        synchronized (this) {
            gatt = gatts.remove(key(mac));
            callbacks.remove(key(mac));
        }
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
    }

    public void clear() {
        Map<String, BluetoothGatt> all;
        synchronized (this) {
            // The GATTs are copied before clearing so they can be closed outside the lock; unlike
            // closeGatt, no disconnect is called first.
            all = new HashMap<>(gatts);
            gatts.clear();
            callbacks.clear();
        }
        for (BluetoothGatt gatt : all.values()) {
            gatt.close();
        }
    }
}
