/*
 * Callback contract through which the pen layer reports to the app: connection changes, live and
 * offline dots, each step of an offline download, replies to setting reads and writes, and errors
 * as a BLEException. Setting changes answer with a boolean isOK, while reads hand over the value
 * itself.
 */
package com.midera.tqlpencomm.listener;

import com.midera.tqlpencomm.BLEException;
import com.midera.tqlpencomm.bean.Dot;
import com.midera.tqlpencomm.bean.ElementCode;
import com.midera.tqlpencomm.bean.PenStatus;

public interface TQLPenSignal {
    void onConnected();

    void onDisconnected();

    void onConnectFailed();

    /**
     * Dots written live, as opposed to onReceiveOfflineStrokes, which delivers stored data one Dot
     * at a time.
     */
    void onReceiveDot(Dot dot);

    void onReceiveOfflineStrokes(Dot dot);

    /**
     * Reports the offline data held by the pen as one int total, before any download starts.
     */
    void onOfflineDataList(int total);

    void onStartOfflineDownload(boolean isOK);

    void onStopOfflineDownload(boolean isOK);

    void onPenPauseOfflineDataTransferResponse(boolean isOK);

    void onPenContinueOfflineDataTransferResponse(boolean isOK);

    void onFinishedOfflineDownload(boolean isOK);

    /**
     * Download progress is given as a percentage.
     */
    void onReceiveOfflineProgress(int percent);

    void onPenDeleteOfflineDataResponse(boolean isOK);

    void onPenNameSetupResponse(boolean isOK);

    void onReceivePenName(String penName);

    void onReceivePenMac(String penMac);

    void onReceivePenBtFirmware(String result);

    /**
     * The battery level comes with a separate flag for charging.
     */
    void onReceivePenBattery(int powerLevel, boolean isCharging);

    void onPenTimetickSetupResponse(boolean isOK);

    void onReceivePenTime(long timeStamp);

    void onPenAutoShutdownSetUpResponse(boolean isOK);

    void onReceivePenAutoOffTime(int time);

    void onPenFactoryResetSetUpResponse(boolean isOK);

    /**
     * Memory use is reported as a percentage.
     */
    void onReceivePenMemory(int percent);

    void onPenAutoPowerOnSetUpResponse(boolean isOK);

    void onReceivePenAutoPowerOnModel(boolean isAutoOn);

    void onPenBeepSetUpResponse(boolean isOK);

    void onReceivePenBeepModel(boolean isBeep);

    void onPenSensitivitySetUpResponse(boolean isOK);

    void onReceivePenSensitivity(int level);

    void onPenLedConfigResponse(boolean isOK);

    void onReceivePenLedConfig(int enable);

    void onPenDotTypeResponse(boolean isOK);

    void onPenWriteCustomerIDResponse(boolean isOK);

    void onPenChangeLedColorResponse(boolean isOK);

    /**
     * A count is passed together with the pressure reading.
     */
    void onReceivePresssureValue(int cnt, int pressure);

    void onReceivePenMcuVersion(String mcuVersion);

    void onReceivePenCustomer(String customer);

    void onReceivePenDotType(int success);

    void onReceivePenAllStatus(PenStatus penStatus);

    /**
     * The pen type arrives in two forms, this int and the String in onReceivePenType.
     */
    void onReceivePenTypeInt(int penType);

    void onReceivePenType(String string);

    void onReceivePenDataType(byte dataType);

    void onReceivePenEnableLed(boolean successOrFail);

    void onReceivePenHandwritingColor(int success);

    /**
     * An element code carries its own timestamp.
     */
    void onReceiveElementCode(ElementCode result, long timeStamp);

    /**
     * Reports which command was written, as an int.
     */
    void onWriteCmdResult(int cmd);

    /**
     * Errors from the pen layer arrive here wrapped in a BLEException.
     */
    void onException(BLEException exception);

    /**
     * Passes three values: a String, a success flag and a message from the pen.
     */
    void onReceivePenMcuTestCode(String reflash, boolean isSuccess, String penMsg);

    void onReceivePenFlashType(int status);
    void onReceivePenBuzzerBuzzes(boolean success);

    /**
     * Raw bytes, left for the receiver to parse.
     */
    void onReceivePenBothCommandData(byte[] data);

    /**
     * The range is also given as raw bytes.
     */
    void onReceiveInvalidCodeReportingRange(byte[] data);
    void onReceiveInvalidSetCode(boolean success);
    void onReceiveInvalidReqCode(boolean success);

    void onLensOffsetSwitchCallback(boolean success);
}
