/*
 * Wraps Android's LE scanner with a timed stop. startScan arms a delayed stopScan on the main
 * looper and begins scanning, and the shared scanCallback filters results before handing them on.
 * The scanner field is non-null only while a scan runs, which lets stopScan be called any number
 * of times.
 */
package com.midera.tqlpencomm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.midera.tqlpencomm.util.BLEByteUtil;

/**
 * Scans for pens over Bluetooth LE and stops by itself once the timeout has passed. Only
 * advertisements that BLEByteUtil.isToneSmartPen accepts are reported.
 */
public class BLEScanner {

    public interface OnBLEScanListener {
        void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord);

        void onScanFailed(BLEException bleException);
    }

    private int timeout;
    private OnBLEScanListener onBLEScanListener;
    private BluetoothLeScanner scanner;
    /**
     * Bound to the main looper, so the timeout fires on the main thread whichever thread started
     * the scan.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // A result without a scan record becomes null here, and isToneSmartPen rejects null,
            // so such devices are never reported.
            byte[] record = result.getScanRecord() == null ? null : result.getScanRecord().getBytes();
            if (onBLEScanListener != null && BLEByteUtil.isToneSmartPen(record)) {
                onBLEScanListener.onScanResult(result.getDevice(), result.getRssi(), record);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            if (onBLEScanListener != null) {
                onBLEScanListener.onScanFailed(new BLEException("scan failed, error " + errorCode));
            }
        }
    };

    public BLEScanner(int timeout, OnBLEScanListener listener) {
        this.timeout = timeout;
        this.onBLEScanListener = listener;
    }

    public void setOnBLEScanListener(OnBLEScanListener listener) {
        onBLEScanListener = listener;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * A scan already running is stopped first, so each call starts a new one.
     */
    public void startScan() {
        stopScan();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            // With no adapter or no LE scanner, for example while Bluetooth is off, the listener
            // gets a failure carrying SCAN_FAILED_INTERNAL_ERROR instead of an exception.
            scanCallback.onScanFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
            return;
        }
        // postDelayed reads the timeout as milliseconds, and the stop is armed before the scan
        // starts.
        handler.postDelayed(stopRunnable, timeout);
        scanner.startScan(scanCallback);
    }

    public void stopScan() {
        // Removing the pending stop means a manual stop or restart leaves no old timer behind to
        // end the next scan early.
        handler.removeCallbacks(stopRunnable);
        if (scanner != null) {
            scanner.stopScan(scanCallback);
            scanner = null;
        }
    }
}
