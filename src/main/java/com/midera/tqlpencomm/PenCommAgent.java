/*
 * Drives a digital pen over either Bluetooth LE or USB and turns the bytes it sends into dots,
 * command replies and upgrade steps. GATT callbacks push BLE notifications onto an inbound queue,
 * and a background thread drains that queue and routes each item by characteristic UUID. USB
 * packets arrive through a callback and are unwrapped by a type byte into the same routing
 * methods. Outgoing writes go through a second queue that sends one command at a time and releases
 * the next only when the previous write reports success or failure. A BLE connection is ready only
 * after three notification descriptors are written in a fixed order (command, then stroke, then
 * offline), after which the startup status requests are sent.
 */
package com.midera.tqlpencomm;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.midera.tqlpencomm.bean.PenStatus;
import com.midera.tqlpencomm.firmware.UpdateFirmwareUtil;
import com.midera.tqlpencomm.listener.ExportLogListener;
import com.midera.tqlpencomm.listener.OnBLEConnectListener;
import com.midera.tqlpencomm.listener.OnBLEDataListener;
import com.midera.tqlpencomm.listener.OnBLEReceiveDataListener;
import com.midera.tqlpencomm.listener.OnBLEWriteDataListener;
import com.midera.tqlpencomm.listener.OnBLEWriteDescriptorListener;
import com.midera.tqlpencomm.listener.OnUpdateFirmwareListener;
import com.midera.tqlpencomm.listener.TQLDeviceListener;
import com.midera.tqlpencomm.listener.TQLPenSignal;
import com.midera.tqlpencomm.pen.PenCommand;
import com.midera.tqlpencomm.pen.PenCommandNotify;
import com.midera.tqlpencomm.pen.PenData;
import com.midera.tqlpencomm.pen.PenUtils;
import com.midera.tqlpencomm.pen.WriteLogThread;
import com.midera.tqlpencomm.util.BLEByteUtil;
import com.midera.tqlpencomm.util.BLEFileUtil;
import com.midera.tqlpencomm.util.BLELogUtil;
import com.midera.tqlpencomm.util.SaveBTLogUtils;
import com.midera.tqlpencomm.util.SplitUtil;
import com.midera.tqlpencomm.util.UsbController;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Single agent that receives notification data, write results and descriptor write results as the
 * listener set on the GATT callbacks it creates or looks up. Application code reaches it only
 * through GetInstance.
 */
public class PenCommAgent implements OnBLEReceiveDataListener, OnBLEWriteDataListener, OnBLEWriteDescriptorListener {
    private static final String TAG = "PenCommAgent";
    /**
     * Process-wide instance built lazily by GetInstance; every later call returns it and ignores
     * the Application argument.
     */
    private static PenCommAgent pencommagent = null;
    private StartMcuUpgrade startMcuUpgrade;
    private ElementCodeInterface codeInterface;
    private TQLPenSignal pensignal;
    private TQLDeviceListener deviceListener;
    private Application mApplication;
    private BluetoothAdapter mBluetoothAdapter;
    private boolean isSupBle;
    private BLEBluetoothGattPool bleBluetoothGattPool;
    private BLEScanner bleScanner;
    private BLEScanner.OnBLEScanListener appScanCallBack = null;
    private BluetoothGatt bluetoothGatt;
    private BLEWriteData bleWriteData;
    /**
     * Uppercase address of the current BLE pen, stored by onConnectSuccess and cleared by close,
     * so it is null between a close and the next successful connect.
     */
    private String curMac;
    /**
     * Counts failed descriptor writes; writeDescriptor retries while it is 0 to 3 and resets it on
     * success or after giving up.
     */
    private int serviceCount = 0;
    private Thread dataThread = null;
    private WriteLogThread writeLogThread = null;
    private long tmpElementCode = 0;
    /**
     * Inbound notifications: filled by onReceiveData on the GATT callback thread and drained by
     * dataRunnable on dataThread.
     */
    private ConcurrentLinkedQueue<QueueData> queue
            = new ConcurrentLinkedQueue<QueueData>();
    /**
     * Outbound write chain: while non-empty, its head is the write in flight, and each write
     * result polls the head and sends the next entry.
     */
    private ConcurrentLinkedQueue<QueueCmd> queueCommand
            = new ConcurrentLinkedQueue<QueueCmd>();
    /**
     * Shared by ReqAdjustRTC to format and parse times at second precision.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private OnBLEDataListener onBLEDataListener;
    private static final String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TQL/";
    private boolean IsSaveLog = false;
    private boolean IsNdkSplitFiltration = false;
    /**
     * Defaults to true, so dots go through the filtering splitter unless
     * setIsSplitFiltration(false) is called.
     */
    private boolean IsSplitFiltration = true;
    private boolean IsOpenOriginal = false;
    public static final int NORMAL_WRITE_STATE = 0;
    public static final int SLOW_WRITE_STATE = 1;
    public static final int QUICKLY_WRITE_STATE = 2;
    /**
     * True only after getPenAllStatus; every single-item request sets it back to false.
     */
    private boolean bIsReqAllStatus = false;
    private int gXYDataFormat = 1;
    private PenCommand command;
    private PenCommandNotify notify;
    private PenData penData;
    private TimeOut timeOut;
    /**
     * Expected number of offline dots, set through setOfflineNum; 0 disables offline progress
     * reporting.
     */
    private int gOfflineNum = 0;
    /**
     * Offline dots received so far; connection resets set it back to 0.
     */
    private int gProgressNum = 0;
    /**
     * BLE reconnect attempts; reconnecting continues while it is 0 to 3, so at most four rescans
     * happen before failure is reported.
     */
    private int connectCount = 0;
    private boolean bAutoRTC;
    private int times = 0;

    private UsbController mUsbController;
    private int CONNECTED_PENTYPE = -1;
    private int CONNECTED_DEVICE_TYPE = -1; // 是否连接设备 {-1，非连接状态，0代表蓝牙连接状态，1为usb连接状态}
    private int CONNECTED_BLUETOOTH = 0;//蓝牙连接方式
    private int CONNECTED_USB = 1;//usb 连接方式
    private boolean isReconnect = true;//断开连接是否重连
    private SplitUtil splitObject = new SplitUtil();

    /**
     * Created without an explicit looper, so it runs on the looper of the thread that constructs
     * the agent. Message 0 starts the heartbeat, 1 asks for the sensitivity and 2 asks for the MCU
     * unique code; sendFirstCommand posts them in that order. The same handler also carries the
     * scan and connect timeouts and the delayed offline-data delete after a factory reset.
     */
    private Handler mDelayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    startHeartBeat();
                    break;

                case 1:
                    getPenSensitivityConfig();
                    break;

                case 2:
                    getPenMcuUniqueCode();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 获取实例
     *
     * @param application
     * @return
     */
    public static PenCommAgent GetInstance(Application application) {
        // Double-checked creation: the lock is taken only while no instance exists yet.
        if (pencommagent == null) {
            synchronized ("PenCommAgent") {
                if (pencommagent == null) {
                    pencommagent = new PenCommAgent(application);
                    // BLEFileUtil receives the application context once, when the instance is
                    // created.
                    BLEFileUtil.mContext = application.getApplicationContext();
                }
            }
        }
        return pencommagent;
    }

    /**
     * 让外部不能 new 构造函数，必须实例化 ， 外部只能调用 GetInstance() 方法
     *
     * @param application
     */
    private PenCommAgent(Application application) {
        mApplication = application;

        // The USB controller is set up first because the PenCommand built below takes it as a
        // constructor argument.
        initUsbSDK(application.getApplicationContext(), Constants.VENDOR_ID, Constants.PRODUCT_ID);

        isSupBle = checkSDK();
        initPool();
        PenUtils.setPenDisTanceAndAngle(Constants.PEN_130_T41A);
        // The inbound consumer thread starts here and never exits; the log writer thread starts
        // right after it.
        if (dataThread == null) {
            dataThread = new Thread(dataRunnable);
        }
        dataThread.start();
        writeLogThread = new WriteLogThread();
        writeLogThread.start();
        // PenCommand and PenCommandNotify share mDelayHandler with the agent; PenData is obtained
        // through PenData.getInstance bound to this agent.
        command = new PenCommand(this, mUsbController, mDelayHandler);
        notify = new PenCommandNotify(this, mDelayHandler);
        penData = PenData.getInstance(this);
        timeOut = new TimeOut(this);
        index = 0;
        index43 = 0;
    }

    /**
     * 设置分割滤波定时器
     * 暂不支持ndk分割滤波  所以NdkSplitFiltration方法暂时弃用  建议配合setIsSplitFiltration() 使用
     */
    private void setSplitFiltrationTimer() {
        if (IsNdkSplitFiltration) {

        }
    }

    /**
     * 获取笔状态
     *
     * @return
     */
    public PenStatus getPenStatus() {
        return notify.getStatus();
    }

    /**
     * 初始化 usb
     */
    private void initUsbSDK(Context context, int vendorId, int productId) {
        // The controller reports USB payloads and connection changes back through
        // mUsbCallbackListener.
        mUsbController = UsbController.getInstance(context);
        mUsbController.setUsbCallbackListener(mUsbCallbackListener);
    }

    /**
     * 设置重连状态
     *
     * @param isReconnect
     */
    public void setReConnectStatus(boolean isReconnect) {
        this.isReconnect = isReconnect;
    }

    /**
     * 获取当前是否重连
     */

    public boolean getReConnectStatus() {
        return isReconnect;
    }

    /**
     * 按照指定厂商id 跟 产线id
     *
     * @param vendorId
     * @param productId
     */
    public void connectUsbDevice(int vendorId, int productId) {
        //获取设备
        if (mUsbController != null) {
            // A device matching both ids is connected; when none is found, the call only logs.
            UsbDevice usbDevice = mUsbController.findUsbDevice(vendorId, productId);
            if (usbDevice != null) {
                BLELogUtil.i("initUsbSDK: usbDevice != null");
                mUsbController.connectUsbDevice(usbDevice);
            } else {
                BLELogUtil.i("initUsbSDK: usbDevice == null");
            }
        }
    }

