/*
 * Decodes the notification packets the pen sends over Bluetooth. Each packet becomes updates to
 * the PenStatus object, a callback on the TQLPenSignal listener, and usually the removal of the
 * matching request timeout runnable from the Handler. penNotifyCommand is the single entry point:
 * byte 0 selects the command, byte 1 is the payload length in most packets, and the payload starts
 * at byte 2. The pen type from the type notification is kept in a field and later decides which
 * reply (type, LED enable or LED config) reports the full status, so that reply must come first.
 * setPenSignal must be called before packets arrive, or each packet is logged and dropped.
 */
package com.midera.tqlpencomm.pen;

import android.os.Handler;
import android.text.TextUtils;

import com.midera.tqlpencomm.Constants;
import com.midera.tqlpencomm.PenCommAgent;
import com.midera.tqlpencomm.bean.ElementCode;
import com.midera.tqlpencomm.bean.PenStatus;
import com.midera.tqlpencomm.listener.TQLPenSignal;
import com.midera.tqlpencomm.util.BLEByteUtil;
import com.midera.tqlpencomm.util.BLELogUtil;
import com.midera.tqlpencomm.util.SaveBTLogUtils;

import java.util.Arrays;

public class PenCommandNotify {
    private static final String TAG = "PenCommandNotify";
    /**
     * Used to issue follow-up requests (offline list, MCU version, test version), to store offline
     * counts and progress, to disconnect, and to reach the timeout runnables that each reply
     * cancels.
     */
    private PenCommAgent penCommAgent;
    /**
     * The Handler on which the timeout runnables were posted; replies remove them from here, and
     * the delayed offline-finished callback is posted on it.
     */
    private Handler handler;
    private TQLPenSignal penSignal;
    /**
     * Obtained once in the constructor from PenStatus.GetInstance(). Setting notifications write
     * their values here before calling the listener, and getStatus returns this object. Inside
     * penNotifyCommand it is shadowed by a local boolean, so it is always reached there as
     * this.status.
     */
    private PenStatus status;
    private PenCommAgent.MCUPenCmdInterface mcuUpgrade;
    /**
     * Set to true only by a successful pause reply. It is cleared by a continue reply and by every
     * upload-status reply. It decides whether an upload-status reply is reported as a continue
     * response or as a start of offline download.
     */
    private boolean bIsContinueOffline;
    /**
     * Last element-code index passed to checkElementCode, compared with the next one to count
     * repeats.
     */
    private long tmpElementCode = 0;
    /**
     * Number of consecutive repeats of tmpElementCode: 0 on the first sighting of an index, 1 on
     * its second in a row, and so on.
     */
    private int times = 0;
    /**
     * Stays -1 until a pen-type notification arrives, so before that none of the type-gated
     * full-status reports in the LED cases can fire.
     */
    private int penType = -1;
    /**
     * Filled by the MAC notification and read by the shutdown notification. Without an earlier MAC
     * reply, a shutdown packet does not disconnect.
     */
    private String mac;

    public PenCommandNotify(PenCommAgent mPenCommAgent, Handler mHandler) {
        this.penCommAgent = mPenCommAgent;
        handler = mHandler;
        status = PenStatus.GetInstance();
    }

    /**
     * Returns the same status object this class writes to, so callers see fields as later
     * notifications update them.
     */
    public PenStatus getStatus() {
        return status;
    }

    /**
     * Until this is set, penNotifyCommand logs and returns for every packet without touching
     * status or cancelling timeouts.
     */
    public void setPenSignal(TQLPenSignal signal) {
        penSignal = signal;
    }


