/*
 * Opens an RFCOMM client connection to one Bluetooth device and streams the bytes it receives to a
 * Handler. The constructor only creates the socket; `run()` connects it and starts a second thread
 * that reads the input stream in chunks. Each chunk goes out as `Message.obj` when a UI handler
 * was given. `write()` needs `run()` to have connected first, because `out` is assigned only after
 * a successful connect. If socket creation throws, the error is only printed and `socket` stays
 * null.
 */
package com.midera.tqlpencomm.spp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;

import com.midera.tqlpencomm.util.BLELogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 功能描述：客户端socket的创建与连接，连接成功后在新线程中读取数据并通过Handler发送
 */
public class ClientThread implements Runnable {

    private static final String TAG = "ClientThread";

    /**
     * Service record UUID the remote device is asked for; both constructors parse this same
     * string.
     */
    private static final String UUID_STR = "00001101-0000-1000-8000-00805F9B34FB";
    //定义一个客户端socket
    BluetoothSocket socket = null;
    //设置一个工作的蓝牙适配器
    BluetoothAdapter bluetoothAdapter;
    //设置一个工作的蓝牙设备
    BluetoothDevice device;
    //定义一个输入流
    InputStream in;
    //定义一个输出流
    OutputStream out;
    //定义一个解析器
    BufferedReader reader;

    //定义一个Handler，方便更新UI
    Handler uiHandler, writeHandler;

    /**
     * 构造函数，传递参数，初始化对象
     *
     * @param bluetoothAdapter
     * @param device
     */
    public ClientThread(BluetoothAdapter bluetoothAdapter
            , BluetoothDevice device) {
        this.bluetoothAdapter = bluetoothAdapter;
        this.device = device;
        try {
            // Only creates the socket, and no connection is attempted until `run()`.
            socket = device.createRfcommSocketToServiceRecord(UUID.fromString(UUID_STR));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Running total of bytes received, added to by the reader thread and used only in its log
     * line.
     */
    int count = 0;

    /**
     * 构造函数，传递参数，初始化对象，但包含Handler
     *
     * @param bluetoothAdapter
     * @param device
     * @param handler
     */
    public ClientThread(BluetoothAdapter bluetoothAdapter
            , BluetoothDevice device, Handler handler) {
        this.bluetoothAdapter = bluetoothAdapter;
        this.device = device;
        // The only place `uiHandler` is set, so with the two-argument constructor received chunks
        // are read but never delivered.
        this.uiHandler = handler;
        try {
            socket = device.createRfcommSocketToServiceRecord(UUID.fromString(UUID_STR));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        //连接服务端，成功后在子线程中读取数据
        BLELogUtil.i(TAG, "----------------- do client thread run()");
        // Discovery is cancelled on the default adapter, not on the stored `bluetoothAdapter`,
        // before the blocking `connect()`.
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        try {
            // Blocks until connected or throws `IOException`, which skips the streams and the
            // reader and closes the socket below.
            socket.connect();
            BLELogUtil.i(TAG, "------socket.isConnected------" + socket.isConnected());
            out = socket.getOutputStream();
            in = socket.getInputStream();
            // Reading runs on its own thread so `run()` returns once the connection is set up,
            // while this thread stays blocked in `in.read`.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    BLELogUtil.i(TAG, "-----------do client read run()");
                    byte[] buffer = new byte[1024];
                    int bytes;
                    try {
                        // The loop ends when `read` returns -1 at end of stream, or through the
                        // catch when it throws, for example once the socket closes.
                        while ((bytes = in.read(buffer)) != -1) {
                            count += bytes;
                            // The copy is needed because `buffer` is reused by the next read; a
                            // 37-byte read posts a 37-element array.
                            byte[] buffer2 = new byte[bytes];
                            System.arraycopy(buffer, 0, buffer2, 0, bytes);
                            // Only `obj` is filled and `what` stays 0, so receivers tell messages
                            // apart by content alone.
                            Message msg = new Message();
                            msg.obj = buffer2;
                            // The two-argument constructor leaves uiHandler null; reading goes on.
                            if (uiHandler != null) {
                                uiHandler.sendMessage(msg);
                            }
                            BLELogUtil.i(TAG, "------------- client read data in while ,send msg len=" + bytes + ",count=" + count);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (IOException e) {
            e.printStackTrace();

            try {
                socket.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

        }
    }


    private String logOriginData(byte[] lpData) {
        String vResult = "";

        int vLength = lpData.length;
        BLELogUtil.e(TAG, "receive data length is " + vLength);
        // Formats only lengths that are multiples of ten: 25 bytes returns "", and an empty array
        // passes the check but loops zero times and also returns "".
        if (vLength % 10 != 0) {
            return vResult;
        }

        byte[] tmp = new byte[10];
        for (int i = 0; i < vLength / 10; i++) {
            System.arraycopy(lpData, i * 10, tmp, 0, 10);

            // `& 0xFF` maps the signed byte to 0–255, so byte -1 gives "ff" and byte 5 gives "5",
            // with no leading zero.
            String s_0 = Integer.toHexString(tmp[0] & 0xFF);
            String s_1 = Integer.toHexString(tmp[1] & 0xFF);
            String s_2 = Integer.toHexString(tmp[2] & 0xFF);
            String s_3 = Integer.toHexString(tmp[3] & 0xFF);
            String s_4 = Integer.toHexString(tmp[4] & 0xFF);
            String s_5 = Integer.toHexString(tmp[5] & 0xFF);
            String s_6 = Integer.toHexString(tmp[6] & 0xFF);
            String s_7 = Integer.toHexString(tmp[7] & 0xFF);
            String s_8 = Integer.toHexString(tmp[8] & 0xFF);
            String s_9 = Integer.toHexString(tmp[9] & 0xFF);

            // Groups are joined by one space, the same separator used inside a group, so 20 bytes
            // give 20 space-separated hex tokens.
            if (i > 0) {
                vResult += " ";
            }
            vResult += s_0 + " " + s_1 + " " + s_2 + " " + s_3 + " " + s_4 + " " + s_5 + " " + s_6 + " " + s_7 + " " + s_8 + " " + s_9;
            // Logs the whole string built so far after each group, not just the newest ten bytes.
            BLELogUtil.e(TAG, "insert table value is " + vResult);
        }

        return vResult;
    }


    /**
     * 功能：写入数据
     *
     * @param msg
     */
    public void write(String msg) {
        try {
            // Encodes as UTF-8; `out` is set only in `run()` after `connect()` succeeds.
            out.write(msg.getBytes("utf-8"));
            BLELogUtil.i(TAG, "---------- write data ok " + msg);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
