/*
 * Contract for the commands an app sends to a pen over BLE. Req methods ask the pen for a setting,
 * a status or its offline data list, and Write methods change a setting or drive the offline
 * transfer. Every method returns void, so any reply from the pen has to come back through some
 * other channel rather than from the call itself.
 */
package com.midera.tqlpencomm.listener;

public interface BLEPenCmdInterface {
    void ReqPenName();
    void ReqPenFirmware();
    void ReqMCUPenFirmware();
    void ReqPenMac();
    void ReqPenBattery();
    void ReqPenTime();
    void ReqPenAutoOffTime();
    void ReqPenUsedMem();
    void ReqPenAutoOnMode();
    void ReqPenBeep();
    void ReqPenSensitivity();
    void ReqPenLED();
    void ReqCustomerID();
    void ReqPenType();
    void ReqPenDotType();
    void ReqPenDataType();
    void ReqPenEnableLED();
    void ReqPenOffLineDataList();
    void ReqPenBreakPointOfflineDataList();
    void ReqPenPressure();
    void WritePenName(String penName);
    void WritePenMac(byte[] val);
    void WritePenTime(long rtc_time);
    void WritePenAutoOnMode(boolean isAutoOn);
    void WritePenBeep(boolean isBeep);
    /**
     * The gap and the count are passed as strings, not numbers, so callers format them.
     */
    void WritePenBuzzerBuzzes(String timeGap, String penBuzzesTime);
    /**
     * The auto-off time is passed as a short, not an int.
     */
    void WritePenAutoOffTime(short mins);
    void WritePenFactoryRst();
    void WritePenSensitivity(short mode);
    /**
     * The LED is set with a plain int cmd, unlike the boolean WritePenEnableLED below.
     */
    void WritePenLED(int cmd);
    void WriteCustomerID(int id_nH, int id_nL);
    void WritePenDotType(byte type);
    void WritePenEnableLED(boolean on);
    void WritePenPointPara();
    void WritePenOTA();
    void WritePenOffLineConfirm(boolean on);
    void WritePenOffLineTransfer(boolean on);
    void WriteDeleteOfflineData();
    /**
     * A single flag picks the action, with true meaning pause and false meaning continue.
     */
    void WriteOfflineDataPauseOrContinue(boolean isPauseOffLine);
    void WritePenSaveOfflineData(boolean isSaveOffLine);
    /**
     * One call for the whole status, where the Req methods each ask for one value.
     */
    void getPenAllStatus();
	void ReqPenMcuUpgrade();
    /**
     * The isReceive flag picks the direction of the YModem exchange.
     */
    void ReqPenYModem(boolean isReceive);
    /**
     * The index is passed as a String.
     */
    void reqPenMcuReply(String index);
    void reqInvalidCode(boolean is415Pen);
}