    /**
     * Byte 0 is read before the try block, so an empty array throws to the caller. Inside the try,
     * any exception from a packet too short for its case, a bad length byte or an unparsable hex
     * string is caught and printed. Handling of that packet then simply stops, and any steps after
     * the failing one, including timeout removal, do not run.
     */
    public void penNotifyCommand(byte[] value) {
        //通知或响应
        byte command = value[0];
        BLELogUtil.i(TAG, "penNotifyCommand ======= " + BLEByteUtil.bytesToHexString(value));
        // OID-format packets can arrive often, so they go only to the debug log above and not to
        // the persistent Bluetooth log.
        if (command != Constants.NOTIFY_READ_OIDFORMAT) {
            SaveBTLogUtils.getInstance().addLog("  pen->app  : " + BLEByteUtil.bytesToHexString(value));
        }
        try {
            int count = 0;
            if (penSignal == null) {
                BLELogUtil.e(TAG, "penSignal Callback is null");
                return;
            }
            // Holds the success flag of the many set-style replies, where a zero in the result
            // byte means success.
            boolean status = false;
            switch (command) {
                case Constants.NOTIFY_PEN_TYPE:
                    BLELogUtil.i(TAG, "onReceivePenAllStatus:Constants.NOTIFY_PEN_TYPE");
                    // The byte cast makes the type signed, so a type byte of 0x81 is stored as
                    // -127. That is the value compared against the pen-type constants and passed
                    // to onReceivePenTypeInt.
                    penType = (byte) (value[2] & 0xff);
                    // Configures the PenUtils distance and angle for this pen type before any
                    // other handling.
                    PenUtils.setPenDisTanceAndAngle(penType);
                    // For this type the offline data count is requested as soon as the type is
                    // known. Its reply arrives later as NOTIFY_OFFLINE_INFO.
                    if (penType == Constants.PEN_T101A) {
                        BLELogUtil.d(TAG, "PEN_T101A getPenOfflineDataList :" + penType);
                        penCommAgent.getPenOfflineDataList();
                    }
                    String result = PenUtils.getPenTypeString(penType);
                    this.status.mPenType = result;
                    BLELogUtil.d(TAG, "NOTIFY_PEN_TYPE penType:" + penType + "," + result);
                    penSignal.onReceivePenTypeInt(penType);
                    penSignal.onReceivePenType(result);

                    // 这几种笔跟130读全部状态机制一样。
                    if (penType == Constants.PEN_130_T41A || penType == Constants.PEN_130_T31A || penType == Constants.PEN_130_T41 || penType == Constants.PEN_V8 || penType == Constants.PEN_130_T31) {
                        // The static flag is read later by the MCU-firmware reply and by
                        // getMcuString to choose the version format. The MCU version request sent
                        // here produces that reply, so the flag must be set before the request
                        // goes out.
                        PenUtils.is130GetPenAllStatus = true;
                        penCommAgent.getPenMcuFirmVersion();// 读取设备MCU固件版本号
                    } else {
                        PenUtils.is130GetPenAllStatus = false;
                    }
                    // For the 130-style types the full status is reported at this point, with
                    // whatever fields earlier replies have filled. Other types report it from the
                    // LED-enable or LED-config reply instead.
                    if (PenUtils.is130GetPenAllStatus) {
                        penSignal.onReceivePenAllStatus(this.status);
                    }

                    // 取消定时任务
                    handler.removeCallbacks(penCommAgent.getTimeOut().mReqPenTypeTimeOutRunnable);
                    break;
                case Constants.NOTIFY_PEN_DOTTYPE:
                    // Stored in three places, PenUtils.penDotType, the status object and the
                    // listener callback, all from the single byte 2.
                    byte dotType = (byte) (value[2] & 0xff);
                    PenUtils.penDotType = dotType;
                    this.status.mPenDotType = dotType;
                    // 开启防偏功能
                    this.status.isOpenDeviation = (dotType == 18 || dotType == 19 || dotType == 51);
                    // Constants.isLargeXdistPerunit is a static flag overwritten by each dot-type
                    // reply, so the latest reply alone decides it.
                    if (dotType == 35 || dotType == 51) {
                        Constants.isLargeXdistPerunit = true;
                    } else {
                        Constants.isLargeXdistPerunit = false;
                    }
                    penSignal.onReceivePenDotType(dotType);
                    // 取消定时任务
                    handler.removeCallbacks(penCommAgent.getTimeOut().mReqPenDotTypeTimeOutRunnable);
                    break;
                case Constants.NOTIFY_WRITE_PEN_DATATYPE:
                    // For write replies, byte 2 is a result code and only 0 counts as success; for
                    // example, 0x01 reports false.
                    count = value[2] & 0xff;
                    boolean result_b = (count == 0);
                    BLELogUtil.d(TAG, "NOTIFY_WRITE_PEN_DATATYPE :" + result_b);
                    penSignal.onPenDotTypeResponse(result_b);
                    // 取消定时任务
                    handler.removeCallbacks(penCommAgent.getTimeOut().mSetPenDotTypeTimeOutRunnable);
                    break;
                case Constants.NOTIFY_READ_PEN_DATATYPE:
                    byte penDataType = (byte) (value[2] & 0xff);
                    BLELogUtil.d(TAG, "NOTIFY_READ_PEN_DATATYPE :" + penDataType);
                    this.status.mPenDataType = penDataType;
                    penSignal.onReceivePenDataType(penDataType);
                    // 取消定时任务
                    handler.removeCallbacks(penCommAgent.getTimeOut().mReqPenDataTypeTimeOutRunnable);
                    break;
                case Constants.NOTIFY_PENENABLE_LED:
                    BLELogUtil.i(TAG, "onReceivePenAllStatus:Constants.NOTIFY_PENENABLE_LED");
                    // Only a byte value of exactly 1 enables the LED; 0, 2 or any other value is
                    // stored as false.
                    Boolean bEnableLed = (value[2] == 1);
                    BLELogUtil.d(TAG, "NOTIFY_PENENABLE_LED :" + bEnableLed);
                    this.status.mPenEnableLed = bEnableLed;
                    penSignal.onReceivePenEnableLed(bEnableLed);
                    // 只有这几种笔，才走这个方法。
                    if ((penType == Constants.PEN_T111) || (penType == Constants.PEN_T112) || (penType == Constants.PEN_YX201) || (penType == Constants.PEN_PE14_M01)) {
                        // For these four types this reply is the point where the full status is
                        // reported, so status fields set by earlier replies should be present by
                        // now.
                        penSignal.onReceivePenAllStatus(this.status);
                    }
                    // 取消定时任务
                    handler.removeCallbacks(penCommAgent.getTimeOut().mReqPenEnableLEDTimeOutRunnable);
                    break;
                case Constants.NOTIFY_WRITE_PENENABLE_LED:
                    count = value[2] & 0xff;
                    boolean result_enableLed = (count == 0);
                    BLELogUtil.d(TAG, "NOTIFY_WRITE_PENENABLE_LED :" + result_enableLed);
                    penSignal.onPenChangeLedColorResponse(result_enableLed);
                    // 取消定时任务
                    handler.removeCallbacks(penCommAgent.getTimeOut().mSetPenEnableLEDTimeOutRunnable);
                    break;
                case Constants.NOTIFY_WRITE_CHANGE_APPLED:
                    // Only forwarded to the listener; no status field is set and no timeout is
                    // removed for this reply.
                    byte color = (byte) (value[2] & 0xff);
                    BLELogUtil.d(TAG, "NOTIFY_WRITE_CHANGE_APPLED :" + color);
                    penSignal.onReceivePenHandwritingColor(color);
                    break;
                case Constants.NOTIFY_WRITE_PENPOINT_PARA:
                    // The result is only logged; the listener gets no callback for this reply,
                    // only the timeout is removed.
                    boolean result_point = value[2] == 0;
                    BLELogUtil.d(TAG, "NOTIFY_WRITE_PENPOINT_PARA :" + result_point);
                    // 取消定时任务
                    handler.removeCallbacks(penCommAgent.getTimeOut().mSetPenPointParaTimeOutRunnable);
                    break;
                case Constants.NOTIFY_WRITE_OTA_PARA:
                    // The OTA parameter result is logged, but the Bluetooth upgrade is started
                    // whenever an upgrade handler is set, whatever byte 2 held.
                    status = (value[2] == 0);
                    BLELogUtil.d(TAG, "NOTIFY_WRITE_OTA_PARA :" + status);
                    if (mcuUpgrade != null)
                        mcuUpgrade.startBtUpgrade();
                    // 取消定时任务
                    handler.removeCallbacks(penCommAgent.getTimeOut().mSetPenOtaTimeOutRunnable);
                    break;
                case Constants.NOTIFY_READ_OIDFORMAT:
                    BLELogUtil.i(TAG, "penNotifyCommand:NOTIFY_READ_OIDFORMAT " + BLEByteUtil.Bytes2HexString(value));
                    // Stays 0 when no branch below recognises the layout, and a 0 ends handling of
                    // the packet.
                    long index = 0;
                    // The top bit of byte 2 chooses the layout; masking with 0x01 after the shift
                    // makes it 0 or 1 even though the byte is signed.
                    int flag1 = (value[2] >> 7) & 0x01;
                    // With a length byte of 8, the hex text of bytes 3 onward is parsed as one
                    // base-16 number and its low 10 bits are dropped. For example, a parsed value
                    // of 0x800 becomes 2. More than 16 hex digits, or a value above
                    // Long.MAX_VALUE, makes parseLong throw, and the outer catch ends handling.
                    if (value[1] == 8) {
                        String indexStr = BLEByteUtil.bytesToHexString2(Arrays.copyOfRange(value, 3, value.length));
                        index = Long.parseLong(indexStr, 16);
                        index = (index >> 10);
                    } else if (flag1 == 1) {
                        // Because this branch needs the top bit of byte 2 set, noidf (its upper
                        // nibble) is always between 8 and 15 here.
                        int noidf = (value[2] & 0xf0) >> 4;
                        BLELogUtil.i(TAG, "---noidf--- " + noidf);
                        if (noidf == 9) {
                            // The low two bits of byte 2 are added as a decimal digit 0 to 3,
                            // which reads the same as a hex digit, in front of the hex text of
                            // bytes 3 to 8. The whole is parsed and shifted right by 4. For
                            // example, bits 0 followed by 000000000100 gives 0x100 = 256, which
                            // becomes 16.
                            index = Long.parseLong((value[2] & 0x03) + BLEByteUtil.bytesToHexString2(Arrays.copyOfRange(value, 3, 9)), 16);
                            index = index >> 4;
                        } else {
                            // Every other noidf value takes bytes 8 to the end as the index,
                            // without shifting.
                            String indexStr = BLEByteUtil.bytesToHexString2(Arrays.copyOfRange(value, 8, value.length));
                            index = Long.parseLong(indexStr, 16);
                        }
                    } else if (flag1 == 0) {
                        BLELogUtil.e(TAG, "flag1 == 0");
                        // With the top bit clear, the upper nibble of byte 6 picks the layout. Any
                        // nibble other than 0x4 or 0x0 leaves the index at 0, so the packet is
                        // ignored.
                        if ((value[6] & 0xf0) == 0x40) {
                            BLELogUtil.i(TAG, "---OID3---");
                            // Bytes 10 to 13 are read big-endian into an int. Masking with
                            // 0xffffffffL then makes it unsigned; for example, FF 00 00 01 gives
                            // 4278190081 rather than a negative number.
                            int SACD = (value[13] & 0xff) | ((value[12] << 8) & 0xff00) | ((value[11] << 16) & 0xff0000) | ((value[10] << 24) & 0xff000000);
                            index = SACD & 0xffffffffL;
                        } else if ((value[6] & 0xf0) == 0x00) {
                            BLELogUtil.i(TAG, "---OID2---");
                            // Only bytes 12 and 13 count here, big-endian, so the index lies
                            // between 0 and 65535; for example, 01 00 gives 256.
                            int SACD = (value[12] & 0xff) << 8 | (value[13] & 0xff);
                            index = SACD;
                        }

                    } else {
                        BLELogUtil.e(TAG, "mPen_penOIDSize===" + flag1);
                    }
                    // Returning here skips checkElementCode, so the repeat counter and the last
                    // index are left as they were for undecodable packets.
                    if (index == 0) {
                        return;
                    }
                    BLELogUtil.i(TAG, "penNotifyCommand:index " + index);
                    // The listener receives both the decoded parts and the raw index; a null
                    // result, which checkElementCode returns only for a non-positive index, sends
                    // nothing.
                    ElementCode elementCode = checkElementCode(index);
                    if (elementCode != null) {
                        penSignal.onReceiveElementCode(elementCode, index);
                        BLELogUtil.d(TAG, "penNotifyCommand NOTIFY_ElementCode:" + elementCode);
                    }
                    break;
                case Constants.NOTIFY_NAME:
                    // Byte 1 gives the name length. If it claims more bytes than the packet holds,
                    // arraycopy throws and the exception is caught. The name is decoded as UTF-8.
                    count = value[1] & 0xff;
                    byte[] nameBytes = new byte[count];
                    System.arraycopy(value, 2, nameBytes, 0, count);
                    String name = new String(nameBytes, "UTF-8");
                    BLELogUtil.d(TAG, "NOTIFY_NAME:" + name);
                    this.status.mPenName = name;
                    penSignal.onReceivePenName(name);
                    // 取消定时任务
                    handler.removeCallbacks(penCommAgent.getTimeOut().mReqPenNameTimeOutRunnable);
                    break;
                case Constants.NOTIFY_NAME_STATUS:
                    status = (value[2] == 0);
                    BLELogUtil.d(TAG, "NOTIFY_NAME_STATUS:" + status);
                    penSignal.onPenNameSetupResponse(status);
                    // 取消定时任务
                    handler.removeCallbacks(penCommAgent.getTimeOut().mSetPenNameTimeOutRunnable);
                    break;
                case Constants.NOTIFY_MAC:
                    count = value[1] & 0xff;
                    byte[] macBytes = new byte[count];
                    System.arraycopy(value, 2, macBytes, 0, count);
                    // The MAC bytes are formatted by BLEByteUtil; the same text goes to the field,
                    // the status object and the listener.
                    String macStr = BLEByteUtil.MacBytesToHexString(macBytes, count);
                    BLELogUtil.e(TAG, "NOTIFY_MAC:" + macStr);
                    // Kept so that a later shutdown notification knows which device to disconnect.
                    this.mac = macStr;
                    this.status.mPenMac = macStr;
                    penSignal.onReceivePenMac(macStr);
                    // 取消定时任务
                    handler.removeCallbacks(penCommAgent.getTimeOut().mReqPenMacTimeOutRunnable);
                    break;
                case Constants.NOTIFY_FIRMWARE:
                    count = value[1] & 0xff;
                    byte[] firmwareBytes = new byte[count];
                    System.arraycopy(value, 2, firmwareBytes, 0, count);
                    // Unlike the name, the firmware bytes are decoded with the platform default
                    // charset.
                    String firmware = new String(firmwareBytes);
                    BLELogUtil.d(TAG, "NOTIFY_FIRMWARE:" + firmware);
                    this.status.mBtFirmware = firmware;
                    penSignal.onReceivePenBtFirmware(firmware);
                    // 取消定时任务
                    handler.removeCallbacks(penCommAgent.getTimeOut().mReqPenFirmwareTimeOutRunnable);
                    break;
                case Constants.NOTIFY_BATTERY:
                    // Level and charging flag are read from bytes 2 and 3. isCharging is true
                    // exactly when byte 3 is zero, and only the level is stored in the status
                    // object.
                    byte battery = (byte) (value[2] & 0xff);
                    Boolean isCharging = (value[3] == 0);
                    this.status.mPenBattery = battery;
                    penSignal.onReceivePenBattery(battery, isCharging);
                    BLELogUtil.d(TAG, "NOTIFY_BATTERY:" + battery + ",PEN_CHARGING:" + isCharging);
                    // 取消定时任务
                    handler.removeCallbacks(penCommAgent.getTimeOut().mReqPenBatteryTimeOutRunnable);
                    break;
                case Constants.NOTIFY_TIME:
                    // Bytes 2 to 5 are assembled little-endian as an int and then widened to long.
                    // A top byte of 0x80 or more therefore produces a negative time; for example,
                    // 00 00 00 80 gives -2147483648.
                    long time = (value[2] & 0xff) | ((value[3] << 8) & 0xff00) // | <<的优先级更低
                            | ((value[4] << 16) & 0xff0000) | ((value[5] << 24) & 0xff000000);
                    BLELogUtil.d(TAG, "NOTIFY_TIME:" + time);
                    this.status.mPenTime = time;
                    penSignal.onReceivePenTime(time);
                    // 取消定时任务
                    handler.removeCallbacks(penCommAgent.getTimeOut().mReqPenTimeTimeOutRunnable);
                    break;
                case Constants.NOTIFY_CUSTOMER_ID:
                    // Two little-endian 16-bit values, joined with a space. For example, bytes 01
                    // 02 03 00 give id1 = 513 and id2 = 3, so the ID is "513 3".
                    int id1 = (value[2] & 0xff) | ((value[3] << 8) & 0xff00);
                    int id2 = (value[4] & 0xff) | ((value[5] << 8) & 0xff00);
                    String customerID = id1 + " " + id2;
                    BLELogUtil.d(TAG, "NOTIFY_CUSTOMER_ID:" + customerID);
                    this.status.mPenCustomer = customerID;
                    penSignal.onReceivePenCustomer(customerID);
                    // 取消定时任务
                    handler.removeCallbacks(penCommAgent.getTimeOut().mReqCustomerIDTimeOutRunnable);
                    break;
                case Constants.NOTIFY_TIME_STATUS:
                    status = (value[2] == 0);
                    BLELogUtil.d(TAG, "NOTIFY_TIME_STATUS:" + status);
                    penSignal.onPenTimetickSetupResponse(status);
                    // 取消定时任务
                    handler.removeCallbacks(penCommAgent.getTimeOut().mSetPenTimeTimeOutRunnable);
                    break;
                case Constants.NOTIFY_WRITE_CUSTOMERID:
                    status = (value[2] == 0);
                    BLELogUtil.d(TAG, "NOTIFY_WRITE_CUSTOMERID:" + status);
                    penSignal.onPenWriteCustomerIDResponse(status);
                    // 取消定时任务
                    handler.removeCallbacks(penCommAgent.getTimeOut().mSetPenCustomerIDTimeOutRunnable);
                    break;
                case Constants.NOTIFY_AUTOOFFTIME:
                    byte[] offTimeByte = new byte[2];
                    System.arraycopy(value, 2, offTimeByte, 0, 2);
                    // The two bytes are combined little-endian, but the cast to byte keeps only
                    // the low 8 bits, so the stored value is byte 2 alone; for example, 0A 01
                    // yields 10.
                    byte offTime = (byte) ((offTimeByte[0] & 0xff) | ((offTimeByte[1] << 8)
                            & 0xff00) // | <<的优先级更低
                    );
                    BLELogUtil.d(TAG, "NOTIFY_AUTOOFFTIME:" + offTime);
                    this.status.mPenAutoOffTime = offTime;
                    penSignal.onReceivePenAutoOffTime(offTime);
                    // 取消定时任务
                    handler.removeCallbacks(penCommAgent.getTimeOut().mReqPenAutoOffTimeTimeOutRunnable);
                    break;
                case Constants.NOTIFY_AUTOOFFTIME_STATUS:
                    status = (value[2] == 0);
                    BLELogUtil.d(TAG, "NOTIFY_AUTOOFFTIME_STATUS:" + status);
                    penSignal.onPenAutoShutdownSetUpResponse(status);
                    // 取消定时任务
                    handler.removeCallbacks(penCommAgent.getTimeOut().mSetPenAutoOffTimeTimeOutRunnable);
                    break;
                case Constants.NOTIFY_AUTOONMODE:
                    // As with the LED flag, only a value of exactly 1 counts as on.
                    Boolean isOn = (value[2] == 1);
                    BLELogUtil.d(TAG, "NOTIFY_AUTOONMODE:" + isOn);
                    this.status.mPenPowerOnMode = isOn;
                    penSignal.onReceivePenAutoPowerOnModel(isOn);
                    // 取消定时任务
                    handler.removeCallbacks(penCommAgent.getTimeOut().mReqPenAutoOnModeTimeOutRunnable);
                    break;
                case Constants.NOTIFY_AUTOONMODE_STATUS:
                    status = (value[2] == 0);
                    BLELogUtil.d(TAG, "NOTIFY_AUTOONMODE_STATUS:" + status);
                    penSignal.onPenAutoPowerOnSetUpResponse(status);
                    // 取消定时任务
                    handler.removeCallbacks(penCommAgent.getTimeOut().mSetPenAutoOnModeTimeOutRunnable);
                    break;
                case Constants.NOTIFY_BEEP:
                    Boolean beepIsOn = (value[2] == 1);
                    BLELogUtil.d(TAG, "NOTIFY_BEEP:" + beepIsOn);
                    this.status.mPenBeep = beepIsOn;
                    penSignal.onReceivePenBeepModel(beepIsOn);
                    // 取消定时任务
                    handler.removeCallbacks(penCommAgent.getTimeOut().mReqPenBeepTimeOutRunnable);
                    break;
                case Constants.NOTIFY_BEEP_STATUS:
                    status = (value[2] == 0);
                    BLELogUtil.d(TAG, "NOTIFY_BEEP_STATUS:" + status);
                    penSignal.onPenBeepSetUpResponse(status);
                    // 取消定时任务
                    handler.removeCallbacks(penCommAgent.getTimeOut().mSetPenBeepTimeOutRunnable);
                    break;
                case Constants.NOTIFY_LED:
                    BLELogUtil.i(TAG, "onReceivePenAllStatus:Constants.NOTIFY_LED");
                    // Byte 2 is stored unchanged as the LED configuration; its bits are not
                    // interpreted here.
                    byte ledStatus = (byte) (value[2] & 0xff);
                    BLELogUtil.d(TAG, "NOTIFY_LED:" + ledStatus);
                    this.status.mPenLedConfig = ledStatus;
                    penSignal.onReceivePenLedConfig(ledStatus);
                    // 只有这一种笔，才走这个方法。
                    if (penType == Constants.PEN_T101A) {
                        penSignal.onReceivePenAllStatus(this.status);
                    }
                    // 取消定时任务
                    handler.removeCallbacks(penCommAgent.getTimeOut().mReqPenLEDTimeOutRunnable);
                    break;
                case Constants.NOTIFY_LED_STATUS:
                    status = (value[2] == 0);
                    BLELogUtil.d(TAG, "NOTIFY_LED_STATUS:" + status);
                    penSignal.onPenLedConfigResponse(status);
                    // 取消定时任务
                    handler.removeCallbacks(penCommAgent.getTimeOut().mSetPenLEDTimeOutRunnable);
                    break;
                case Constants.NOTIFY_FACTORYRESET_STATUS:
                    status = (value[2] == 0);
                    BLELogUtil.d(TAG, "NOTIFY_FACTORYRESET_STATUS:" + status);
                    penSignal.onPenFactoryResetSetUpResponse(status);
                    // 取消定时任务
                    handler.removeCallbacks(penCommAgent.getTimeOut().mSetPenFactoryRstTimeOutRunnable);
                    break;
                case Constants.NOTIFY_USEDMEM:
                    byte mem = (byte) (value[2] & 0xff);
                    BLELogUtil.d(TAG, "NOTIFY_USEDMEM:" + mem);
                    this.status.mPenMemory = mem;
                    penSignal.onReceivePenMemory(mem);
                    // 取消定时任务
                    handler.removeCallbacks(penCommAgent.getTimeOut().mReqPenUsedMemTimeOutRunnable);
                    break;
                case Constants.NOTIFY_READ_MCU_UNIQUE_CODE:
                    // The result is only logged; the listener is not called and only the timeout
                    // is removed.
                    status = (value[2] == 0);
                    BLELogUtil.d(TAG, "NOTIFY_READ_MCU_UNIQUE_CODE :" + status);
                    handler.removeCallbacks(penCommAgent.getTimeOut().mReadPenMcuUniqueCodeTimeOutRunnable);
                    break;
                case Constants.NOTIFY_OFFLINE_INFO: // 离线数据条数
                    byte[] offlineListByte = new byte[4];
                    System.arraycopy(value, 2, offlineListByte, 0, 4);
                    // Bytes 2 to 5 form a little-endian 32-bit count.
                    int penOffLineList = (offlineListByte[0] & 0xff) | ((offlineListByte[1] << 8)
                            & 0xff00) // | <<的优先级更低
                            | ((offlineListByte[2] << 16) & 0xff0000) | ((offlineListByte[3] << 24) & 0xff000000);
                    // The count is divided by 10 before it is stored in the agent and multiplied
                    // by 10 for the listener, so it is rounded down to a multiple of ten. For
                    // example, 1234 is stored as 123 and reported as 1230.
                    penOffLineList = penOffLineList / 10;
                    BLELogUtil.d(TAG, "NOTIFY_OFFLINE_INFO PEN_OFFLINE_LIST:" + penOffLineList);
                    penCommAgent.setOfflineNum(penOffLineList);
                    penSignal.onOfflineDataList(penOffLineList * 10);
                    // 取消定时任务
                    handler.removeCallbacks(penCommAgent.getTimeOut().mReqPenOffLineDataListTimeOutRunnable);
                    break;
                case Constants.NOTIFY_OFFLINE_UPLOAD_STATUS: // 离线传输
                    status = (value[2] == 0);
                    BLELogUtil.d(TAG, "NOTIFY_OFFLINE_UPLOAD_STATUS:" + status);
                    // A successful start resets the agent's progress counter to zero; a failure
                    // leaves it as it was.
                    if (status) {
                        BLELogUtil.d(TAG, "OFFLINE Start Success");
                        penCommAgent.setProgressNum(0);// 清零
                    } else {
                        BLELogUtil.d(TAG, "OFFLINE Start Failure");
                    }
                    // After a successful pause the same reply answers the continue request, so it
                    // is reported as a continue response rather than a fresh start.
                    if (bIsContinueOffline) {//继续传输
                        penSignal.onPenContinueOfflineDataTransferResponse(status);
                    } else {
                        penSignal.onStartOfflineDownload(status);
                    }
                    // Cleared whatever the result, so a failed resume still makes the next
                    // upload-status reply count as a new start.
                    bIsContinueOffline = false;
                    // 取消定时任务
                    handler.removeCallbacks(penCommAgent.getTimeOut().mStartPenOffLineTransferTimeOutRunnable);
                    // This one reply can answer either a start request or a continue request, so
                    // both timeouts are removed.
                    handler.removeCallbacks(penCommAgent.getTimeOut().mContinueOfflineDataTransferTimeOutRunnable);
                    break;
                case Constants.NOTIFY_OFFLINE_STOP_STATUS: // 停止传输
                    status = (value[2] == 0);
                    BLELogUtil.d(TAG, "NOTIFY_OFFLINE_STOP_STATUS:" + status);
                    penSignal.onStopOfflineDownload(status);
                    // 取消定时任务
                    handler.removeCallbacks(penCommAgent.getTimeOut().mStopPenOffLineTransferTimeOutRunnable);
                    break;
                case Constants.NOTIFY_OFFLINE_END_STATUS: // 传输结束,返回校验和
                    // A one-byte payload is a plain result code. Any longer payload is treated as
                    // the checksum form and handed to offlineEndCheckSum.
                    int length = value[1] & 0xff;
                    if (length == 1) {
                        status = (value[2] == 0);
                        BLELogUtil.d(TAG, "NOTIFY_OFFLINE_END_STATUS:" + status);
                        penSignal.onFinishedOfflineDownload(status);
                    } else {
                        offlineEndCheckSum(value);
                    }
                    break;
                case Constants.NOTIFY_PEN_SHUT_DOWN_STATUS: // 笔关闭
                    BLELogUtil.d(TAG, "NOTIFY_PEN_SHUT_DOWN_STATUS:");
                    // Disconnects only when a MAC notification has already filled the field;
                    // otherwise the shutdown notification only logs.
                    if (mac != null && !TextUtils.isEmpty(mac)) {
                        penCommAgent.disconnect(mac);
                    }
                    break;
                case Constants.NOTIFY_OFFLINE_CONFIRM_STATUS:
                    status = (value[2] == 0);
                    // The result is only logged; no listener call is made for the offline confirm
                    // reply.
                    BLELogUtil.d(TAG, "NOTIFY_OFFLINE_CONFIRM_STATUS:" + status);
                    // 取消定时任务
                    handler.removeCallbacks(penCommAgent.getTimeOut().mSetPenOffLineConfirmTimeOutRunnable);
                    break;
                case Constants.NOTIFY_SENSITIVITY:
                    // Passing the value through a byte cast makes readings of 0x80 or above
                    // negative; for example, 0xC8 becomes -56. The same value goes to PenUtils,
                    // the status object and the listener.
                    int sensitivity = (byte) (value[2] & 0xff);
                    BLELogUtil.d(TAG, "NOTIFY_SENSITIVITY:" + sensitivity);
                    PenUtils.mPenSensitivity = sensitivity;
                    this.status.mPenSensitivity = sensitivity;
                    penSignal.onReceivePenSensitivity(sensitivity);
                    // 取消定时任务
                    handler.removeCallbacks(penCommAgent.getTimeOut().mReqPenSensitivityTimeOutRunnable);
                    break;
                case Constants.NOTIFY_SENSITIVITY_STATUS:
                    status = (value[2] == 0);
                    BLELogUtil.d(TAG, "NOTIFY_SENSITIVITY_STATUS:" + status);
                    penSignal.onPenSensitivitySetUpResponse(status);
                    // 取消定时任务
                    handler.removeCallbacks(penCommAgent.getTimeOut().mSetPenSensitivityTimeOutRunnable);
                    break;
                case Constants.NOTIFY_OFFLINE_DELET_STATUS:
                    status = (value[2] == 0);
                    BLELogUtil.d(TAG, "NOTIFY_OFFLINE_DELET_STATUS:" + status);
                    // A successful delete sets the agent's offline count to zero; a failure keeps
                    // the earlier count.
                    if (status) {
                        BLELogUtil.d(TAG, "OFFLINE DELET DATA Success");
                        penCommAgent.setOfflineNum(0);
                    } else {
                        BLELogUtil.d(TAG, "OFFLINE DELET DATA Failure");
                    }
                    penSignal.onPenDeleteOfflineDataResponse(status);
                    // 取消定时任务
                    handler.removeCallbacks(penCommAgent.getTimeOut().mDeleteOfflineDataTimeOutRunnable);
                    break;
                case Constants.NOTIFY_OFFLINE_PAUSE_STATUS: // 暂停
                    status = (value[2] == 0);
                    BLELogUtil.d(TAG, "NOTIFY_OFFLINE_PAUSE_STATUS:" + status);
                    // Only a successful pause sets the resume flag; a failed pause leaves it as it
                    // was.
                    if (status) bIsContinueOffline = true;
                    penSignal.onPenPauseOfflineDataTransferResponse(status);
                    // 取消定时任务
                    handler.removeCallbacks(penCommAgent.getTimeOut().mPauseOfflineDataTransferTimeOutRunnable);
                    break;
                case Constants.NOTIFY_OFFLINE_CONTINUE_STATUS: // 继续
                    status = (value[2] == 0);
                    BLELogUtil.d(TAG, "NOTIFY_OFFLINE_CONTINUE_STATUS:" + status);
                    // After this reply, a later upload-status reply is again reported as a start
                    // of offline download.
                    bIsContinueOffline = false;
                    penSignal.onPenContinueOfflineDataTransferResponse(status);
                    // 取消定时任务
                    handler.removeCallbacks(penCommAgent.getTimeOut().mContinueOfflineDataTransferTimeOutRunnable);
                    break;
                case Constants.NOTIFY_WRITE_PEN_SAVE_OFFLINE_DATA_STATUS:
                    // Logged only; just the timeout is removed.
                    status = (value[2] == 0);
                    BLELogUtil.d(TAG, "NOTIFY_WRITE_PEN_SAVE_OFFLINE_DATA_STATUS :" + status);
                    handler.removeCallbacks(penCommAgent.getTimeOut().mWritePenSaveOfflineDataTimeOutRunnable);
                    break;
                case Constants.NOTIFY_PRESSURE_VALUE:
                    // Two little-endian 16-bit values from bytes 2-3 and 4-5. Adding gives the
                    // same result as OR because the masks do not overlap; for example, 10 00 2C 01
                    // gives 16 and 300.
                    int twenty = (value[2] & 0xff) + ((value[3] << 8) & 0xff00);
                    int three = (value[4] & 0xff) + ((value[5] << 8) & 0xff00);
                    BLELogUtil.d(TAG, "NOTIFY_PRESSURE_VALUE twenty:" + twenty + ",threeHundred:" + three);
                    this.status.mPenTwentyPressure = twenty;
                    this.status.mPenThirdPressure = three;
                    penSignal.onReceivePresssureValue(twenty, three);
                    handler.removeCallbacks(penCommAgent.getTimeOut().mReqPenPressureTimeOutRunnable);
                    break;
                case Constants.NOTIFY_MCUFIRMWARE:
                    // Bytes 4 and 5 hold the tens and units digits of the version, which
                    // getMcuString combines with the flag in byte 2 and the minor number in byte
                    // 7.
                    int ver_shi = value[4] & 0xff;
                    int ver_ge = value[5] & 0xff;
                    String mcuFirmware = getMcuString(value, ver_shi, ver_ge);
                    BLELogUtil.i(TAG + "NOTIFY_MCU: " + BLEByteUtil.bytesToHexString(value));
                    BLELogUtil.d(TAG + "NOTIFY_MCUFIRMWARE:" + mcuFirmware);
                    this.status.mPenMcuVersion = mcuFirmware;

                    // For 130-style pens the version here lacks its last part. The flash type
                    // comes from byte 8, and the test-version request sent here brings the
                    // NOTIFY_READ_MCU_TEST_VERSION reply, which reports the full version to the
                    // listener.
                    if (PenUtils.is130GetPenAllStatus) {
                        //有些需要获取到的是flash类型的笔
                        int flash_type = value[8] & 0xff;
                        this.status.mPenFlash = flash_type;
                        penSignal.onReceivePenFlashType(flash_type);
                        penCommAgent.ReadPenTestMcuVersion();
                    } else {
                        // The boot version is cleared because for these pens no test-version reply
                        // is requested to fill it.
                        this.status.mPenBoot = "";
                        if (mcuFirmware.startsWith("V") || mcuFirmware.startsWith("B")) {
                            // Drops the single leading letter; for example, "V12.3" becomes
                            // "12.3".
                            this.status.mCurrentPenMcuVersion = mcuFirmware.substring(1, mcuFirmware.length());
                        }
                        penSignal.onReceivePenMcuVersion(mcuFirmware);
                    }

                    // 取消定时任务
                    handler.removeCallbacks(penCommAgent.getTimeOut().mReqMCUPenFirmwareTimeOutRunnable);
                    break;
                case Constants.NOTIFY_READ_MCU_TEST_VERSION: // MCU 测试版本号与 boot 版本号
                    int ten = value[2] & 0xff;
                    int one = value[3] & 0xff;
                    String bootVersion = "";
                    // The boot version is present only when the packet is longer than 4 bytes;
                    // otherwise it stays empty and the listener is told that there is none.
                    if (value.length > 4) {
                        int bootMajor = value[4] & 0xff;
                        int bootMinor = value[5] & 0xff;
                        // For example, bytes 4 and 5 of 2 and 7 give a boot version of "2.7".
                        bootVersion = bootMajor + "." + bootMinor;
                    }
                    // Byte 3 is the last version part; it is saved on its own and appended to the
                    // MCU version stored by the earlier MCU-firmware reply.
                    this.status.mTail = "" + one;
                    this.status.mPenBoot = bootVersion;
                    if (!TextUtils.isEmpty(this.status.mPenMcuVersion)
                            && (this.status.mPenMcuVersion.startsWith("V") || this.status.mPenMcuVersion.startsWith("B"))) {
                        // For example, a stored "V12.3" with byte 3 equal to 5 gives a current
                        // version of "12.3.5".
                        this.status.mCurrentPenMcuVersion = this.status.mPenMcuVersion.substring(1,
                                this.status.mPenMcuVersion.length()) + "." + one;
                    }
                    // Both callbacks get the prefixed form, for example "V12.3.5". If no
                    // MCU-firmware reply came first, this text begins with whatever the status
                    // object holds in that field.
                    penSignal.onReceivePenMcuTestCode(this.status.mPenMcuVersion + "." + one, value.length > 4,
                            bootVersion);
                    penSignal.onReceivePenMcuVersion(this.status.mPenMcuVersion + "." + one);
                    break;
                case Constants.NOTIFY_PEN_INVALID_CODE_REPORTING_RANG:
                    // The raw packet goes to the listener before the fall-through reads byte 2 as
                    // a set result.
                    penSignal.onReceiveInvalidCodeReportingRange(value);
                    // the reply is then also handled as a SET_PEN_INVALID_CODE response
                case Constants.SET_PEN_INVALID_CODE:
                    status = (value[2] == 0);
                    BLELogUtil.i(TAG, "----set SET_PEN_INVALID_CODE----" + status);
                    penSignal.onReceiveInvalidSetCode(status);
                    break;
                // Command 0 carries a sub-command in bytes 1 to 3, sometimes checked together with
                // byte 4, with a result byte after them. The tests run in order and the first
                // match ends handling, so a new case must be placed before the generic fallback at
                // the end.
                case 0x00: // 组合命令
                    byte cmd1 = value[1];
                    byte cmd2 = value[2];
                    byte cmd3 = value[3];
                    if (cmd1 == 8 && cmd2 == 5 && cmd3 == 0) {
                        penSignal.onReceiveInvalidCodeReportingRange(value);
                        break;
                    }
                    if (cmd1 == 8 && cmd2 == 6 && cmd3 == 5) {
                        // Here the result is in byte 5, zero for success. This case also forwards
                        // the raw packet, like the fallback does.
                        status = (value[5] == 0);
                        BLELogUtil.i(TAG, "----set REQ_PEN_INVALID_STATUS----" + status);
                        penSignal.onReceiveInvalidReqCode(status);
                        penSignal.onReceivePenBothCommandData(value);
                        break;
                    }
                    if (cmd1 == 8 && cmd2 == 6 && cmd3 == 4) {
                        status = (value[5] == 0);
                        BLELogUtil.i(TAG, "----set SET_PEN_INVALID_STATUS----" + status);
                        penSignal.onReceiveInvalidSetCode(status);
                        break;
                    }
                    if (cmd1 == 8 && cmd2 == 6 && cmd3 == 0 && value[4] == 1) {
                        status = (value[5] == 0);
                        penSignal.onLensOffsetSwitchCallback(status);
                        break;
                    }
                    if (cmd1 == 8 && cmd2 == 3 && cmd3 == 0 && value[4] == 1) {
                        // The upgrade handler gets byte 5 unchanged. Without a handler from
                        // setMcuUpgrade the reply is dropped.
                        if (mcuUpgrade != null) {
                            mcuUpgrade.startMCUUpgrade(value[5]);
                        }
                        break;
                    }
                    if (cmd1 == 8 && cmd2 == 3 && cmd3 == 1 && value[4] == 1) {
                        if (mcuUpgrade != null) {
                            mcuUpgrade.endMCUUpgrade(value[5]);
                        }
                        break;
                    }
                    if (cmd1 == 8 && cmd2 == 3 && cmd3 == 2 && value[4] == 1) {
                        if (mcuUpgrade != null) {
                            mcuUpgrade.openMCUUpgrade();
                        }
                        break;
                    }
                    // The fallback reads the last byte of the packet as the result whenever byte 2
                    // is 4. Every combined packet that reaches this point, matched or not, is
                    // forwarded raw to the listener.
                    if (4 == value[2]) {
                        status = value[value.length - 1] == 0;
                        BLELogUtil.i(TAG, "----set \u8702\u9e23\u5668\u9e23\u53eb\u662f\u5426\u6210\u529f----" + status);
                        penSignal.onReceivePenBuzzerBuzzes(status);
                    }
                    penSignal.onReceivePenBothCommandData(value);
                    break;
                default:
                    BLELogUtil.d(TAG, "unKnow Command");
                    break;
            }
        } catch (Exception e) {
            // Exceptions are only printed, so a failing packet still leaves its request timeout
            // posted, and that timeout fires as if no reply had arrived.
            e.printStackTrace();
        }
    }

