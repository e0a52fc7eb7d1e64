/*
 * Collects timestamped log lines in memory and writes them to a text file on request. `addLog`
 * queues each append on a one-thread executor, so the appends run one at a time in the order they
 * were submitted. `exportLog` picks a time-based file name and then writes the buffer on a new
 * thread, reporting start, end or error through the listener. Writing needs `BLEFileUtil.mContext`
 * set and write-external-storage permission granted. Callers share one instance obtained from
 * `getInstance`.
 */
package com.midera.tqlpencomm.util;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.midera.tqlpencomm.listener.ExportLogListener;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SaveBTLogUtils {
    /**
     * Target folder under the external storage root; `writeLogDataToFile` appends the current
     * `fileName` to it.
     */
    private final static String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TQL/BtLog/";

    private String fileNameCache;

    /**
     * Replaced by every `exportLog` call before its writing thread starts, then read by
     * `writeLogDataToFile`.
     */
    private String fileName;

    private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Gives names of the form `BtLog` plus eight date digits, a dash, six time digits and `.txt`.
     */
    private static SimpleDateFormat nameFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");
    private static SaveBTLogUtils saveBTLogUtils;

    private static String TAG = "SaveBTLogUtils";
    private StringBuffer mStringBuffer = new StringBuffer();

    private SaveBTLogUtils() {

    }

    public static SaveBTLogUtils getInstance() {
        if (saveBTLogUtils == null) {
            synchronized (TAG) {
                // The second null check inside the lock makes two threads that both saw null
                // create only one instance.
                if (saveBTLogUtils == null) {
                    saveBTLogUtils = new SaveBTLogUtils();
                }
            }
        }

        return saveBTLogUtils;
    }

    /**
     * A single worker means appends never run at the same time and keep their submission order.
     */
    public ExecutorService executors = Executors.newFixedThreadPool(1);

    /**
     * 添加要保存的日志
     *
     * @param log
     */
    public void addLog(final String log) {
        executors.execute(new Runnable() {
            @Override
            public void run() {
                // The timestamp is taken when the task runs, not when `addLog` was called, and
                // each line ends in CRLF.
                mStringBuffer.append(format.format(new Date(System.currentTimeMillis())) + " : " + log + "\r\n");
            }
        });
    }

    private ExportLogListener mExportLogListener;

    private Thread thread;

    public void exportLog(ExportLogListener exportLogListener) {
        mExportLogListener = exportLogListener;

        // Appends still waiting in the executor don't count here, so an export right after
        // `addLog` may find the buffer empty.
        if (mStringBuffer == null || mStringBuffer.length() <= 0) {
            if (mExportLogListener != null) {
                mExportLogListener.exportLogError("没有日志");
            }

            return;
        }

        if (BLEFileUtil.mContext != null && fileNameCache == null) {
            fileNameCache = BLEFileUtil.mContext.getExternalFilesDir("journal").getAbsolutePath() + "/Log/";
        }

        fileName = "BtLog" + nameFormat.format(new Date(System.currentTimeMillis())) + ".txt";

        if (mStringBuffer.length() != 0) {
            // The listener callbacks run on this new thread, not on the thread that called
            // `exportLog`.
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (mExportLogListener != null) {
                        mExportLogListener.exportLogStart();
                    }
                    // Only what was written is taken from the buffer, so logs added meanwhile stay.
                    // On failure the logs stay and the error callback fires.
                    String logs = mStringBuffer.toString();
                    if (writeLogDataToFile(logs)) {
                        // If 500 characters were captured and 60 were appended during the write,
                        // the 60 remain for the next export.
                        mStringBuffer.delete(0, logs.length());
                        if (mExportLogListener != null) {
                            mExportLogListener.exportLogEnd();
                        }
                    } else if (mExportLogListener != null) {
                        mExportLogListener.exportLogError("写入日志失败");
                    }
                }
            });
            thread.start();
        } else {
            if (mExportLogListener != null) {
                mExportLogListener.exportLogError("没有日志");
            }
        }
    }

    /**
     * 将日志信息存储在文件中
     *
     * @param pLogData
     * @return
     */
    private boolean writeLogDataToFile(String pLogData) {
        // Without a context this returns false, so the caller reports a write failure and keeps
        // the logs.
        if (BLEFileUtil.mContext == null) {
            return false;
        }

        boolean vFlag = false;

        PackageManager pkgManager = BLEFileUtil.mContext.getPackageManager();
        // Checks the permission for this app's own package; if it is denied, the method returns
        // false before any file access.
        boolean result = PackageManager.PERMISSION_GRANTED == pkgManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, BLEFileUtil.mContext.getPackageName());

        if (result) {
            try {
                // An `IOException` from `writeFile` leaves `vFlag` false, so the export reports
                // failure.
                vFlag = BLEFileUtil.writeFile(path + fileName, pLogData, true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            return false;
        }

        return vFlag;
    }
}
