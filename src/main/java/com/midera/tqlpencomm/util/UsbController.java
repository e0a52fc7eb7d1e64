/*
 * Manages a USB link to a pen matched by vendor and product id. It listens for attach, detach and
 * permission broadcasts, asks for permission when needed, opens the device and claims its first
 * interface. Once connected, one pooled thread reads packets from the IN endpoint into a shared
 * queue, and another drains that queue to the UsbCallbackListener. Commands and an optional
 * heartbeat go out on further pooled threads, and penType, set from the endpoint count at connect
 * time, picks between a control transfer and a bulk transfer on the OUT endpoint.
 */
package com.midera.tqlpencomm.util;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.midera.tqlpencomm.Constants;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class UsbController {

    private static final String TAG = "UsbController";

    private static UsbController instance;

    private Context mContext;

    /**
     * Lazily creates the shared controller. The Context from the first call is kept for
     * registering the receiver and getting UsbManager, and contexts passed later are ignored.
     */
    public static UsbController getInstance(Context context) {
        if (instance == null) {
            synchronized (UsbController.class) {
                if (instance == null) {
                    instance = new UsbController(context);
                }
            }
        }
        return instance;
    }

    /**
     * Changes the ids that broadcasts, findUsbDevice() and disconnectionUsbDevice() filter on, and
     * returns this so it can be chained after getInstance(). A connection already open is left
     * untouched.
     */
    public UsbController setId(int vendorId, int productId) {
        this.vendorId = vendorId;
        this.productId = productId;
        return this;
    }


    /**
     * The permission PendingIntent carries this action and makeUsbFilter() registers it, so the
     * grant result comes back to mUsbReceiver.
     */
    public static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

    private UsbManager mUsbManager;
    private UsbDevice mUsbDevice;

    private UsbInterface mUsbInterface;
    private UsbEndpoint mUsbEndpointIn;
    private UsbEndpoint mUsbEndpointOut;

    private UsbDeviceConnection mUsbDeviceConnection;

    private ReceiveDataRunnable mReceiveDataRunnable;
    private OutputDataRunnable mOutputDataRunnable;
    private HeartbeatRunnable mHeartbeatRunnable;

    private ThreadPoolExecutor mThreadPool;

    /**
     * Hand-off between ReceiveDataRunnable, which adds each accepted packet as a byte[], and
     * OutputDataRunnable, which polls them in arrival order.
     */
    private ConcurrentLinkedQueue queueOnLine;

    private UsbCallbackListener mUsbCallbackListener;

    private int vendorId = Constants.VENDOR_ID;
    private int productId = Constants.PRODUCT_ID;
    /**
     * Set by getEndpoints() on each connect and null before that, so the heartbeat and command
     * runnables send nothing until endpoints have been found.
     */
    private String penType;

    private boolean isRegister = false;

    public UsbController(Context context) {
        mContext = context;
        registerUsbReceiver();
        if (mUsbManager == null) {
            BLELogUtil.i("TAG", "mUsbManager == null");
            mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        }
        if (queueOnLine == null) {
            BLELogUtil.i("TAG", "queueOnLine == null");
            queueOnLine = new ConcurrentLinkedQueue();
        }
        if(mThreadPool == null){
            // With a core size of zero and a SynchronousQueue, each execute() hands the task to an
            // idle thread or starts a new one. The long-running receive, output and heartbeat
            // loops therefore never hold up commands, and threads idle for 3 seconds end.
            mThreadPool = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 3, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
        }
    }

    /**
     * isRegister pairs each registration with the unregister in close(), so a connect after close
     * registers again.
     */
    private void registerUsbReceiver() {
        if (!isRegister) {
            mContext.registerReceiver(mUsbReceiver, makeUsbFilter());
            isRegister = true;
        }
    }

    public void setUsbCallbackListener(UsbCallbackListener listener) {
        this.mUsbCallbackListener = listener;
    }



    /**
     * Being synchronized, with a 150 ms sleep on the caller's thread, spaces successive commands
     * at least 150 ms apart before each is handed to the pool. An interrupt only cuts the wait
     * short and the command is still sent.
     */
    public synchronized void sendCommand(byte[] bytes) {
        try {
            Thread.sleep(150);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mThreadPool.execute(new SendCommandRunnable(bytes));
    }

    private IntentFilter makeUsbFilter() {
        IntentFilter usbFilter = new IntentFilter();
        usbFilter.addAction(UsbManager.ACTION_USB_ACCESSORY_ATTACHED);
        usbFilter.addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED);
        usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        usbFilter.addAction(ACTION_USB_PERMISSION);
        return usbFilter;
    }

    UsbDevice currentUsbDevice;

    /**
     * Attach broadcasts and granted-permission broadcasts both lead into connectUsbDevice(device).
     * A device that already has permission connects at once, and one without it triggers a
     * permission request whose reply comes back through this receiver.
     */
    private BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            // Only broadcasts for the pen's ids replace the device that disconnectionUsbDevice()
            // and connectUsbDevice() act on.
            if (usbDevice != null && usbDevice.getVendorId() == vendorId && usbDevice.getProductId() == productId) {
                currentUsbDevice = usbDevice;
            }
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action) || UsbManager.ACTION_USB_ACCESSORY_ATTACHED.equals(action)) { //连接设备
                if (usbDevice != null) {
                    if (usbDevice.getVendorId() == vendorId && usbDevice.getProductId() == productId) {
                        connectUsbDevice(usbDevice);
                    }
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action) || UsbManager.ACTION_USB_ACCESSORY_DETACHED.equals(action)) { //断开连接
                if (usbDevice != null) {
                    if (usbDevice.getVendorId() == vendorId && usbDevice.getProductId() == productId) {
                        if (mUsbCallbackListener != null) {
                            mUsbCallbackListener.disconnection();
                        }
                        // The listener hears of the detach before the loops are stopped, and the
                        // connection stays open until close() or the next connect().
                        stop();
                    }
                }
            } else if (action.equals(ACTION_USB_PERMISSION)) {
                boolean permission = intent.getBooleanExtra(
                        UsbManager.EXTRA_PERMISSION_GRANTED, false);
                if (permission) {
                    if (usbDevice != null) {
                        if (usbDevice.getVendorId() == vendorId && usbDevice.getProductId() == productId) {
                            connectUsbDevice(usbDevice);
                        }
                    }
                } else {
                    if(mUsbCallbackListener != null)
                        mUsbCallbackListener.connectionFailed("usb device no permission");
                }
            }
        }
    };

    /**
     * Acts only when the last device seen still has the current ids, so after setId() with other
     * ids it does nothing. Like the detach branch, it stops the loops without closing the
     * connection.
     */
    public void disconnectionUsbDevice() {
        if (currentUsbDevice != null) {
            if (currentUsbDevice.getVendorId() == vendorId && currentUsbDevice.getProductId() == productId) {
                if (mUsbCallbackListener != null) {
                    mUsbCallbackListener.disconnection();
                }
                stop();
            }
        }
    }

    public UsbDevice findUsbDevice() {
        return findUsbDevice(vendorId, productId);
    }

    /**
     * Scans every attached device and keeps the last match, so with two matching devices the one
     * later in the map's iteration order wins. Returns null when none match or there is no
     * UsbManager.
     */
    public UsbDevice findUsbDevice(int vendorId, int productId) {
        UsbDevice mUsbDevice = null;
        if (mUsbManager == null) {
            return null;
        }
        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
        while (deviceIterator.hasNext()) {
            UsbDevice usbDevice = deviceIterator.next();
            if (usbDevice != null) {
                if (usbDevice.getVendorId() == vendorId && usbDevice.getProductId() == productId) {
                    mUsbDevice = usbDevice;
                }
            }
        }
        return mUsbDevice;
    }


    /**
     * Stores the device as currentUsbDevice even when it is null. Without permission, the answer
     * arrives as an ACTION_USB_PERMISSION broadcast, which is why the receiver is registered
     * first.
     */
    public void connectUsbDevice(UsbDevice device){
        registerUsbReceiver();
        currentUsbDevice = device;
        if(device != null){
            if(mUsbManager.hasPermission(device)){
                BLELogUtil.i("TAG","有权限");
                connect(device);
            }else{
                BLELogUtil.i("TAG","没权限");
                Intent intentP=new Intent(ACTION_USB_PERMISSION);
                PendingIntent mPermissionIntent = PendingIntent.getBroadcast(mContext,0,intentP, 0);
                mUsbManager.requestPermission(device,mPermissionIntent);
            }
        }
    }
    /**
     * Retries the device last stored by a matching broadcast or by connectUsbDevice(device), and
     * does nothing if none has been seen.
     */
    public void connectUsbDevice(){
        registerUsbReceiver();
        if(currentUsbDevice != null){
            if(mUsbManager.hasPermission(currentUsbDevice)){
                BLELogUtil.i("TAG","有权限");
                connect(currentUsbDevice);
            }else{
                BLELogUtil.i("TAG","没权限");
                Intent intentP=new Intent(ACTION_USB_PERMISSION);
                PendingIntent mPermissionIntent = PendingIntent.getBroadcast(mContext,0,intentP, 0);
                mUsbManager.requestPermission(currentUsbDevice,mPermissionIntent);
            }
        }
    }

    /**
     * Switching the ids first lets the permission broadcast for the found device pass the
     * receiver's id check. The device is kept in mUsbDevice, not in currentUsbDevice.
     */
    public void connectUsbDevice(int vendorId,int productId){
        setId(vendorId,productId);
        registerUsbReceiver();
        mUsbDevice = findUsbDevice(vendorId,productId);
        if(mUsbDevice != null){
            if(mUsbManager.hasPermission(mUsbDevice)){
                connect(mUsbDevice);
            } else {
                Intent intentP = new Intent(ACTION_USB_PERMISSION);
                PendingIntent mPermissionIntent = PendingIntent.getBroadcast(mContext, 0, intentP, 0);
                mUsbManager.requestPermission(mUsbDevice, mPermissionIntent);
            }
        }
    }


    /**
     * Returns false and reports connectionFailed when the manager or device is missing, when the
     * claim fails, when no interrupt IN endpoint is found, or when a step throws.
     * connectionSuccess() fires right after the claim, before endpoints are looked up, so one call
     * can report success and then failure.
     */
    public boolean connect(UsbDevice device) {
        BLELogUtil.i("TAG", "connectUsbDevices(UsbDevice device)");
        boolean isConnected = true;
        if (mUsbManager == null || device == null) {
            BLELogUtil.i("TAG", "mUsbManager == null || device == null");
            if (mUsbCallbackListener != null) {
                mUsbCallbackListener.connectionFailed("usbManager == null || usbDevice == null");
            }
            isConnected = false;
            return isConnected;
        }
        mUsbInterface = device.getInterface(0);
        if (mUsbInterface == null) {
            BLELogUtil.i("TAG", "mUsbInterface == null");
            if (mUsbCallbackListener != null) {
                mUsbCallbackListener.connectionFailed("usbInterface == null");
            }
            isConnected = false;
        }

        try {
            // A connection made before ends first: its loops stop and it is closed.
            stop();
            if (mUsbDeviceConnection != null) {
                mUsbDeviceConnection.close();
            }
            mUsbDeviceConnection = mUsbManager.openDevice(device);
            // With force set to true, Android detaches any kernel driver holding the interface
            // before claiming it.
            boolean flag = mUsbDeviceConnection.claimInterface(mUsbInterface, true);
            BLELogUtil.i("TAG", "打开传输端点" + flag);
            if (flag) {
                if (mUsbCallbackListener != null) {
                    mUsbCallbackListener.connectionSuccess();
                }
                // Sets penType from this interface, and the heartbeat and command runnables read
                // it from now on.
                getEndpoints(mUsbInterface);
                if (mUsbEndpointIn == null) {
                    BLELogUtil.i("TAG", "mUsbEndpointIn == null");
                    if (mUsbCallbackListener != null) {
                        mUsbCallbackListener.connectionFailed("usbEndpointIn == null");
                    }
                    isConnected = false;
                } else {
                    // Started only when an IN endpoint exists, since the receive loop reads from
                    // it on every pass.
                    receiveData(mUsbDeviceConnection);
                }
            } else {
                if (mUsbCallbackListener != null) {
                    mUsbCallbackListener.connectionFailed("claimInterface() is failed");
                }
                isConnected = false;
            }
        } catch (Exception e) {
            if (mUsbCallbackListener != null) {
                mUsbCallbackListener.connectionFailed(e.getMessage());
            }
            isConnected = false;
            e.printStackTrace();
        }
        return isConnected;
    }

    /**
     * Fresh runnables with their own stop flags replace the previous ones in the fields stop()
     * reads, so the earlier pair must be stopped first, as connect() does.
     */
    private void receiveData(final UsbDeviceConnection usbDeviceConnection) {
        mReceiveDataRunnable = new ReceiveDataRunnable(usbDeviceConnection);
        mOutputDataRunnable = new OutputDataRunnable();
        mThreadPool.execute(mReceiveDataRunnable);
        mThreadPool.execute(mOutputDataRunnable);
    }

    /**
     * More than one endpoint marks penType as NAME_130_T41A and takes interrupt endpoints by
     * direction, keeping the last IN and last OUT found. A single endpoint marks NAME_TQ01 and can
     * set only the IN endpoint. An endpoint field is not assigned when no interrupt endpoint of
     * that direction exists.
     */
    private void getEndpoints(UsbInterface usbInterface) {
        BLELogUtil.i("TAG", "getEndpoints: " + usbInterface.getEndpointCount());
        if (usbInterface != null) {
            int endpointCount = usbInterface.getEndpointCount();
            if (endpointCount > 1) {
                penType = Constants.NAME_130_T41A;
                for (int i = 0; i < endpointCount; i++) {
                    UsbEndpoint ep = usbInterface.getEndpoint(i);
                    if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_INT) {
                        if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                            BLELogUtil.i("TAG", "ep.getDirection() == UsbConstants.USB_DIR_IN");
                            mUsbEndpointIn = ep;
                        } else if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                            BLELogUtil.i("TAG", "ep.getDirection() == UsbConstants.USB_DIR_OUT");
                            mUsbEndpointOut = ep;
                        }
                    }
                }
            } else {
                penType = Constants.NAME_TQ01;
                UsbEndpoint ep = usbInterface.getEndpoint(0);
                if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_INT) {
                    if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                        BLELogUtil.i("TAG", "ep.getDirection() == UsbConstants.USB_DIR_IN");
                        mUsbEndpointIn = ep;
                    }
                }
            }
        }
    }

    /**
     * Each call starts another loop but keeps only the newest in mHeartbeatRunnable, and that is
     * the only one stop() can end.
     */
    public void startHeartbeat(byte[] bytes) {
        mHeartbeatRunnable = new HeartbeatRunnable(bytes);
        mThreadPool.execute(mHeartbeatRunnable);
    }
    /**
     * Sends the same bytes every 2000 ms, with the first send 2 seconds after start. penType is
     * read on each pass, so the transfer path follows the latest connect.
     */
    private class HeartbeatRunnable implements Runnable {

        /**
         * True means keep running. stopMe() sets it false, and the loop leaves at its next check,
         * after the current sleep or transfer.
         */
        private volatile Boolean stopMe = true;

        public void stopMe() {
            stopMe = false;
        }

        public HeartbeatRunnable(byte[] bytes) {
            mBytes = bytes;
        }

        private byte[] mBytes;

        @Override
        public void run() {

            try {
                while (stopMe) {
                    Thread.sleep(2000);

                    if (Constants.NAME_TQ01.equals(penType)) {
                        if (mUsbDeviceConnection != null && mUsbEndpointIn != null && mBytes != null) {
                            // The TQ01 path sends a control transfer with a 2000 ms timeout and
                            // needs only the IN endpoint to be set. A result above zero is logged
                            // as success.
                            int i = mUsbDeviceConnection.controlTransfer(0x21, 9, 512, 0, mBytes, mBytes.length, 2000);
                            BLELogUtil.i("TAG", i > 0 ? "发送心跳成功" : "发送心跳失败");
                        }
                    } else if (Constants.NAME_130_T41A.equals(penType)) {
                        if (mUsbDeviceConnection != null && mUsbEndpointOut != null && mBytes != null) {
                            // The other path writes the bytes to the OUT endpoint with a bulk
                            // transfer, also with a 2000 ms timeout.
                            int i = mUsbDeviceConnection.bulkTransfer(mUsbEndpointOut, mBytes, mBytes.length, 2000);
                            BLELogUtil.i("TAG", i > 0 ? "发送心跳成功" : "发送心跳失败");
                        }
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private class ReceiveDataRunnable implements Runnable {

        private volatile Boolean stopMe = true;

        public void stopMe() {
            stopMe = false;
        }

        /**
         * Keeps the connection it was started with in its own field, which shadows the outer one,
         * so a later connect() that replaces the outer connection does not redirect this loop.
         */
        public ReceiveDataRunnable(UsbDeviceConnection usbDeviceConnection) {
            mUsbDeviceConnection = usbDeviceConnection;
        }

        private UsbDeviceConnection mUsbDeviceConnection;

        @Override
        public void run() {
            try {
                while (stopMe) {
                    Thread.sleep(1);
                    // A fresh buffer of the endpoint's max packet size is read on each pass, so
                    // each queued array belongs to one packet and is never reused. The byte count
                    // returned is not checked: after a failed or timed-out read the buffer stays
                    // all zero, its first byte is 0, and the filter drops it.
                    int inMax = mUsbEndpointIn.getMaxPacketSize();
                    byte[] bytes = new byte[inMax];
                    mUsbDeviceConnection.bulkTransfer(mUsbEndpointIn, bytes, bytes.length, 2000);
                    int type = bytes[0] & 0xff;
                    // Only packets whose first byte is one of these three values are queued, and
                    // the whole buffer goes with them. For example, a 64-byte buffer starting with
                    // 0xd1 gives type 209 and is queued with all 64 bytes.
                    if (type == 0xd0 || type == 0xd1 || type == 0xd2) {
                        queueOnLine.add(bytes);
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Every 5 ms, drains the whole queue and hands each packet to the listener on this pool
     * thread. With no listener set, packets are still polled and so discarded.
     */
    private class OutputDataRunnable implements Runnable {
        private volatile Boolean stopMe = true;

        public void stopMe() {
            stopMe = false;
        }

        @Override
        public void run() {
            try {
                while (stopMe) {
                    Thread.sleep(5);
                    Object poll;
                    while (!queueOnLine.isEmpty()) {
                        poll = queueOnLine.poll();
                        if (poll != null) {
                            byte[] byt = (byte[]) poll;
                            synchronized (byt) {
                                if (byt != null && mUsbCallbackListener != null) {
                                    mUsbCallbackListener.receiveData(byt);
                                }
                            }
                        }
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only sets the stop flags and clears the queue. The loops end at their next check, while the
     * connection, interface and receiver stay as they are.
     */
    public void stop() {
        Log.i(TAG, "close USB Connection");
        if (mReceiveDataRunnable != null) {
            mReceiveDataRunnable.stopMe();
        }
        if(mHeartbeatRunnable != null){
            mHeartbeatRunnable.stopMe();
        }
        if(mOutputDataRunnable != null){
            mOutputDataRunnable.stopMe();
        }

        // Drops packets that were read but not yet delivered, though the output loop may still
        // deliver one it polled just before.
        if (queueOnLine != null && !queueOnLine.isEmpty()) {
            queueOnLine.clear();
        }
    }

    /**
     * A one-shot send on a pool thread. Both transfers use timeout 0, which Android treats as no
     * timeout, so a device that never takes the data keeps this thread waiting.
     */
    private class SendCommandRunnable implements Runnable {

        private byte[] bytes;

        public SendCommandRunnable(byte[] bytes) {
            this.bytes = bytes;
        }

        @Override
        public void run() {
            // The bulk path runs when penType equals the literal "130-T41A" and needs the OUT
            // endpoint. The TQ01 branch sends a control transfer with the same setup values as the
            // heartbeat.
            if ("130-T41A".equals(penType)) {
                if (mUsbDeviceConnection != null && mUsbEndpointOut != null && bytes != null) {
                    int i = mUsbDeviceConnection.bulkTransfer(mUsbEndpointOut, bytes, bytes.length, 0);
                    BLELogUtil.i("TAG", i > 0 ? "发送指令成功" : "发送指令失败");
                }

            } else if (Constants.NAME_TQ01.equals(penType)) {
                if (mUsbDeviceConnection != null && mUsbEndpointIn != null && bytes != null) {
                    int i = mUsbDeviceConnection.controlTransfer(0x21, 9, 512, 0, bytes, bytes.length, 0);
                    BLELogUtil.i("TAG", i > 0 ? "发送指令成功" : "发送指令失败");
                }
            }
        }
    }

    /**
     * Order matters here: stop the loops, release the interface, then close the connection.
     * getInstance() keeps returning this object; it gets USB broadcasts again from its next
     * connectUsbDevice call.
     */
    public void close() {
        stop();
        if (mUsbDeviceConnection != null && mUsbInterface != null) {
            mUsbDeviceConnection.releaseInterface(mUsbInterface);
            mUsbDeviceConnection.close();
            // Clearing the interface makes a second close() skip the release and close calls.
            mUsbInterface = null;
        }
        if (isRegister) {
            mContext.unregisterReceiver(mUsbReceiver);
            isRegister = false;
        }
    }


    /**
     * Callbacks run on the thread that triggers them: connection events on the caller of connect()
     * or the broadcast thread, and receiveData() on the output pool thread. A listener that
     * touches the UI must switch threads itself.
     */
    public interface UsbCallbackListener {
        void connectionSuccess();

        void connectionFailed(String message);

        void receiveData(byte[] data);

        void disconnection();
    }


}
