/*
 * Logs raw pen packets to text files on a background thread. addData, callable from any thread,
 * queues each packet with its online/offline flag; run polls the queue once a second, appends each
 * packet as a hex line to a buffer, and writes the buffer to a per-pen, per-day file when the
 * queue runs dry, the online flag changes or the buffer passes 10000 characters. Writing needs
 * BLEFileUtil.mContext and the WRITE_EXTERNAL_STORAGE permission; the loop stops on interrupt or
 * after setThreadLive(false).
 */
package com.midera.tqlpencomm.pen;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.midera.tqlpencomm.bean.PenStatus;
import com.midera.tqlpencomm.util.BLEByteUtil;
import com.midera.tqlpencomm.util.BLEFileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ConcurrentLinkedQueue;

public class WriteLogThread extends Thread {
    /**
     * Static, so setFilePath on any instance changes it for all; it is joined directly to the file
     * name, so it must end with a separator.
     */
    private static String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TQL/";
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private String fileNameCache;
    // 待写入日志的数据队列
    private ConcurrentLinkedQueue tempQueue = new ConcurrentLinkedQueue();

    /**
     * Volatile so that setThreadLive called from another thread is seen by the run loop.
     */
    private volatile boolean isThreadLive = true;

    public boolean isThreadLive() {
        return isThreadLive;
    }

    public void setThreadLive(boolean threadLive) {
        isThreadLive = threadLive;
    }

    public void addData(byte[] data, boolean isOnLine) {
        if (data != null && data.length > 0) {
            // Packets whose first byte is 0xE1 are not logged; null or empty data is still queued.
            if (data[0] == (byte) 0xE1) {
                return;
            }
        }

        DataLog dataLog = new DataLog(data, isOnLine);
        tempQueue.add(dataLog);
    }

    public void setFilePath(String path) {
        WriteLogThread.path = path;
    }

    static class DataLog {

        public DataLog(byte[] data, boolean isOnline) {
            this.data = data;
            this.isOnline = isOnline;
        }

        // 原始数据及是否为在线数据
        public byte[] data;
        public boolean isOnline;
    }

    /**
     * Touched only by the run thread; after a failed write it keeps the unwritten lines, so they
     * go out with the next flush.
     */
    StringBuffer sb = new StringBuffer();

    @Override
    public void run() {
        try {
            while (!Thread.currentThread().isInterrupted() && isThreadLive) {
                while (!tempQueue.isEmpty()) {
                    DataLog dataLog = (DataLog) tempQueue.poll();
                    sb.append(BLEByteUtil.bytesToHexString(dataLog.data) + "\r\n");
                    // 队列已取空、下一条换了在线/离线或缓存超过10000字符时写入文件
                    if (tempQueue.isEmpty() || ((DataLog) tempQueue.peek()).isOnline != dataLog.isOnline
                            || sb.length() > 10000) {
                        if (writeLogDataToFile(sb.toString(), dataLog.isOnline)) {
                            sb = new StringBuffer();
                            if (BLEFileUtil.mContext != null) {
                                // fileName is the field set by the successful write just above;
                                // the broadcast asks the media scanner to index that file.
                                BLEFileUtil.mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.fromFile(new File(path + fileName))));
                            }
                        }
                    }

                }
                // An interrupt during this sleep lands in the catch and ends the thread.
                Thread.sleep(1000);
            }
            sleep(10000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private String fileName;

    private boolean writeLogDataToFile(String dataText, boolean isOnLine) {
        if (BLEFileUtil.mContext != null && fileNameCache == null) {
            fileNameCache = BLEFileUtil.mContext.getExternalFilesDir("journal").getAbsolutePath()
                    + "/TQL/";
        }

        if (BLEFileUtil.mContext == null) {
            return false;
        }
        PackageManager pm = BLEFileUtil.mContext.getPackageManager();
        boolean permission = (PackageManager.PERMISSION_GRANTED == pm
                .checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        BLEFileUtil.mContext.getPackageName()));
        if (permission) {
            /*
             * 下面是对笔MAC处理
             * 去掉:并取后4位字符并转大写 aa:bb:cc ----> aabbcc ----> BBCC
             */
            String penMac = "null";
            // Example: aa:bb:cc:dd:ee:ff becomes EEFF.
            if (!TextUtils.isEmpty(PenStatus.GetInstance().mPenMac)) {
                penMac = PenStatus.GetInstance().mPenMac.replace(":", "");
                penMac = penMac.substring(penMac.length() - 4, penMac.length()).toUpperCase();
            }
            // substring(0, 10) keeps the yyyy-MM-dd part, so each pen gets one online and one
            // offline file per day.
            fileName = penMac + format.format(new Date(System.currentTimeMillis())).substring(0,10);
            if (isOnLine) {
                fileName += "dataOnline.txt";
            } else {
                fileName += "dataOffline.txt";
            }
            try {
                return BLEFileUtil.writeFile(path + fileName, dataText, true);
            } catch (Exception e) {
                // 写入失败时删除已存在的文件
                File file = new File(path + fileName);
                if (file.exists()) {
                    if (file.isFile()) {
                        file.delete();
                    }
                }
                return false;
            }
        } else {
            return false;
        }
    }

}
