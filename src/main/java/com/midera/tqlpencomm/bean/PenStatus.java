/*
 * Holds the last known state of a pen (name, address, firmware and MCU versions, battery, memory,
 * timing and option flags) as public mutable fields in one process-wide instance. GetInstance
 * creates that instance lazily with double-checked locking. The volatile field makes the
 * constructed object visible to other threads, and the second null check inside the lock stops two
 * threads that both saw null from each creating an instance. setInitializing puts most fields back
 * to sentinel values.
 */
package com.midera.tqlpencomm.bean;

import java.io.Serializable;

public class PenStatus implements Serializable {
    private static final String TAG = "PenStatus";

    private PenStatus() {

    }

    static volatile PenStatus status;

    public static PenStatus GetInstance() {
        if (status == null) {
            // Locks on the TAG string constant, which is one shared interned object, rather than
            // on the class.
            synchronized (PenStatus.TAG) {
                if (status == null) {
                    status = new PenStatus();
                }
            }
        }
        return status;
    }

    public String mPenName;

    public String mPenMac;
    // Pen's Blue_Tooth Information
    public String mBtFirmware;

    public long mPenTime; // MilliSecond from 2010-1-1 00:00:00 to now

    /**
     * Starts at -1, the same sentinel value that setInitializing restores.
     */
    public int mPenBattery = -1;

    public int mPenMemory;

    public boolean mPenPowerOnMode = false;

    public boolean mPenBeep = false;

    public int mPenAutoOffTime = -1;

    public String mPenMcuVersion;

    public String mCurrentPenMcuVersion;

    public String mTail;

    public String mPenCustomer;

    public int mPenSensitivity = -1;

    public int mPenTwentyPressure;

    public int mPenThirdPressure;

    public String mPenType;

    public int mPenDotType;

    public boolean isOpenDeviation;

    public int mPenDataType;

    public boolean mPenEnableLed = false;

    public int mPenLedConfig;

    public int mUsbStatus = -1; // usb connect success or not

    public int mPenFlash;

    public String mPenBoot = "";

    @Override
    public String toString() {
        return "PenStatus{" + "mPenName='" + mPenName + '\'' + ", mPenMac='" + mPenMac + '\'' + ", mBtFirmware='" + mBtFirmware + '\'' + ", mPenTime="
                + mPenTime + ", mPenBattery=" + mPenBattery + ", mPenMemory=" + mPenMemory + ", mPenPowerOnMode=" + mPenPowerOnMode + ", mPenBeep="
                + mPenBeep + ", mPenAutoOffTime=" + mPenAutoOffTime + ", mPenMcuVersion='" + mPenMcuVersion + '\'' + ", mPenCustomer='" + mPenCustomer
                + '\'' + ", mPenSensitivity=" + mPenSensitivity + ", mPenTwentyPressure=" + mPenTwentyPressure + ", mPenThirdPressure="
                + mPenThirdPressure + ", mPenType='" + mPenType + '\'' + ", mPenDotType=" + mPenDotType + ", isOpenDeviation=" + isOpenDeviation
                + ", mPenDataType=" + mPenDataType + ", mPenEnableLed=" + mPenEnableLed + ", mPenLedConfig=" + mPenLedConfig + ", mUsbStatus="
                + mUsbStatus + '}';
    }

    /**
     * Resets fields to -1, empty strings or false. mUsbStatus, mPenLedConfig and mTail keep their
     * values. mPenMemory and the two pressure fields become -1 here although they start at 0.
     */
    public void setInitializing() {
        this.mPenName = "";

        this.mPenMac = "";

        this.mBtFirmware = "";

        this.mPenTime = -1; // MilliSecond from 2010-1-1 00:00:00 to now

        this.mPenBattery = -1;

        this.mPenMemory = -1;

        this.mPenPowerOnMode = false;

        this.mPenBeep = false;

        this.mPenAutoOffTime = -1;

        this.mPenMcuVersion = "";

        this.mCurrentPenMcuVersion = "";

        this.mPenCustomer = "";

        this.mPenSensitivity = -1;

        this.mPenTwentyPressure = -1;

        this.mPenThirdPressure = -1;

        this.mPenType = "";

        this.mPenDotType = -1;

        this.mPenDataType = -1;

        this.mPenEnableLed = false;

        this.isOpenDeviation = false;

        this.mPenFlash = -1;

        this.mPenBoot = "";
    }
}