    /**
     * May be null; upgrade-related replies are then ignored instead of failing.
     */
    public void setMcuUpgrade(PenCommAgent.MCUPenCmdInterface mcuUpgrade) {
        this.mcuUpgrade = mcuUpgrade;
    }

    /**
     * Updates the repeat counter before decoding, so even a non-positive index changes the
     * last-seen state. The index splits into a low 16-bit code with SD, SC, SB and SA as the
     * successive bytes above it. For example, 0x0A0B0C0D0005 gives index 5, SD 13, SC 12, SB 11
     * and SA 10. Non-positive input returns null.
     */
    private ElementCode checkElementCode(long index) {
        if (tmpElementCode == index) {
            times++;
        } else {
            times = 0;
        }
        tmpElementCode = index;
        ElementCode elementCode = null;
        if (index > 0) {
            elementCode = new ElementCode();
            elementCode.index = (int) (index % 65536);
            elementCode.SA = (int) (index / 65536 / 256 / 256 / 256) % 256;
            elementCode.SB = (int) (index / 65536 / 256 / 256) % 256;
            elementCode.SC = (int) (index / 65536 / 256) % 256;
            elementCode.SD = (int) (index / 65536) % 256;
        }
        return elementCode;
    }


    // 延迟一秒发消息 校验和
    private void offlineEndCheckSum(byte[] value) {
        // Bytes 2 and 3 form a little-endian 16-bit checksum that is only logged. Success is
        // reported one second later on the handler thread, whatever the checksum is, using the
        // listener held at that moment.
        int count = (value[2] & 0xff) + ((value[3] << 8) & 0xff00);
        BLELogUtil.d(TAG, "NOTIFY_OFFLINE_END_STATUS:" + count);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                penSignal.onFinishedOfflineDownload(true);
            }
        }, 1000);
    }

    /**
     * @param value   收到的蓝牙数据
     * @param ver_shi 十位数
     * @param ver_ge  个位数
     * @return 返回固件版本
     */
    private String getMcuString(byte[] value, int ver_shi, int ver_ge) {
        // For 130-style pens the result is "V" plus tens and units, a dot, and the byte-7 minor
        // number when byte 2 is 1, and "B" otherwise; for example, 1, 2 and 3 give "V12.3". Other
        // pens get "MCUF_R" plus the version, or "MCUF_B" plus the version, an underscore and the
        // minor number. The version is zero-padded when the tens digit is 0, so tens 0 and units 7
        // give "MCUF_R07".
        String str = "";
        if (PenUtils.is130GetPenAllStatus) {
            int flag = value[2] & 0xff;
            int ver_small = value[7] & 0xff;
            int ver = ver_shi * 10 + ver_ge;
            if (flag != 1) {
                str = "B" + ver + "." + ver_small;
            } else {
                str = "V" + ver + "." + ver_small;
            }
        } else {
            int flag = value[2] & 0xff;
            if (flag != 1) {
                int ver_small = value[7] & 0xff;
                int ver = ver_shi * 10 + ver_ge;
                if (ver_shi == 0) {
                    str = "MCUF_B0" + ver + "_" + ver_small;
                } else {
                    str = "MCUF_B" + ver + "_" + ver_small;
                }
            } else {
                int ver = ver_shi * 10 + ver_ge;
                if (ver_shi == 0) {
                    str = "MCUF_R0" + ver;
                } else {
                    str = "MCUF_R" + ver;
                }
            }

            // This prefix depends on the static PenUtils.mPenType rather than on this object's
            // penType field.
            if (PenUtils.mPenType == Constants.PEN_YX201) {
                str = "YX-201-" + str;
            }
        }
        return str;
    }
}