    /**
     * 按照指定设备 去链接设备
     *
     * @param usbDevice UsbDevice对象
     */
    public void connectUsbDevice(UsbDevice usbDevice) {
        mUsbController.connectUsbDevice(usbDevice);
    }

    /**
     * 断开链接
     */
    public void disconnectionUsbDevice() {
        mUsbController.disconnectionUsbDevice();
    }

    /**
     * 默认使用 3141  28825 连接设备
     */
    public void connectUsbDevice() {
        connectUsbDevice(Constants.VENDOR_ID, Constants.PRODUCT_ID);
    }


    /**
     * usb 回调 用于接收usb数据以及连接状态
     */
    private UsbController.UsbCallbackListener mUsbCallbackListener = new UsbController.UsbCallbackListener() {
        @Override
        public void receiveData(byte[] bytes) {
            BLELogUtil.e(TAG, "TTT  ====all======" + " " + BLEByteUtil.bytesToHexString(bytes));
            // Packets shorter than the two header bytes are ignored.
            if (bytes == null || bytes.length < 2) {
                return;
            }
            // Each USB packet is a type byte, a length byte and then that many payload bytes, with
            // both header bytes read unsigned. A 22-byte packet with length 20 yields a 20-byte
            // payload, which the routers below split into two 10-byte records. A length larger
            // than the bytes present drops the packet.
            int type = bytes[0] & 0xFF;
            int len = bytes[1] & 0xFF;
            if (len > bytes.length - 2) {
                BLELogUtil.e(TAG, "usb data length " + len + " exceeds packet size " + bytes.length);
                return;
            }
            byte[] data = new byte[len];
            System.arraycopy(bytes, 2, data, 0, len);
            // 0xD1 payloads go to the online dot path, 0xD0 to the command notify parser and 0xD2
            // to the offline and upgrade path; any other type is dropped.
            if (type == 0xD1) {
                splitOnlineData(data);
            } else if (type == 0xD0) {
                notify.penNotifyCommand(data);
            } else if (type == 0xD2) {
                splitOfflineData(data);
            }
        }

        @Override
        public void connectionSuccess() {
            // A USB connection takes the Q01 pen's geometry, where the constructor sets the 130-T41A's.
            PenUtils.setPenDisTanceAndAngle(Constants.PEN_TQ01);
            // The connection type becomes 1 for USB before the startup requests are posted and the
            // listeners are told.
            CONNECTED_DEVICE_TYPE = CONNECTED_USB;
            sendFirstCommand();
            if (pensignal != null) {
                pensignal.onConnected();
                pensignal.onReceivePenType(Constants.NAME_TQ01);
            }
            if (deviceListener != null) {
                SaveBTLogUtils.getInstance().addLog("  1app->pen : 配对成功  ");
                deviceListener.onConnected();
            }
        }

        @Override
        public void connectionFailed(String error) {
            // A failed USB connect only resets the connection type; no listener is told.
            CONNECTED_DEVICE_TYPE = -1;
        }

        @Override
        public void disconnection() {
            if (pensignal != null) {
                pensignal.onDisconnected();
            }
            if (deviceListener != null) {
                deviceListener.onDisconnected();
            }
            CONNECTED_DEVICE_TYPE = -1;
        }
    };

