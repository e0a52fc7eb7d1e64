/*
 * Packs a pen's status values, namely name, MAC, firmware and MCU versions, clock, battery,
 * memory, power-on and beep flags, auto-off time, sensitivity, two pressure values, type codes and
 * LED settings, into public fields with no accessors. It implements Serializable, so an instance
 * can go through Java object serialization.
 */
package com.midera.tqlpencomm;

import java.io.Serializable;

/**
 * Pen状态参数封装
 */
public class PenStatus implements Serializable {
    public String mPenName;
    public String mPenMac;
    public String mBtFirmware;
    public long mPenTime;
    public int mPenBattery;
    public int mPenMemory;
    /**
     * Explicitly false, which is also Java's default for a boolean field; the String fields stay
     * null until assigned.
     */
    public boolean  mPenPowerOnMode = false;
    public boolean  mPenBeep = false;
    public int mPenAutoOffTime;
    public String mPenMcuVersion;
    public String mPenCustomer;
    public int mPenSensitivity;
    public int mPenTwentyPressure;
    public int mPenThirdPressure;
    public String mPenType;
    public int mPenDotType;
    public int mPenDataType;
    public boolean mPenEnableLed = false;
    public int mPenLedConfig;

    @Override
    public String toString() {
        // mPenType is printed without the single quotes used for the other String fields.
        return "PenStatus{" +
                "mPenName='" + mPenName + '\'' +
                ", mPenMac='" + mPenMac + '\'' +
                ", mBtFirmware='" + mBtFirmware + '\'' +
                ", mPenTime=" + mPenTime +
                ", mPenBattery=" + mPenBattery +
                ", mPenMemory=" + mPenMemory +
                ", mPenPowerOnMode=" + mPenPowerOnMode +
                ", mPenBeep=" + mPenBeep +
                ", mPenAutoOffTime=" + mPenAutoOffTime +
                ", mPenMcuVersion='" + mPenMcuVersion + '\'' +
                ", mPenCustomer='" + mPenCustomer + '\'' +
                ", mPenSensitivity=" + mPenSensitivity +
                ", mPenTwentyPressure=" + mPenTwentyPressure +
                ", mPenThirdPressure=" + mPenThirdPressure +
                ", mPenType=" + mPenType +
                ", mPenDotType=" + mPenDotType +
                ", mPenDataType=" + mPenDataType +
                ", mPenEnableLed=" + mPenEnableLed +
                ", mPenLedConfig=" + mPenLedConfig +
                '}';
    }
}