    /**
     * 发送第一个请求命令 - 请求笔信息
     */
    private void sendFirstCommand() {
        // Posts the three startup messages from a separate thread, so the 100 ms pauses between
        // them do not block the handler's thread. The handler then runs the heartbeat, sensitivity
        // and unique-code requests in that order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mDelayHandler.sendEmptyMessage(0);
                    Thread.sleep(100);
                    mDelayHandler.sendEmptyMessage(1);
                    Thread.sleep(100);
                    mDelayHandler.sendEmptyMessage(2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    //获取笔唯一码
    public void getPenMcuUniqueCode() {
        // Single-item requests clear bIsReqAllStatus, which only getPenAllStatus sets.
        bIsReqAllStatus = false;
        command.readPenMcuUniqueCode();
    }

    //发送心跳包
    private void startHeartBeat() {
        command.startHeartBeat();
    }

    private void initPool() {
        bleBluetoothGattPool = new BLEBluetoothGattPool();
    }

    private static boolean checkSDK() {
        // BLEScanner is used from API 18 upward; when this returns false, FindAllDevices uses the
        // adapter's own LE scan instead.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public boolean isSupportBluetooth() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    public boolean isSupportBLE() {
        return mApplication.getPackageManager().
                hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBluetoothEnable() {
        if (isSupportBluetooth()) {
            return BluetoothAdapter.getDefaultAdapter().isEnabled();
        }
        return false;
    }

    public void enableBluetooth(Context context) {
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * check ,当前设备是否已经连接
     *
     * @return true : 已连接 ； false ： 未连接
     */
    public boolean isConnect() {
        // Looks up the pool by curMac, which stays null until onConnectSuccess stores an address.
        return bleBluetoothGattPool.isConnect(curMac);
    }

    public boolean isConnect(String mac) {
        return bleBluetoothGattPool.isConnect(mac);
    }

    /**
     * set pen signal listener
     *
     * @param PenSignal
     */
    public void setTQLPenSignalListener(TQLPenSignal PenSignal) {
        // The same listener is passed on to notify, penData and timeOut, so it must be set before
        // connecting for their callbacks to reach the app.
        pensignal = PenSignal;
        notify.setPenSignal(pensignal);
        penData.setPensignal(pensignal);
        timeOut.setPenSignal(pensignal);
    }

    /**
     * sdk 初始化，检查蓝牙支持情况，未开启时请求开启蓝牙
     *
     * @return 0 成功，30001 不支持蓝牙，30002 不支持BLE
     */
    public int init() {
        // Returns 0 whenever Bluetooth and BLE are supported, even while the enable request is
        // still pending; otherwise it returns the code for the missing support.
        int err = 0;
        if (isSupportBluetooth()) {
            if (isSupportBLE()) {
                if (!isBluetoothEnable()) {
                    enableBluetooth(mApplication.getApplicationContext());
                }
            } else {
                BLELogUtil.d(TAG, "No Suppert BLE");
                err = ErrorStatus.ERR_NOTSUPPORTBLE;
            }
        } else {
            BLELogUtil.d(TAG, "No Suppert Bluetooth");
            err = ErrorStatus.ERR_NOTBLUETOOTH;
        }
        return err;
    }

    /**
     * Scan for bluetooth devices（Default 10s）
     *
     * @param onBLEScanListener
     */
    public void FindAllDevices(BLEScanner.OnBLEScanListener onBLEScanListener) {
        FindAllDevices(10000, onBLEScanListener);
    }

    /**
     * Scan for bluetooth devices
     *
     * @param timeout           scan timeout
     * @param onBLEScanListener
     */
    public void FindAllDevices(int timeout, BLEScanner.OnBLEScanListener onBLEScanListener) {
        // Any pending timeout from an earlier scan is cancelled first, so only the latest scan's
        // timeout fires.
        mDelayHandler.removeCallbacks(bleFindTimeOutRunnable);
        if (isSupBle) {
            // One scanner is created on first use and then reused; later calls only update its
            // listener and timeout.
            if (bleScanner == null) {
                bleScanner = new BLEScanner(timeout, onBLEScanListener);
            }
            BLELogUtil.d(TAG, "Scan for isSupBle" + isSupBle);
            bleScanner.setOnBLEScanListener(onBLEScanListener);
            bleScanner.setTimeout(timeout);
            // With Bluetooth off no scan starts, yet the timeout below is still posted.
            if (isBluetoothEnable()) {
                bleScanner.startScan();
            }
        } else {
            // The fallback path stores the app listener in appScanCallBack, and mLeScanCallback
            // filters results into it.
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter != null) {
                BLELogUtil.d(TAG, "Scan for Android 4.4");
                appScanCallBack = onBLEScanListener;
                mBluetoothAdapter.startLeScan(mLeScanCallback);
            }
        }
        // The timeout stops the scan after timeout milliseconds, which is 10000 when the
        // one-argument overload is used.
        mDelayHandler.postDelayed(bleFindTimeOutRunnable, timeout);
    }

    /**
     * Stops whichever scanner ran. The timeout failure is delivered only to appScanCallBack, which
     * only the fallback scan path sets.
     */
    private Runnable bleFindTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (bleScanner != null) {
                bleScanner.stopScan();
            }
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }
            if (appScanCallBack != null) {
                appScanCallBack.onScanFailed(new BLEException("扫描超时"));
            }
        }
    };

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Fallback scan results are passed on only when BLEByteUtil.isToneSmartPen accepts the
            // scan record.
            if (appScanCallBack != null && BLEByteUtil.isToneSmartPen(scanRecord)) {
                appScanCallBack.onScanResult(device, rssi, scanRecord);
            }
        }
    };

    /**
     * stop find bluetooth devices
     */
    public void stopFindAllDevices() {
        // Also cancels the pending scan timeout, so a stopped scan does not later report a
        // timeout.
        mDelayHandler.removeCallbacks(bleFindTimeOutRunnable);
        if (bleScanner != null && isBluetoothEnable()) {
            bleScanner.stopScan();
        }
        if (mBluetoothAdapter != null && isBluetoothEnable()) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    public void isShowLog(boolean isShow) {
        BLELogUtil.isShowLog(isShow);
    }

    /**
     * Rescans for five seconds and calls connect when an advertised address matches mac, ignoring
     * case; scan failures and timeouts are ignored. connect itself stops the scan before it
     * proceeds.
     */
    private void reConnect(final String mac) {
        BLELogUtil.i(TAG, "Bluetooth reConnect :" + mac);
        //扫描再连接
        FindAllDevices(5 * 1000, new BLEScanner.OnBLEScanListener() {

            @Override
            public void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
                if (mac.equalsIgnoreCase(device.getAddress())) {
                    connect(mac);
                }
            }

            @Override
            public void onScanFailed(BLEException bleException) {

            }

        });
    }

    /**
     * connect one bluetooth device
     *
     * @param mac mac address
     * @return
     */
    public boolean connect(String mac) {
        // Returns whether a connection attempt was started, not whether the pen is connected; the
        // outcome arrives later through BLEConnectListener. Disabled Bluetooth, an empty address
        // or an address that is already connected is reported at once through pensignal, so
        // pensignal must be set before calling.
        BLELogUtil.i(TAG, "Bluetooth start connect :" + mac);
        stopFindAllDevices();
        if (!isBluetoothEnable()) {
            pensignal.onConnectFailed();
            BLELogUtil.e(TAG, "Bluetooth is not enable");
            return false;
        }
        if (TextUtils.isEmpty(mac)) {
            BLELogUtil.e(TAG, "Bluetooth connect mac is null");
            pensignal.onConnectFailed();
            return false;
        }
        if (isConnect(mac)) {
            BLELogUtil.e(TAG, "Current mac is connected");
            pensignal.onConnectFailed();
            return false;
        }
        boolean flag = false;
        // The 500 ms pause blocks the calling thread. Any current pen is closed first, so the
        // agent drives at most one BLE pen at a time.
        try {
            //延迟500ms再连接
            Thread.sleep(500);
            if (curMac != null && !curMac.equals("")) {
                close(curMac);
            }
            // Addresses are uppercased so that pool lookups match the uppercase keys used by
            // close, disconnect and the connection callbacks.
            mac = mac.toUpperCase();
            // A callback already pooled for this address is reused; otherwise a new one is made,
            // and either way its connect listener is set to BLEConnectListener.
            BLEGattCallback bleGattCallback = bleBluetoothGattPool.getBluetoothGattCallback(mac);

            if (bleGattCallback == null) {
                bleGattCallback = new BLEGattCallback();
            }
            bleGattCallback.setOnBLEConnectListener(BLEConnectListener);
            bluetoothGatt = bleBluetoothGattPool.getBluetoothGatt(mac);
            if (bluetoothGatt == null) {
                BLELogUtil.d(TAG, "Bluetooth connect bluetoothGatt == null, mac=" + mac);
                SaveBTLogUtils.getInstance().addLog("  app->pen : 发起配对请求 ");
                bluetoothGatt = new BLEConnect().connect(mApplication.getApplicationContext(), mac, bleGattCallback);
                if (bluetoothGatt == null) {
                    pensignal.onDisconnected();
                    BLELogUtil.d(TAG, "Bluetooth connect failed 1, bluetoothGatt is null");
                    return false;
                }
                // Only a newly created GATT gets the data listeners and is stored in the pool
                // under the uppercase address.
                bleGattCallback.setOnBLEWriteDataListener(this);
                bleGattCallback.setOnBLEReceiveDataListener(this);
                bleBluetoothGattPool.setBluetoothGatt(mac, bluetoothGatt, bleGattCallback);
                flag = true;
            } else {
                // A pooled GATT that is not connected is reconnected in place. One the pool
                // reports as connected is closed and, while connectCount allows, found again by a
                // five-second scan.
                boolean isConnected = bleBluetoothGattPool.isConnect(mac);
                BLELogUtil.d(TAG, "Bluetooth connect bluetoothGatt == null ， ble isConnected-->" + isConnected);
                if (!isConnected) {
                    bluetoothGatt.connect();
                } else {
                    close(mac);
                    Thread.sleep(1000);
                    if (connectCount <= 3) {
                        reConnect(mac);
                        connectCount++;
                    }
                }
                flag = true;
            }
        } catch (Exception e) {
            // A failure here still falls through to posting the 15-second connect timeout, which
            // the connection callbacks cancel.
            flag = false;
            BLELogUtil.e(TAG, "Bluetooth connect error1----" + e.toString());
            pensignal.onDisconnected();
        }
        //连接超时 15s
        mDelayHandler.postDelayed(timeOut.mConnectTimeOutRunnable, 15 * 1000);
        return flag;
    }

    /**
     * connect one bluetooth device
     *
     * @param mac mac address
     * @return
     */
    public boolean connectDevices(String mac) {
        // Same connection steps as connect, but without the initial 500 ms pause and without
        // closing and rescanning for a pooled GATT that reports connected. It also informs
        // deviceListener when the attempt fails.
        BLELogUtil.i(TAG, "Bluetooth start connect :" + mac);
        stopFindAllDevices();
        if (!isBluetoothEnable()) {
            pensignal.onConnectFailed();
            BLELogUtil.e(TAG, "Bluetooth is not enable");
            return false;
        }
        if (TextUtils.isEmpty(mac)) {
            BLELogUtil.e(TAG, "Bluetooth connect mac is null");
            pensignal.onConnectFailed();
            return false;
        }
        if (isConnect(mac)) {
            BLELogUtil.e(TAG, "Current mac is connected");
            pensignal.onConnectFailed();
            return false;
        }
        boolean flag = false;
        try {
            if (curMac != null && !curMac.equals("")) {
                close(curMac);
            }
            mac = mac.toUpperCase();
            BLEGattCallback bleGattCallback = bleBluetoothGattPool.getBluetoothGattCallback(mac);

            if (bleGattCallback == null) {
                bleGattCallback = new BLEGattCallback();
            }
            bleGattCallback.setOnBLEConnectListener(BLEConnectListener);
            bluetoothGatt = bleBluetoothGattPool.getBluetoothGatt(mac);
            if (bluetoothGatt == null) {
                BLELogUtil.d(TAG, "Bluetooth connect bluetoothGatt == null, mac=" + mac);
                SaveBTLogUtils.getInstance().addLog("  app->pen : 发起配对请求 ");
                bluetoothGatt = new BLEConnect().connect(mApplication.getApplicationContext(), mac, bleGattCallback);
                if (bluetoothGatt == null) {
                    pensignal.onDisconnected();
                    if (deviceListener != null) {
                        deviceListener.onDisconnected();
                    }
                    BLELogUtil.d(TAG, "Bluetooth connect failed 1, bluetoothGatt is null");
                    return false;
                }
                bleGattCallback.setOnBLEWriteDataListener(this);
                bleGattCallback.setOnBLEReceiveDataListener(this);
                bleBluetoothGattPool.setBluetoothGatt(mac, bluetoothGatt, bleGattCallback);
                flag = true;
            } else {
                boolean isConnected = bleBluetoothGattPool.isConnect(mac);
                BLELogUtil.d(TAG, "Bluetooth connect bluetoothGatt == null ， ble isConnected-->" + isConnected);
                if (!isConnected) {
                    bluetoothGatt.connect();
                }
                flag = true;
            }
        } catch (Exception e) {
            flag = false;
            BLELogUtil.e(TAG, "Bluetooth connect error1----" + e.toString());
            pensignal.onDisconnected();
            if (deviceListener != null) {
                deviceListener.onDisconnected();
            }
        }
        //连接超时 15s
        mDelayHandler.postDelayed(timeOut.mConnectTimeOutRunnable, 15 * 1000);
        return flag;
    }

    /**
     * disconnect one device
     *
     * @param mac mac of gatt
     */
    public synchronized void disconnect(String mac) {
        // Closes the USB link as well, but only when a non-empty address is given.
        if (mac != null && !mac.equals("")) {
            bleBluetoothGattPool.disconnectGatt(mac.toUpperCase());
            mUsbController.close();
        }
    }

    /**
     * disconnect curmac device
     */
    public synchronized void disconnect() {
        // Unlike disconnect(String), this closes the USB link even when no BLE pen is current.
        if (curMac != null && !curMac.equals("")) {
            bleBluetoothGattPool.disconnectGatt(curMac.toUpperCase());
        }
        mUsbController.close();
    }

    /**
     * 清除所有蓝牙连接
     */
    public void clearBleDevices() {
        // Drops every pooled GATT and forgets the current address.
        bleBluetoothGattPool.clear();
        curMac = null;
    }

    /**
     * Closes the pooled GATT under the uppercase key, and clears curMac in every case, even for an
     * empty address.
     */
    private synchronized void close(String mac) {
        if (mac != null && !mac.equals("")) {
            bleBluetoothGattPool.closeGatt(mac.toUpperCase());
        }
        curMac = null;
    }

    /**
     * 停止连接
     */
    public void stopConnect() {
        // Uses the address of the last GATT that connect returned, not curMac, so it also works
        // before onConnectSuccess has stored curMac.
        if (bluetoothGatt != null) {
            String mac = bluetoothGatt.getDevice().getAddress();
            close(mac);
            bluetoothGatt = null;
            curMac = null;
        }
    }

    /**
     * 连接状态
     */
    private OnBLEConnectListener BLEConnectListener = new OnBLEConnectListener() {
        @Override
        public void onConnectSuccess(BluetoothGatt gatt, int status, int newState) {
            // Cancels the connect timeout, stores the uppercase address as curMac, waits 500 ms on
            // the callback thread and starts service discovery; onServicesDiscovered continues the
            // setup.
            mDelayHandler.removeCallbacks(timeOut.mConnectTimeOutRunnable);
            BLELogUtil.i(TAG, "BLEConnectListener onConnectSuccess status=" + status + ",newState:" + newState);
            curMac = gatt.getDevice().getAddress().toUpperCase();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            gatt.discoverServices();
            connectCount = 0;
        }

        @Override
        public void onConnectFailure(BluetoothGatt gatt, BLEException bleException, int status) {
            // A failed connect tears down everything: the GATT is closed, the whole pool is
            // cleared, both queues are emptied and the progress and retry counters are zeroed, so
            // a later connect starts from scratch.
            mDelayHandler.removeCallbacks(timeOut.mConnectTimeOutRunnable);
            BLELogUtil.e(TAG, "BLEConnectListener onConnectFailure status=" + status + ",bleException:" + bleException.getMessage());
            String mac = gatt.getDevice().getAddress().toUpperCase();
            close(mac);
            pensignal.onConnectFailed();
            pensignal.onException(bleException);
            curMac = null;
            clearBleDevices();
            queue.clear();
            gProgressNum = 0;
            connectCount = 0;
            queueCommand.clear();
            CONNECTED_DEVICE_TYPE = -1;
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BLELogUtil.e(TAG, "BLEConnectListener onServicesDiscovered status=" + status);
            // Only a successful discovery starts the descriptor chain; any other status closes the
            // pen and reports a failed connection.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                String mac = gatt.getDevice().getAddress().toUpperCase();
                setCommandNotify(mac);
            } else {
                String mac = gatt.getDevice().getAddress().toUpperCase();
                close(mac);
                pensignal.onConnectFailed();
                curMac = null;
                CONNECTED_DEVICE_TYPE = -1;
            }
        }

        @Override
        public void onDisConnected(BluetoothGatt gatt, int status, int newState) {
            // A disconnect resets the same state as a failed connect and reports it to both
            // listeners.
            mDelayHandler.removeCallbacks(timeOut.mConnectTimeOutRunnable);
            String mac = gatt.getDevice().getAddress().toUpperCase();
            BLELogUtil.e(TAG, "BLEConnectListener onDisConnected mac=" + mac);
            close(mac);
            clearBleDevices();
            queue.clear();
            gProgressNum = 0;
            connectCount = 0;
            queueCommand.clear();
            CONNECTED_DEVICE_TYPE = -1;
            pensignal.onDisconnected();
            if (deviceListener != null) {
                deviceListener.onDisconnected();
            }
        }

        @Override
        public void onReConnect(BluetoothGatt gatt, int status) {
            mDelayHandler.removeCallbacks(timeOut.mConnectTimeOutRunnable);
            if (gatt != null) {
                // With reconnection allowed, the pen is closed and sought again by scan while
                // connectCount is 0 to 3. After that the attempt is reported as failed and the
                // queues and counters are reset.
                if (isReconnect) {//恢复重连
                    BLELogUtil.i(TAG, "onReConnect count=" + connectCount);
                    String mac = gatt.getDevice().getAddress();
                    close(mac);
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (connectCount <= 3) {
                        reConnect(mac);
                        connectCount++;
                        BLELogUtil.i(TAG, "onReConnect: " + connectCount);
                    } else {
                        BLELogUtil.i(TAG, "onReConnect: ------------");
                        // Statuses 8, 133 and 62 also raise an exception report before the
                        // failure.
                        if (status == 8 || status == 133 || status == 62) {
                            pensignal.onException(new BLEException("连接失败"));
                        }
                        pensignal.onConnectFailed();
                        curMac = null;
                        queue.clear();
                        queueCommand.clear();
                        gProgressNum = 0;
                        connectCount = 0;
                    }
                } else {//禁止重连
                    // With reconnection turned off, the link is dropped and state is reset as for
                    // a failed connect.
                    BLELogUtil.i("BaseApplication", "没重连");
                    //调用关闭
                    String mac = gatt.getDevice().getAddress().toUpperCase();
                    close(mac);
                    curMac = null;
                    clearBleDevices();
                    queue.clear();
                    gProgressNum = 0;
                    connectCount = 0;
                    queueCommand.clear();
                    CONNECTED_DEVICE_TYPE = -1;
                    pensignal.onConnectFailed();
                }
            }
        }

    };

    /**
     * get bluetoothGatt
     *
     * @return
     */
    public BluetoothGatt getBluetoothGatt() {
        return bluetoothGatt;
    }

    @Override
    public void onReceiveData(BluetoothGattCharacteristic characteristic) {
        UUID uuid = characteristic.getUuid();
        byte[] data = characteristic.getValue();
        QueueData queueData = new QueueData();
        queueData.uuid = uuid;
        queueData.data = data;
        // Runs on the GATT callback thread and only queues the UUID and bytes; dataThread does all
        // parsing.
        queue.add(queueData);
    }

    /**
     * Set Draw  Stoke
     *
     * @param isChecked true or false
     */
    public void setDrawStoke(boolean isChecked) {
        penData.setDrawStoke(isChecked);
    }

    public interface ElementCodeInterface {
        void startElementCode(String code, long codeValue);
    }

    public void setElementCode(ElementCodeInterface ecInterface) {
        this.codeInterface = ecInterface;
    }

    public interface HandCodeInterface {
        void startHandCode();
    }

    private HandCodeInterface handCode;

    public void setHandCode(HandCodeInterface handCode) {
        this.handCode = handCode;
    }

    public interface MCUPenCmdInterface {
        void startMCUUpgrade(byte cmd);

        void progressMCUUpgrade(int progress);

        void endMCUUpgrade(int upgradeStatus);

        void openMCUUpgrade();

        void startBtUpgrade();
    }

    private MCUPenCmdInterface mcuUpgrade;

    /**
     * The upgrade listener is passed on to notify, and splitOfflineData also calls startMCUUpgrade
     * on a 0x06 reply.
     */
    public void setMCUUpgrade(MCUPenCmdInterface mcuUpgrade) {
        this.mcuUpgrade = mcuUpgrade;
        if (notify != null) {
            notify.setMcuUpgrade(mcuUpgrade);
        }
    }

    private ReqEndOrderCmdInterface reqEndOrderCmd;
    /**
     * index counts F8 01 01 upgrade replies; index43 counts single-byte YMODEM-ready replies and
     * is passed to startMcuUpgrade each time.
     */
    private int index, index43;

    /**
     * Receives the end code of an upgrade exchange from splitOfflineData.
     */
    public interface ReqEndOrderCmdInterface {
        void ReqEndOrderCmd(int cmd);
    }

    public void setReqEndOrderCmd(ReqEndOrderCmdInterface reqEndOrderCmd) {
        this.reqEndOrderCmd = reqEndOrderCmd;
    }

    /**
     * splitOfflineData calls this on every YMODEM-ready reply, so it must be set before an upgrade
     * starts.
     */
    public interface StartMcuUpgrade {
        void onStartMcuUpgrade(int i);
    }

    public void setStartMcuUpgrade(StartMcuUpgrade startMcuUpgrade) {
        this.startMcuUpgrade = startMcuUpgrade;
    }

    /**
     * endConfig is set by reqPenYModem and cleared by reqPenMcuUpgrade and by each end reply; it
     * gates the F8 01 02 reply.
     */
    private boolean endConfig;
    private boolean isDownDot = true;
    private int progress;
    private int timeUpNumber;

    private void splitOfflineData(byte[] data) {
        // The first byte is read before any length check, so callers must pass at least one byte.
        byte cmd = data[0];
        BLELogUtil.e(TAG, PenUtils.isMcuUpgrade + "TTT 离线回调splitOfflineData =all====== " + BLEByteUtil.bytesToHexString(data) + "," + (pensignal != null) + ",length::" + data.length);
        // While PenUtils.isMcuUpgrade is set, every offline packet is an upgrade reply and nothing
        // is treated as dot data.
        if (PenUtils.isMcuUpgrade) {
            if (pensignal != null) {

                // One-byte replies are YMODEM ready, 0x06 (which starts the upgrade callback) or
                // YMODEM failure, which is only logged.
                if (data.length == 1) {
                    if (cmd == Constants.NOTIFY_READ_PEN_YMODEM) {
                        index43++;
                        startMcuUpgrade.onStartMcuUpgrade(index43);
                        BLELogUtil.d(TAG, index43 + " 次数 离线回调splitOfflineData / 开始升级 YMODEM======= " + BLEByteUtil.bytesToHexString(data));
                    } else if (cmd == 0x06) {
                        mcuUpgrade.startMCUUpgrade(cmd);
                    } else if (cmd == Constants.NOTIFY_READ_PEN_YMODEM_FAIL) {
                        BLELogUtil.d(TAG, "进入18 升级失败 YMODEM======= " + BLEByteUtil.bytesToHexString(data));
                    }
                } else {
                    // Longer replies are matched on their first three bytes, with 0xF8 (-8 as a
                    // signed byte) first.
                    byte cmd1 = data[1];
                    byte cmd2 = data[2];
                    // F8 00 n sends n back as decimal text; for example, F8 00 05 sends "5".
                    if (cmd == -8 && cmd1 == 0) {
                        command.reqPenMcuReply(cmd2 + "");
                    } else if (cmd == -8 && cmd1 == 1 && cmd2 == 1) {
                        index++;
                        command.ReqPenYModem(true);
                    } else if (cmd == -8 && cmd1 == 1 && cmd2 == 2 && endConfig) {
                        command.ReqPenYModem(false);
                    } else if (cmd == -8 && cmd1 == 3 && cmd2 == 0) {
                        endConfig = false;
                        reqEndOrderCmd.ReqEndOrderCmd(0);
                    } else if (cmd == -8 && cmd1 == 1 && cmd2 == 10) {
                        endConfig = false;
                        reqEndOrderCmd.ReqEndOrderCmd(10);
                    } else if (cmd == -8 && cmd1 == 3 && cmd2 == 8) {
                        endConfig = false;
                        reqEndOrderCmd.ReqEndOrderCmd(8);
                    } else if (cmd == -8 && cmd1 == 1 && cmd2 == 37) {
                        endConfig = false;
                        reqEndOrderCmd.ReqEndOrderCmd(55);
                    }
                }
            }
        } else {
            // Outside an upgrade, a packet whose first byte is 0xE1 (-31) skips progress counting
            // and the hand-code callback. Any other packet counts toward offline progress and
            // triggers startHandCode after its records.
            byte cmd1 = data[0];
            if (cmd1 == -31) {
                int length = data.length;
                // Packets whose length is not a multiple of 10 are dropped whole.
                if (length % 10 != 0) {
                    return;
                }
                for (int i = 0; i < (length / 10); i++) {
                    byte[] tmp = new byte[10];
                    System.arraycopy(data, i * 10, tmp, 0, 10);
                    synchronized (this) {
                        // A 10-byte record starting with 0xE1 is decoded as a code read; any other
                        // record is logged and sent down the offline dot path.
                        if (tmp[0] == -31) {
                            analysisRead(tmp);
                        } else {
                            analysisWrite(tmp);
                        }
                    }
                }
            } else {
                try {
                    int length = data.length;
                    if (length % 10 == 0) {
                        if (pensignal != null) {
                            // Progress is reported only when a listener is set and the expected
                            // total was given through setOfflineNum.
                            if (gOfflineNum > 0) {
                                gProgressNum += (length / 10);

                                // Percent of announced dots received so far, computed in float and
                                // then truncated. With gOfflineNum 200 and gProgressNum reaching 4
                                // after a 40-byte packet, 4 / 200 * 100 gives 2.
                                progress = (int) ((float) gProgressNum / gOfflineNum * 100);

                                // Small ratios truncate to 0 (1 dot of 10000 gives 0.01), so at
                                // least 1 is reported once data flows. Values past 100, which
                                // occur when more dots arrive than were announced, are not
                                // reported.
                                if (progress <= 0) {
                                    progress = 1;
                                }
                                if (progress <= 100) {
                                    pensignal.onReceiveOfflineProgress(progress);
                                }

                            }
                        }

                        for (int i = 0; i < (length / 10); i++) {
                            byte[] tmp = new byte[10];
                            System.arraycopy(data, i * 10, tmp, 0, 10);

                            synchronized (this) {
                                if (tmp[0] == -31) {
                                    analysisRead(tmp);
                                } else {
                                    analysisWrite(tmp);
                                }
                            }
                        }

                        // Called once per packet, after all of its records have been handled.
                        handCode.startHandCode();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void analysisWrite(byte[] tmp) {
        // Offline dots are logged as offline and passed to the dot path with the online flag
        // false.
        saveLog(tmp, false);
        sendData(tmp, false);
    }

    private void analysisRead(byte[] tmp) {
        // Records whose origin text comes back empty are ignored before any decoding.
        String originText = BLEByteUtil.getOriginText(tmp);
        if (originText.equals("")) {
            BLELogUtil.i("test", "----originText return----" + originText);
            return;
        }
        try {
            // Only records whose second byte is 8 carry a code; other E1 records end here.
            if (tmp[0] == -31 && tmp[1] == 8) {
                String indexStr = BLEByteUtil.bytesToHexString2(Arrays.copyOfRange(tmp, 3, tmp.length));
                // The seven bytes after the first three are read as one hex number and shifted
                // right by 10 bits. Its low 16 bits give the index, and the four bytes above them
                // give SD, SC, SB and SA from low to high. For example, a shifted value of
                // 0x010203040005 gives index 5, SD 4, SC 3, SB 2 and SA 1.
                long index = Long.parseLong(indexStr, 16) >> 10;
                long indexCurrent = index % 65536;
                long SA = index / 65536 / 256 / 256 / 256 % 256;
                long SB = index / 65536 / 256 / 256 % 256;
                long SC = index / 65536 / 256 % 256;
                long SD = (index / 65536) % 256;
                if (codeInterface != null) {
                    codeInterface.startElementCode("SA =" + SA + ", SB = " + SB + ", SC = " + SC + ", SD = " + SD + ", index = " + indexCurrent, index);
                }
            }
        } catch (Exception e) {
            BLELogUtil.e("error", e.toString());
        }
    }

    /**
     * dotUpQueue and dotLineQueue are parallel lists: a held dot and its online flag share an
     * index.
     */
    private List<byte[]> dotUpQueue = new ArrayList<>();
    private List<Boolean> dotLineQueue = new ArrayList<>();
    /**
     * Last dot passed to splitData, with its online flag in lastOnLine.
     */
    private byte[] lastDot;
    private boolean lastOnLine;
    private long currentTime;
    private int dotNumber;
    private static boolean isTimer;
    private boolean IsSaveLogChand;

    private void sendData(byte[] tmp, boolean bIsOnline) {
        // The original-data setting is pushed to penData before each dot, so a change through
        // setOpenOriginal applies from the next dot.
        penData.setOpenOriginal(IsOpenOriginal);
        splitData(tmp, bIsOnline);
    }

    private void sendHoldDot() {
        // Releases a held dot only when exactly five are held, always the oldest one together with
        // its online flag.
        if (dotUpQueue.size() == 5) {
            byte[] bytes = dotUpQueue.get(0);
            boolean bIsOnline = dotLineQueue.get(0);
            sendHoldDot2(bytes, bIsOnline);
        }

    }

    private boolean isUpDot(byte[] b) {
        // A dot counts as an up-dot when its first byte is 0xFC and its ninth byte is zero.
        return b[0] == (byte) 0xfc && b[8] == 0x00;
    }

    /**
     * Emits the oldest held dot and removes it; an up-dot may be emitted several times, depending
     * on whether the dots held after it are also up-dots. While lastDot is still null, the head is
     * emitted once.
     */
    private void sendHoldDot2(byte[] bytes, boolean bIsOnline) {
        if (lastDot != null) {
            if (isUpDot(bytes)) {
                if (dotUpQueue.size() >= 3) {
                    byte[] next1 = dotUpQueue.get(1);
                    byte[] next2 = dotUpQueue.get(2);

                    if (isUpDot(next1) && isUpDot(next2)) {
                        splitData(bytes, bIsOnline);
                        splitData(next1, bIsOnline);
                        splitData(next2, bIsOnline);
                        dotUpQueue.remove(0);
                        dotUpQueue.remove(0);
                        dotUpQueue.remove(0);
                        dotLineQueue.remove(0);
                        dotLineQueue.remove(0);
                        dotLineQueue.remove(0);
                    } else {
                        if (isUpDot(next1) && !isUpDot(next2)) {
                            splitData(bytes, bIsOnline);
                            splitData(next1, bIsOnline);
                            splitData(next1, bIsOnline);
                            dotUpQueue.remove(0);
                            dotUpQueue.remove(0);
                            dotLineQueue.remove(0);
                            dotLineQueue.remove(0);
                        } else if (!isUpDot(next1)) {
                            splitData(bytes, bIsOnline);
                            splitData(bytes, bIsOnline);
                            splitData(bytes, bIsOnline);
                            dotUpQueue.remove(0);
                            dotLineQueue.remove(0);
                        }
                    }

                } else if (dotUpQueue.size() == 2) {
                    splitData(bytes, bIsOnline);
                    dotUpQueue.remove(0);
                } else if (dotUpQueue.size() == 1) {
                    splitData(bytes, bIsOnline);
                    splitData(bytes, bIsOnline);
                    splitData(bytes, bIsOnline);
                    dotUpQueue.remove(0);
                }
            } else {
                if (dotUpQueue.size() == 1) {
                    bytes[8] = 0x00;
                    splitData(bytes, bIsOnline);
                    splitData(bytes, bIsOnline);
                }
                splitData(bytes, bIsOnline);
                dotUpQueue.remove(0);
                dotLineQueue.remove(0);
            }
        } else {
            splitData(bytes, bIsOnline);
            dotUpQueue.remove(0);
            dotLineQueue.remove(0);
        }
    }

    private void splitData(byte[] tmp, boolean bIsOnline) {
        // Every emitted dot is remembered as lastDot, which sendHoldDot2 checks.
        lastDot = tmp;
        lastOnLine = bIsOnline;
        // IsSplitFiltration, on by default, chooses the filtering splitter; otherwise dots go to
        // the plain split.
        if (IsSplitFiltration) {
            penData.splitFiltration(tmp, bIsOnline);
        } else {
            penData.split(tmp, bIsOnline);
        }
    }

    /**
     * Synchronized because both the USB callback and dataThread deliver stroke data here. Each
     * 10-byte record is logged as online and sent in order, and a payload that is not a multiple
     * of 10 is dropped whole.
     */
    private synchronized void splitOnlineData(byte[] data) {

        try {
            int length = data.length;
            if (length % 10 == 0) {
                for (int i = 0; i < (length / 10); i++) {
                    byte[] tmp = new byte[10];
                    System.arraycopy(data, i * 10, tmp, 0, 10);
                    saveLog(tmp, true);
                    sendData(tmp, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveLog(byte[] tmp, boolean isOnLine) {
        // Records reach the log writer only while setLogStatus(true) is in effect.
        if (IsSaveLog) {
            if (writeLogThread == null && !writeLogThread.isInterrupted()) {
                writeLogThread = new WriteLogThread();
                writeLogThread.start();
            }
            writeLogThread.addData(tmp, isOnLine);
        }
    }

    @Override
    public void onWriteDataSuccess(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int count) {
        //写成功后清除
        if (!queueCommand.isEmpty()) {
            // Each write result releases the next command. The head is the write that just
            // finished, so it is polled away, and so are placeholders with null data. The next
            // command is sent but stays at the head until its own result arrives.
            queueCommand.poll();
            QueueCmd peek;
            while ((peek = queueCommand.peek()) != null && peek.data == null) {
                queueCommand.poll();//循环，删除列表中的空数据
            }

            // An empty queue after draining ends the chain; the next writeData call then sees the
            // queue empty and sends at once.
            if (peek != null) {
                BLEGattCallback bleGattCallback = bleBluetoothGattPool.getBluetoothGattCallback(peek.mac);
                if (bleWriteData == null) {
                    bleWriteData = new BLEWriteData(this);
                }
                bleWriteData.setOnBLEWriteDataListener(this);
                try {
                    // The 100 ms gap between commands is skipped during an MCU upgrade or while
                    // offline data is requested, so those transfers run as fast as write results
                    // come back.
                    if (!PenUtils.isMcuUpgrade) {
                        //非升级且非离线数据下载时，命令间延迟100ms
                        if (!PenUtils.isReqOfflineData) {
                            Thread.sleep(100);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The target GATT is looked up by the queued command's own address, so each
                // command is written to the pen it was queued for.
                bleWriteData.writeData(bleBluetoothGattPool.getBluetoothGatt(peek.mac),
                        bleGattCallback,
                        peek.uuidWriteService,
                        peek.uuidWriteCharacteristics,
                        peek.data
                );
            }
        }
    }

    @Override
    public void onWriteDataFailure(BLEException bleException) {
        // Failure advances the chain exactly as success does, so the failed command is dropped,
        // not retried, and the 100 ms gap here applies even during an upgrade.
        if (!queueCommand.isEmpty()) {
            queueCommand.poll();
            QueueCmd peek;
            while ((peek = queueCommand.peek()) != null && peek.data == null) {
                queueCommand.poll();//循环，删除列表中的空数据
            }
            if (peek != null) {
                BLEGattCallback bleGattCallback = bleBluetoothGattPool.getBluetoothGattCallback(peek.mac);
                if (bleWriteData == null) {
                    bleWriteData = new BLEWriteData(this);
                }
                bleWriteData.setOnBLEWriteDataListener(this);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                bleWriteData.writeData(bleBluetoothGattPool.getBluetoothGatt(peek.mac),
                        bleGattCallback,
                        peek.uuidWriteService,
                        peek.uuidWriteCharacteristics,
                        peek.data
                );
            }
        }
    }

    @Override
    public void onWriteDescriptorSuccess(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int count) {
        // Each successful CCCD write triggers the next: command notify leads to stroke notify,
        // stroke leads to offline, and offline completes the connection. The descriptor's
        // characteristic UUID selects the step, and the next write targets curMac, which
        // onConnectSuccess set.
        if (Constants.STR_COMMAND_NOTIFY_CHAR_UUID.equals(descriptor.getCharacteristic().getUuid().toString())) {
            BLELogUtil.i(TAG, "onWriteDescriptorSuccess: COMMAND_NOTIFY ");
            setStrokeNotify(curMac);
        } else if (Constants.STR_STROKE_NOTIFY_CHAR_UUID.equals(descriptor.getCharacteristic().getUuid().toString())) {
            BLELogUtil.i(TAG, "onWriteDescriptorSuccess: STROKE_NOTIFY ");
            setOfflineNotify(curMac);
        } else if (Constants.STR_OFFLINE_NOTIFY_CHAR_UUID.equals(descriptor.getCharacteristic().getUuid().toString())) {
            BLELogUtil.i(TAG, "onWriteDescriptorSuccess: OFFLINE_NOTIFY ");
            pensignal.onConnected();
            SaveBTLogUtils.getInstance().addLog("  app->pen : 配对成功 ");
            if (deviceListener != null) {
                deviceListener.onConnected();
            }
            // Just after this the command queue is cleared, so the requests below start a new
            // write chain instead of waiting behind commands from an earlier link.
            CONNECTED_DEVICE_TYPE = CONNECTED_BLUETOOTH;
            //清除队列
            queueCommand.clear();
            //在这里发送一些命令
            command.ReqPenTime();
            command.ReqPenMac();
            command.ReqPenBattery();
            // The pen clock is set from the phone's time right after the pen's own time, address
            // and battery are requested.
            ReqAdjustRTC();
            getPenDotType();
        }
    }

    @Override
    public void onWriteDescriptorFailure(BLEException bleException) {
        BLELogUtil.e(TAG, "onWriteDescriptorFailure 写蓝牙特征值失败 : " + bleException.getMessage());
    }

    /**
     * 同步笔时间
     */
    public void ReqAdjustRTC() {
        // Formatting the current time and parsing it back drops the milliseconds, so diff is whole
        // seconds since 2010-01-01 00:00:00 in the device's time zone; at 2010-01-02 00:00:00 it
        // would be 86400. A parse error is logged and no time is written.
        Date date = new Date(System.currentTimeMillis());
        String str = format.format(date);
        try {
            String str1 = "2010-01-01 00:00:00";
            Date d1 = format.parse(str);
            Date d2 = format.parse(str1);
            long diff = (d1.getTime() - d2.getTime()) / 1000;
            BLELogUtil.i(TAG, "ReqAdjustRTC  diff time: " + diff + ",d1:" + d1.getTime() + ",d2:" + d2.getTime());
            setPenRtc(diff);
        } catch (Exception e) {
            BLELogUtil.e(TAG, "error:" + e.getMessage());
        }
    }

    /**
     * 导出bt 日志 获取路径
     *
     * @param exportLogListener callback
     */
    public void exportBtLog(ExportLogListener exportLogListener) {
        SaveBTLogUtils.getInstance().exportLog(exportLogListener);
    }

    /**
     * Get pen name from pen
     */
    public void getPenName() {
        bIsReqAllStatus = false;
        command.ReqPenName();
    }

    /**
     * Get pen bluetooth firmware version from pen
     */
    public void getPenBTFirmVersion() {
        bIsReqAllStatus = false;
        command.ReqPenFirmware();
    }

    public void ReadPenTestMcuVersion() {
        bIsReqAllStatus = false;
        command.readPenTestMcuVersion();
    }

    /**
     * Get pen mcu firmware version from pen
     */
    public void getPenMcuFirmVersion() {
        bIsReqAllStatus = false;
        command.ReqMCUPenFirmware();
    }

    /**
     * Read command data from pen
     *
     * @param cmd_data command data
     */
    public void ReadPenCommandData(byte[] cmd_data) {
        bIsReqAllStatus = false;
        command.readPenCommandData(cmd_data);
    }

    /**
     * Request pen mcu upgrade
     */
    public void reqPenMcuUpgrade() {
        // Starting an MCU upgrade clears endConfig, so an F8 01 02 reply is ignored until
        // reqPenYModem is called.
        endConfig = false;
        command.ReqPenMcuUpgrade();
    }

    /**
     * Reply mcu upgrade index to pen
     */
    public void reqPenMcuReply(int i) {
        // The index is sent to the pen as decimal text.
        command.reqPenMcuReply(i + "");
    }

    /**
     * Request YModem transfer
     */

    public void reqPenYModem() {
        // Sets endConfig so that later F8 01 02 replies repeat this request.
        endConfig = true;
        command.ReqPenYModem(false);
    }

    /**
     * Get pen mac address from pen
     */
    public void getPenMac() {
        bIsReqAllStatus = false;
        command.ReqPenMac();
    }


    /**
     * Get pen power status from pen
     */
    public void getPenPowerStatus() {
        bIsReqAllStatus = false;
        command.ReqPenBattery();
    }

    /**
     * Get pen rtc time status from pen
     */
    public void getPenRtc() {
        bIsReqAllStatus = false;
        command.ReqPenTime();
    }

    /**
     * Get pen auto shutdown time from pen
     */
    public void getPenAutoShutDownTime() {
        bIsReqAllStatus = false;
        command.ReqPenAutoOffTime();
    }

    /**
     * Get pen used Memory from pen
     */
    public void getPenUsedMemory() {
        bIsReqAllStatus = false;
        command.ReqPenUsedMem();
    }

    public UpdateFirmwareUtil updateMCUAndBTWith(OnUpdateFirmwareListener onUpdateFirmwareListener) {
        return command.updateMCUAndBTWith(onUpdateFirmwareListener);
    }

    /**
     * 升级mcu
     *
     * @return
     */
    public int updateMCUAndBTWith(OnUpdateFirmwareListener onUpdateFirmwareListener, String binFilePath, String keyFilePath) {
        return command.updateMCUAndBTWith(onUpdateFirmwareListener, binFilePath, keyFilePath);
    }

    public int stringKeyUpdateMCUAndBTWith(String binFilePath, String keyString, OnUpdateFirmwareListener onUpdateFirmwareListener) {
        return command.stringKeyUpdateUpdateMCUAndBTWith(onUpdateFirmwareListener, binFilePath, keyString);
    }

    public int stringKeyUpdateMCUAndBTWith(String binFilePath, String keyString, OnUpdateFirmwareListener onUpdateFirmwareListener, boolean isCheckFileName) {
        return command.stringKeyUpdateUpdateMCUAndBTWith(onUpdateFirmwareListener, binFilePath, keyString, isCheckFileName);
    }

    /**
     * Get pen auto power on mode from pen
     */
    public void getPenAutoPowerOnMode() {
        bIsReqAllStatus = false;
        command.ReqPenAutoOnMode();
    }

    /**
     * Get pen beep mode from pen
     */
    public void getPenBeepMode() {
        bIsReqAllStatus = false;
        command.ReqPenBeep();
    }

    /**
     * Get pen sensitivity from pen
     */
    public void getPenSensitivityConfig() {
        bIsReqAllStatus = false;
        command.ReqPenSensitivity();
    }

    /**
     * Get pen led from pen
     */
    public void getPenLedConfig() {
        bIsReqAllStatus = false;
        command.ReqPenLED();
    }

    /**
     * Get pen Customer ID from pen
     */
    private void getPenCustomerID() {
        bIsReqAllStatus = false;
        command.ReqCustomerID();
    }

    /**
     * Get pentype from pen
     */
    public void getPenType() {
        bIsReqAllStatus = false;
        command.ReqPenType();
    }

    /**
     * Get pdotType from pen
     */
    public void getPenDotType() {
        bIsReqAllStatus = false;
        command.ReqPenDotType();
    }

    /**
     * Get pen row data type from pen
     */
    private void getPenRowDataType() {
        bIsReqAllStatus = false;
        command.ReqPenDataType();
    }

    /**
     * Get pen enable led status from pen
     */
    public void getPenEnableLED() {
        bIsReqAllStatus = false;
        command.ReqPenEnableLED();
    }

    /**
     * Get offline list from pen
     */
    public void getPenOfflineDataList() {
        BLELogUtil.d(TAG, "Check Pen Offline data Count...");
        bIsReqAllStatus = false;
        command.ReqPenOffLineDataList();
    }


    /**
     * Get breakpointOfflineDataList from pen
     */
    public void getPenBreakPointOfflineDataList() {
        BLELogUtil.d(TAG, "Check Pen BreakPoint Offline data Count...");
        bIsReqAllStatus = false;
        command.ReqPenBreakPointOfflineDataList();
    }


    /**
     * Get pen Pressure from pen
     */
    public void getPenPressure() {
        BLELogUtil.d(TAG, "Check Pen Offline data Count...");
        bIsReqAllStatus = false;
        command.ReqPenPressure();
    }

    public void getPenAllStatus() {
        bIsReqAllStatus = true;
        BLELogUtil.d(TAG, "Strat Get Pen Status...");
        // Four 130-series models are flagged in PenUtils before the combined status request is
        // sent.
        if (PenUtils.mPenType == Constants.PEN_130_T41A || PenUtils.mPenType == Constants.PEN_130_T31A || PenUtils.mPenType == Constants.PEN_130_T41 || PenUtils.mPenType == Constants.PEN_130_T31) {
            PenUtils.is130GetPenAllStatus = true;
        }
        command.getPenAllStatus();
    }

    /**
     * Set pen name to pen
     */
    public void setPenName(String name) {
        bIsReqAllStatus = false;
        command.WritePenName(name);
    }

    /**
     * Set pen mac address to pen
     */
    public void setPenMac(byte[] addressMac) {
        bIsReqAllStatus = false;
        command.WritePenMac(addressMac);
    }

    /**
     * adjust pen rtc
     */
    public void setPenRtc(long rtc_time) {
        bIsReqAllStatus = false;
        command.WritePenTime(rtc_time);
    }

    /**
     * Set pen Auto power on mode to pen
     */
    public void setPenAutoPowerOnMode(Boolean bIsOpen) {
        command.WritePenAutoOnMode(bIsOpen);
    }

    /**
     * Set pen Beep mode to pen
     */
    public void setPenBeepMode(Boolean bIsOpen) {
        command.WritePenBeep(bIsOpen);
    }

    /**
     * @param timeGap       蜂鸣器蜂鸣间隔
     * @param penBuzzesTime 蜂鸣器多久后停止蜂鸣
     */
    public void setPenBuzzerBuzzes(String timeGap, String penBuzzesTime) {
        command.WritePenBuzzerBuzzes(timeGap, penBuzzesTime);
    }

    /**
     * Set pen auto shutdown time to pen
     */
    public void setPenAutoShutDownTime(short minute) {
        command.WritePenAutoOffTime(minute);
    }

    /**
     * Set pen reset to factory Status
     */
    public void setPenFactoryReset() {
        command.WritePenFactoryRst();
        // For the T101A, the offline data is also deleted 200 ms after the reset command, on the
        // handler thread.
        if (PenUtils.mPenType == Constants.PEN_T101A) {
            mDelayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RemoveOfflineData();
                }
            }, 200);
        }
    }

    /**
     * Set pen sensitivity to pen
     */
    public void setPenSensitivity(short level) {
        command.WritePenSensitivity(level);
    }

    /**
     * Set pen led status to pen
     */
    public void setPenLedConfig(int ledConfig) {
        command.WritePenLED(ledConfig);
    }


    public void setDeviceListener(TQLDeviceListener deviceListener) {
        this.deviceListener = deviceListener;
    }

    /**
     * Set pen Customer ID to pen
     */
    private void setPenCustomerId(int ID1, int ID2) {
        command.WriteCustomerID(ID1, ID2);
    }

    /**
     * Set pen dotType to pen
     */
    private void setPenDotType(byte val) {
        command.WritePenDotType(val);
    }

    /**
     * Set Pen Enable led status to pen
     */
    public void setPenEnableLED(Boolean bIsOpen) {
        command.WritePenEnableLED(bIsOpen);
    }

    /**
     * Set Pen sensitiveness and beep to pen
     */
    private void setPenPointPara() {
        command.WritePenPointPara();
    }

    /**
     * Set pen ota model
     */
    public void setOTAModel() {
        command.WritePenOTA();
    }

    /**
     * SetPenConfirmRecOfflineData
     */
    private void setPenConfirmRecOfflineData(boolean bIsSuccess) {
        command.WritePenOffLineConfirm(bIsSuccess);
    }

    /**
     * Start or Stop upload offline data
     *
     * @param SS start or stop flag
     */
    public void ReqOfflineDataTransfer(boolean SS) {
        BLELogUtil.d(TAG, "Start/Stop transfer:" + SS);
        command.WritePenOffLineTransfer(SS);
    }

    /**
     * 发送mcu数据
     */
    public void ReqOfflineDataMcu(byte[] mcuByte) {
        command.sendMcuData(mcuByte);
    }

    /**
     * RemoveOfflineData
     */
    public void RemoveOfflineData() {
        BLELogUtil.d(TAG, "UpLoad Offline data Success...");
        command.WriteDeleteOfflineData();
    }

    /**
     * Pause or Continue upload offline data
     *
     * @param SS pause or continue flag
     */
    public void PauseOrContinueOfflineData(boolean SS) {
        BLELogUtil.d(TAG, "Pause/Continue transfer:" + SS);
        command.WriteOfflineDataPauseOrContinue(SS);
    }

    /**
     * 请求无效码
     */
    public void reqInvalidCode(boolean is415Pen) {
        BLELogUtil.d(TAG, "reqInvalidCode :" + is415Pen);
        command.reqInvalidCode(is415Pen);
    }

    /**
     * 设置镜头偏移开关
     */
    public void setLensOffsetSwitch(boolean lensOffset) {
        BLELogUtil.d(TAG, "setLensOffsetSwitch :" + lensOffset);
        command.setLensOffsetSwitch(lensOffset);
    }

    /**
     * 设置无效码
     */
    public void setInvalidCode(String time) {
        BLELogUtil.d(TAG, "setInvalidCode :" + time);
        command.setInvalidCode(time);
    }

    /**
     * write Descriptor
     *
     * @param uuidDescriptorService        uuidDescriptorService
     * @param uuidDescriptorCharacteristic uuidDescriptorCharacteristic
     * @param uuidDescriptor               uuidDescriptor
     */
    public void writeDescriptor(String mac, String uuidDescriptorService, String uuidDescriptorCharacteristic, String uuidDescriptor) {
        // The callback must already be pooled by connect or connectDevices; without it, nothing is
        // written and no retry starts.
        BLEGattCallback bleGattCallback = bleBluetoothGattPool.getBluetoothGattCallback(mac);
        if (bleGattCallback == null) {
            BLELogUtil.d(TAG, "writeDescriptor error --> BLEGattCallback null");
            return;
        }
        bleGattCallback.setOnBLEWriteDescriptorListener(this);
        BLELogUtil.d(TAG, "writeDescriptor BluetoothGatt --> " + bleBluetoothGattPool.getBluetoothGatt(mac));
        boolean status = new BLEWriteDescriptor().
                writeDescriptor(
                        bleBluetoothGattPool.getBluetoothGatt(mac),
                        uuidDescriptorService,
                        uuidDescriptorCharacteristic,
                        uuidDescriptor
                );
        // A failed descriptor write closes the link and rescans for the same pen while
        // serviceCount is 0 to 3, which allows four attempts. After that the connection is
        // reported as lost and state is reset; a success resets the count.
        if (!status) {
            close(mac);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (serviceCount <= 3) {
                BLELogUtil.i("writeDescriptor error serviceCount=" + serviceCount);
                reConnect(mac);
                serviceCount++;
            } else {
                pensignal.onDisconnected();
                if (deviceListener != null) {
                    deviceListener.onDisconnected();
                }
                curMac = null;
                queue.clear();
                queueCommand.clear();
                gProgressNum = 0;
                serviceCount = 0;
                // The failure is also routed through the descriptor-failure listener method, which
                // here only logs it.
                onWriteDescriptorFailure(new BLEException("写特征失败"));
            }
        } else {
            serviceCount = 0;
        }
    }

    /**
     * write Data to Bluetooth Device
     *
     * @param mac                        mac of gatt
     * @param uuidWriteService           uuidWriteService
     * @param uuidWriteCharacteristics   uuidWriteCharacteristics
     * @param data                       data to write
     */
    public void writeData(String mac, String uuidWriteService, String uuidWriteCharacteristics, byte[] data) {
        QueueCmd writeCmd = new QueueCmd();
        writeCmd.mac = mac;
        writeCmd.uuidWriteService = uuidWriteService;
        writeCmd.uuidWriteCharacteristics = uuidWriteCharacteristics;
        writeCmd.data = data;
        // With a write in flight, the new command only waits in line; the result callback of the
        // write ahead of it sends it.
        if (!queueCommand.isEmpty()) {//非首次添加命令
            queueCommand.add(writeCmd);
        } else {
            // An empty queue means no write is in flight, so this command is sent at once.
            BLEGattCallback bleGattCallback = bleBluetoothGattPool.getBluetoothGattCallback(mac);
            BLELogUtil.i(TAG, "writeData ...");
            if (bleWriteData == null) {
                bleWriteData = new BLEWriteData(this);
            }
            bleWriteData.setOnBLEWriteDataListener(this);
            // This placeholder keeps the queue non-empty until the write result arrives, so it is
            // queued before the write, whose result may come back on another thread at once. The
            // drain loops in the write callbacks poll entries with null data away instead of
            // sending them.
            queueCommand.add(new QueueCmd(mac, uuidWriteService, uuidWriteCharacteristics, null));
            bleWriteData.writeData(bleBluetoothGattPool.getBluetoothGatt(mac),
                    bleGattCallback,
                    uuidWriteService,
                    uuidWriteCharacteristics,
                    data
            );
            BLELogUtil.i(TAG, "writeData: queueCommand size=" + queueCommand.size());
        }
    }

    /**
     * set stroke notify
     */
    private void setStrokeNotify(String mac) {
        BLELogUtil.d(TAG, "setStrokeNotify ...");
        // Second of the three descriptor writes, run after the command notify descriptor succeeds.
        writeDescriptor(mac, Constants.STR_STROKE_SERVICE_UUID, Constants.STR_STROKE_NOTIFY_CHAR_UUID, Constants.STR_DESCRIPTOR_CCCD);
    }

    /**
     * set command notify
     */
    private void setCommandNotify(String mac) {
        BLELogUtil.d(TAG, "setCommandNotify ...");
        // First of the three descriptor writes, started from onServicesDiscovered.
        writeDescriptor(mac, Constants.STR_COMMAND_SERVICE_UUID, Constants.STR_COMMAND_NOTIFY_CHAR_UUID, Constants.STR_DESCRIPTOR_CCCD);
    }

    /**
     * set offline notify
     */
    private void setOfflineNotify(String mac) {
        BLELogUtil.d(TAG, "setOfflineNotify ...");
        // Last of the three descriptor writes; its success marks the BLE connection as complete.
        writeDescriptor(mac, Constants.STR_OFFLINE_SERVICE_UUID, Constants.STR_OFFLINE_NOTIFY_CHAR_UUID, Constants.STR_DESCRIPTOR_CCCD);
    }

    /**
     * ReadTestData : test
     *
     * @param path
     */
    public synchronized void readTestData(final String path) {
        // Replays a text file of hex dumps through the offline dot path, one line at a time,
        // without a pen.
        if (path == null || path.equals("")) {
            return;
        }
        // Log saving is switched off while the file is read and restored afterwards, also when
        // reading fails.
        IsSaveLogChand = false;
        if (IsSaveLog) {
            IsSaveLog = false;
            IsSaveLogChand = true;
        }
        try {
            List<String> list = BLEFileUtil.readFileToList(path);
            if (IsSaveLogChand) {
                IsSaveLog = true;
            }
            if (list != null && list.size() > 0) {
                int length = list.size();
                for (int i = 0; i < length; i++) {
                    // Blank lines are skipped.
                    if (list.get(i) != null && !list.get(i).trim().equals("")) {
                        splitReadTestData(list.get(i));
                    }
                }
            }
        } catch (IOException e) {
            if (IsSaveLogChand) {
                IsSaveLog = true;
            }
            BLELogUtil.e("解析文件异常", "解析文件出现异常 e = " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * SplitReadTestData : test
     *
     * @param data
     */
    private void splitReadTestData(String data) {
        // Each line holds space-separated hex bytes; the token "E1" parses to 225 and is stored as
        // the byte -31. A token that is not hex throws NumberFormatException, which readTestData
        // does not catch.
        String[] lpData = data.split(" ");
        int length = lpData.length;
        byte[] tmpData = new byte[length];
        for (int i = 0; i < length; i++) {
            tmpData[i] = (byte) Integer.parseInt(lpData[i], 16);
        }
        // Lines whose byte count is not a multiple of 10 are dropped after parsing. Each 10-byte
        // record goes through sendData as offline, so replayed dots are not logged.
        if (length % 10 == 0) {
            for (int i = 0; i < (length / 10); i++) {
                byte[] tmp = new byte[10];
                System.arraycopy(tmpData, i * 10, tmp, 0, 10);
                try {
                    sendData(tmp, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * @param onBLEDataListener
     */
    public void setOnBLEDataListener(OnBLEDataListener onBLEDataListener) {
        this.onBLEDataListener = onBLEDataListener;
    }

    /**
     * Consumer loop for the inbound queue, run forever on dataThread. Stroke data goes to the
     * online dot path, command notifications to notify and offline data to the offline and upgrade
     * path. The optional raw-data listener sees stroke and offline bytes before they are parsed,
     * and any exception is printed while the loop keeps going.
     */
    private Runnable dataRunnable = new Runnable() {
        @Override
        public void run() {
            while (true) {
                try {
                    if (!queue.isEmpty()) {
                        QueueData queueData = queue.poll();
                        if (queueData != null) {
                            synchronized (queueData) {
                                UUID uuid = queueData.uuid;
                                byte[] data = queueData.data;
                                if (uuid.equals(Constants.STROKE_NOTIFY_CHAR_UUID)) {
                                    if (onBLEDataListener != null) {
                                        onBLEDataListener.onBLEDataSuccess(data, true);
                                    }
                                    splitOnlineData(data);
                                } else if (uuid.equals(Constants.COMMAND_NOTIFY_CHAR_UUID)) {
                                    notify.penNotifyCommand(data);
                                } else if (uuid.equals(Constants.OFFLINE_NOTIFY_CHAR_UUID)) {
                                    if (onBLEDataListener != null) {
                                        onBLEDataListener.onBLEDataSuccess(data, false);
                                    }
                                    splitOfflineData(data);
                                }
                            }
                        }
                    } else {
                        // When idle it sleeps 10 ms, except during an MCU upgrade, where it polls
                        // without pause so upgrade replies are handled as soon as they arrive.
                        if (!PenUtils.isMcuUpgrade) {
                            Thread.sleep(10);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Set BtLog Status
     *
     * @param status true or false
     */
    public void setLogStatus(boolean status) {
        // Affects only records passing through saveLog from now on.
        this.IsSaveLog = status;
    }

    /**
     * Get BtLog Status
     *
     * @return true or false
     */
    public boolean getLogStatus() {
        return IsSaveLog;
    }

    public boolean getIsSplitFiltration() {
        return IsSplitFiltration;
    }

    public boolean getIsNdkSplitFiltration() {
        return IsNdkSplitFiltration;
    }

    public void setNdkSplitFiltration(boolean ndkSplitFiltration) {
        // 暂不生效，建议使用：setIsSplitFiltration(true);
    }

    /**
     * splitData reads this on every dot, so the change of splitter applies from the next dot.
     */
    public void setIsSplitFiltration(boolean isSplitFiltration) {
        this.IsSplitFiltration = isSplitFiltration;
    }

    public void setCodeValue(boolean value) {
        // Stored in Constants, so the setting is global rather than held by this agent.
        Constants.isLargeXdistPerunit = value;
    }

    /**
     * @param type 写入速度类型
     */
    public void setWriteSpeed(int type) {
        // The speed type is also stored globally in Constants, not in the agent.
        Constants.isTurtleSpeedWrite = type;
    }

    public boolean getCodeValue() {
        return Constants.isLargeXdistPerunit;
    }

    public boolean isOpenOriginal() {
        return IsOpenOriginal;
    }

    public void setOpenOriginal(boolean isOpenOriginal) {
        this.IsOpenOriginal = isOpenOriginal;
    }

    public void setEnableBluetooth() {
        // Turns Bluetooth on directly through the default adapter, without the user prompt that
        // enableBluetooth shows.
        BluetoothAdapter.getDefaultAdapter().enable();
    }

    public void setDisableBluetooth() {
        BluetoothAdapter.getDefaultAdapter().disable();
    }

    /**
     * @return pensignal
     */
    public TQLPenSignal getTQLPenSignal() {
        return pensignal;
    }

    /**
     * @return curMac
     */
    public String getCurMac() {
        return curMac;
    }

    /**
     * @return CONNECTED_DEVICE_TYPE
     */
    public int getConnectedDeviceType() {
        return this.CONNECTED_DEVICE_TYPE;
    }

    /**
     * @return command
     */
    public PenCommand getCommand() {
        return command;
    }

    /**
     * @return notify
     */
    public PenCommandNotify getNotify() {
        return notify;
    }

    /**
     * @return penData
     */
    public PenData getPenData() {
        return penData;
    }

    /**
     * @return timeOut
     */
    public TimeOut getTimeOut() {
        return timeOut;
    }

    /**
     * Sets the denominator for offline progress; 0 turns progress reporting off.
     */
    public void setOfflineNum(int offlineNum) {
        gOfflineNum = offlineNum;
    }

    /**
     * @return gOfflineNum ;
     */
    public int getOfflineNum() {
        return gOfflineNum;
    }

    /**
     * Lets the caller reset or preset the running offline dot count used for progress.
     */
    public void setProgressNum(int progressNum) {
        gProgressNum = progressNum;
    }

    /**
     * @return gProgressNum ;
     */
    public int getProgressNum() {
        return gProgressNum;
    }

    /**
     * @param logPath
     */
    public void setFilePath(String logPath) {
        // Has effect only when the log writer thread exists.
        if (null != writeLogThread) {
            writeLogThread.setFilePath(logPath);
        }
    }

    @Deprecated
    private void setXYDataFormat(int dataFormat) {
        BLELogUtil.d(TAG, "------setXYDataFormat-----");
        gXYDataFormat = dataFormat;
    }

    /**
     * One inbound notification: the UUID of its source characteristic and its bytes.
     */
    private class QueueData {
        public UUID uuid;
        public byte[] data;
    }

    /**
     * One outbound write; the write chain treats an entry with null data as a placeholder and
     * discards it instead of sending it.
     */
    private class QueueCmd {
        public String mac;
        public String uuidWriteService;
        public String uuidWriteCharacteristics;
        public byte[] data;

        public QueueCmd() {
        }

        public QueueCmd(String mac, String uuidWriteService, String uuidWriteCharacteristics, byte[] data) {
        }
    }
}
