/*
 * Builds byte command frames for a pen and sends them over the link the agent reports as
 * connected. Bluetooth writes go to either the command or the offline service characteristic, and
 * USB writes are wrapped in a 64-byte report passed to UsbController. Most request and write
 * methods build a frame of command byte, length byte and payload, send it through sendCommand,
 * then post a matching timeout runnable from penCommAgent.getTimeOut() on the shared handler for
 * TIME_OUT ms. A few methods read static PenUtils state (dot type, pen type) to choose their
 * bytes. Firmware updates are started by creating an UpdateFirmwareUtil, and the latest one is
 * kept in a field.
 */
package com.midera.tqlpencomm.pen;

import android.os.Handler;
import android.text.TextUtils;

import com.midera.tqlpencomm.Constants;
import com.midera.tqlpencomm.PenCommAgent;
import com.midera.tqlpencomm.firmware.UpdateFirmwareUtil;
import com.midera.tqlpencomm.listener.BLEPenCmdInterface;
import com.midera.tqlpencomm.listener.OnUpdateFirmwareListener;
import com.midera.tqlpencomm.listener.USBPenCmdInterface;
import com.midera.tqlpencomm.util.BLEByteUtil;
import com.midera.tqlpencomm.util.BLELogUtil;
import com.midera.tqlpencomm.util.UsbController;

import java.io.UnsupportedEncodingException;

public class PenCommand implements BLEPenCmdInterface, USBPenCmdInterface {

    /**
     * Compared against penCommAgent.getConnectedDeviceType(); any other value makes both send
     * paths do nothing.
     */
    private static final int CONNECTED_BLUETOOTH = 0;
    private static final int CONNECTED_USB = 1;
    private static final String TAG = "PenCommand";
    /**
     * Replaced by each updateMCUAndBTWith(listener, bin, key) and
     * stringKeyUpdateUpdateMCUAndBTWith call; null until one of them runs.
     */
    private UpdateFirmwareUtil updateFirmwareUtil;
    private PenCommAgent penCommAgent;
    private Handler handler;
    /**
     * Only reqInvalidCode and ReqPenYModem assign this field; every other method declares a local
     * cmd_data that hides it.
     */
    private byte[] cmd_data;
    private UsbController usbController;

    //超时时间 ms
    private static final int TIME_OUT = 10000;

    /**
     * usbController may be null, which turns USB sends and the heartbeat into no-ops; handler is
     * used without a null check by every method that posts a timeout.
     */
    public PenCommand(PenCommAgent penCommAgent, UsbController usbController, Handler handler) {
        this.penCommAgent = penCommAgent;
        this.usbController = usbController;
        this.handler = handler;
    }

    /**
     * Bluetooth frames go to the command service write characteristic of the current MAC. An empty
     * or null MAC only logs an error, and callers still post their timeout afterwards. Over USB
     * the same bytes are wrapped by writeDataToLinePen.
     */
    private void sendCommand(byte[] command) {
        BLELogUtil.d(TAG, "command 发送指令后等待回应 penNotifyCommand : " + BLEByteUtil.bytesToHexString(command));
        if (penCommAgent.getConnectedDeviceType() == CONNECTED_BLUETOOTH) {
            String curMac = penCommAgent.getCurMac();
            if (!TextUtils.isEmpty(curMac)) {
                penCommAgent.writeData(
                        curMac,
                        Constants.STR_COMMAND_SERVICE_UUID,
                        Constants.STR_COMMAND_WRITE_CHAR_UUID,
                        command);
                BLELogUtil.i(TAG, "sendCommand: bluetooth//");
            } else {
                BLELogUtil.e(TAG, "sendCommand curMac is null");
            }
        } else if (penCommAgent.getConnectedDeviceType() == CONNECTED_USB) {
            BLELogUtil.i(TAG, "sendCommand: usb//");
            writeDataToLinePen(command);
        }
    }

    /**
     * Same routing as sendCommand, but Bluetooth frames go to the offline service write
     * characteristic. Used for YModem, MCU reply and raw MCU data, while the USB path is identical
     * to sendCommand's.
     */
    private void sendCommandOffline(byte[] command) {
        if (penCommAgent.getConnectedDeviceType() == CONNECTED_BLUETOOTH) {
            String curMac = penCommAgent.getCurMac();
            if (!TextUtils.isEmpty(curMac)) {
                penCommAgent.writeData(
                        curMac,
                        Constants.STR_OFFLINE_SERVICE_UUID,
                        Constants.STR_OFFLINE_WRITE_CHAR_UUID,
                        command);
            } else {
                BLELogUtil.e(TAG, "sendCommand curMac is null");
            }
        } else if (penCommAgent.getConnectedDeviceType() == CONNECTED_USB) {
            BLELogUtil.i(TAG, "sendCommand: usb//");
            writeDataToLinePen(command);
        }
    }

    /**
     * Passes caller bytes unchanged to the offline channel; no length byte is added and no timeout
     * is posted.
     */
    public void sendMcuData(byte[] mcuData){
        sendCommandOffline(mcuData);
    }
    /**
     * Copies data after a two-byte header into a fixed 64-byte buffer, and the rest stays zero.
     * data can hold at most 62 bytes, because a longer array throws ArrayIndexOutOfBoundsException
     * at the copy. Example: a 3-byte frame fills indexes 2 to 4 and leaves 5 to 63 zero.
     */
    public void writeDataToLinePen(byte[] data) {
        byte newData[] = new byte[64];
        newData[0] = (byte) 0xCF;
        newData[1] = 0x03;
        for (int i = 0; i < data.length; i++) {
            newData[i + 2] = data[i];
        }
        // The buffer is built before this check, so with no USB controller the frame is simply
        // dropped.
        if (usbController != null) {
            usbController.sendCommand(newData);
        }
    }

    @Override
    public void ReqPenName() {
        BLELogUtil.d(TAG, "ReqPenName ...");
        byte[] cmd_data = new byte[3];
        cmd_data[0] = Constants.CMD_READ_NAME;
        cmd_data[1] = 0x01;
        cmd_data[2] = (byte) 0xFF;
        sendCommand(cmd_data);

        // If this runnable is still queued after TIME_OUT ms, the handler runs it. The same
        // pattern follows every request below that posts a timeout.
        handler.postDelayed(
                penCommAgent.getTimeOut().mReqPenNameTimeOutRunnable,
                TIME_OUT);
    }

    @Override
    public void ReqPenFirmware() {
        BLELogUtil.d(TAG, "ReqPenFirmware ...");
        byte[] cmd_data = new byte[3];
        cmd_data[0] = Constants.CMD_READ_FIRMWARE;
        cmd_data[1] = 0x01;
        cmd_data[2] = (byte) 0xFF;
        sendCommand(cmd_data);

        handler.postDelayed(
                penCommAgent.getTimeOut().mReqPenFirmwareTimeOutRunnable,
                TIME_OUT);
    }

    @Override
    public void ReqMCUPenFirmware() {
        BLELogUtil.d(TAG, "ReqMCUPenFirmware ...");
        byte[] cmd_data = new byte[3];
        cmd_data[0] = Constants.CMD_MCUFIRMWARE;
        cmd_data[1] = 0x01;
        cmd_data[2] = (byte) 0xFF;
        sendCommand(cmd_data);
        handler.postDelayed(
                penCommAgent.getTimeOut().mReqMCUPenFirmwareTimeOutRunnable,
                TIME_OUT);
    }

    @Override
    public void ReqPenMac() {
        BLELogUtil.e(TAG, "ReqPenMac ...");
        byte[] cmd_data = new byte[3];
        cmd_data[0] = Constants.CMD_READ_MAC;
        cmd_data[1] = 0x01;
        cmd_data[2] = (byte) 0xFF;
        sendCommand(cmd_data);

        handler.postDelayed(
                penCommAgent.getTimeOut().mReqPenMacTimeOutRunnable,
                TIME_OUT);
    }

    /**
     * Sent on the command channel with no timeout posted, unlike the plain read requests.
     */
    @Override
    public void ReqPenMcuUpgrade() {
        BLELogUtil.e(TAG, "ReqPenMcuUpgrade ...");
        byte[] cmd_data = new byte[3];
        cmd_data[0] = (byte) 0xF8;//CMD_REQ_MCUUPGRADE
        cmd_data[1] = 0x01;
        cmd_data[2] = 0x55;
        sendCommand(cmd_data);
    }

    /**
     * index must parse as an int, or Integer.parseInt throws NumberFormatException. Only its low 8
     * bits reach the frame, e.g. "300" (0x12C) is sent as 0x2C.
     */
    @Override
    public void reqPenMcuReply(String index) {
        int indexInt = Integer.parseInt(index);
        BLELogUtil.e(TAG, "reqPenMcuReply index ..." + indexInt);
        byte[] cmd_data = new byte[11];
        cmd_data[0] = (byte) 0xF9;
        cmd_data[1] = (byte) 0xAA;
        cmd_data[2] = 0x55;
        cmd_data[3] = (byte) 0xA1;
        cmd_data[4] = (byte) 0xA2;
        cmd_data[5] = (byte) 0xA3;
        cmd_data[6] = (byte) 0xA4;
        cmd_data[7] = (byte) 0xA5;
        cmd_data[8] = (byte) 0xA6;
        cmd_data[9] = (byte) 0xA7;
        cmd_data[10] = (byte) indexInt;
        // Goes out on the offline channel rather than the command channel, and no timeout is
        // posted.
        sendCommandOffline(cmd_data);
    }

    @Override
    public void reqInvalidCode(boolean is415Pen) {
        BLELogUtil.e(TAG, "reqInvalidCode is415Pen ..." + is415Pen);
        // The two pen families use frames of different length and layout, and neither posts a
        // timeout.
        if (is415Pen) {
            cmd_data = new byte[]{0x00, 0x08, 0x06, 0x05, 0x01, (byte) 0xFF};
        } else {
            cmd_data = new byte[]{0x28, 0x01, (byte) 0xFF};
        }
        sendCommand(cmd_data);
    }

    /**
     * Does nothing until PenUtils.penDotType has been set to something other than -1, so the dot
     * type must be known before calling. No timeout is posted.
     */
    public void setLensOffsetSwitch(boolean LensOffset) {
        BLELogUtil.e(TAG, "setLensOffsetSwitch LensOffset ..." + LensOffset);
        if (PenUtils.penDotType == -1) {
            return;
        }
        byte mEndByte;
        // Only the last byte of the frame depends on the dot type. For types 18, 19, 2 and 3 the
        // flag maps to 1 or 0, and for 35 and 51 it maps to 3 or 2. Any other type sends 0
        // whatever the flag is. Example: penDotType 35 with LensOffset true gives 0x03.
        switch (PenUtils.penDotType) {
            case 18:
            case 19:
            case 2:
            case 3:
                mEndByte = (byte) (LensOffset ? 0x1 : 0x00);
                break;
            case 35:
            case 51:
                mEndByte = (byte) (LensOffset ? 0x3 : 0x2);
                break;
            default:
                mEndByte = (byte) (0x0);
                break;
        }
        byte cmd[] = new byte[]{0x00, 0x08, 0x06, 0x00, 0x08, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, mEndByte};
        sendCommand(cmd);
    }

    public void setInvalidCode(String time) {
        BLELogUtil.e(TAG, "setInvalidCode  ..." + time);
        byte cmd[] = new byte[]{0x00, 0x08, 0x06, 0x04, 0x08, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        // time must be a decimal integer string, or parseInt throws before anything is sent.
        int number = Integer.parseInt(time);
        // Written big-endian into the last two bytes, e.g. "600" = 0x0258 gives cmd[11]=0x02 and
        // cmd[12]=0x58. Values above 0xFFFF lose their high bits.
        cmd[11] = (byte) ((number >> 8) & 0xFF);
        cmd[12] = (byte) (number & 0xFF);
        BLELogUtil.d(TAG, "setInvalidCode cmd_data : " + BLEByteUtil.bytesToHexString(cmd));
        sendCommand(cmd);
    }

    @Override
    public void ReqPenYModem(boolean isReceive) {
        BLELogUtil.e(TAG, "ReqPenYModem ...");
        // Only the payload byte differs between the two directions. The frame uses the offline
        // channel and has no timeout.
        if (isReceive) {
            cmd_data = new byte[]{Constants.READ_PEN_YMODEM, 0x01, (byte) 0xA1};
        } else {
            cmd_data = new byte[]{Constants.READ_PEN_YMODEM, 0x01, (byte) 0xAA};
        }
        sendCommandOffline(cmd_data);
    }

    @Override
    public void ReqPenBattery() {
        BLELogUtil.d(TAG, "ReqPenBattery ...");
        byte[] cmd_data = new byte[3];
        cmd_data[0] = Constants.CMD_READ_BATTERY;
        cmd_data[1] = 0x01;
        cmd_data[2] = (byte) 0xFF;
        sendCommand(cmd_data);

        handler.postDelayed(
                penCommAgent.getTimeOut().mReqPenBatteryTimeOutRunnable,
                TIME_OUT);
    }

    @Override
    public void ReqPenTime() {
        BLELogUtil.d(TAG, "ReqPenTime ...");
        byte[] cmd_data = new byte[3];
        cmd_data[0] = Constants.CMD_READ_TIME;
        cmd_data[1] = 0x01;
        cmd_data[2] = (byte) 0xFF;
        sendCommand(cmd_data);
        handler.postDelayed(
                penCommAgent.getTimeOut().mReqPenTimeTimeOutRunnable,
                TIME_OUT);
    }

    @Override
    public void ReqPenAutoOffTime() {
        BLELogUtil.d(TAG, "ReqPenAutoOffTime ...");
        byte[] cmd_data = new byte[3];
        cmd_data[0] = Constants.CMD_READ_AUTOOFFTIME;
        cmd_data[1] = 0x01;
        cmd_data[2] = (byte) 0xFF;
        sendCommand(cmd_data);
        handler.postDelayed(
                penCommAgent.getTimeOut().mReqPenAutoOffTimeTimeOutRunnable,
                TIME_OUT);
    }

    @Override
    public void ReqPenUsedMem() {
        BLELogUtil.d(TAG, "ReqPenUsedMem ...");
        byte[] cmd_data = new byte[3];
        cmd_data[0] = Constants.CMD_READ_USEDMEM;
        cmd_data[1] = 0x01;
        cmd_data[2] = (byte) 0xFF;
        sendCommand(cmd_data);
        handler.postDelayed(
                penCommAgent.getTimeOut().mReqPenUsedMemTimeOutRunnable,
                TIME_OUT);
    }

    @Override
    public void ReqPenAutoOnMode() {
        BLELogUtil.d(TAG, "ReqPenAutoOnMode ...");
        byte[] cmd_data = new byte[3];
        cmd_data[0] = Constants.CMD_READ_AUTOONMODE;
        cmd_data[1] = 0x01;
        cmd_data[2] = (byte) 0xFF;
        sendCommand(cmd_data);
        handler.postDelayed(
                penCommAgent.getTimeOut().mReqPenAutoOnModeTimeOutRunnable,
                TIME_OUT);
    }

    @Override
    public void ReqPenBeep() {
        BLELogUtil.d(TAG, "ReqPenBeep ...");
        byte[] cmd_data = new byte[3];
        cmd_data[0] = Constants.CMD_READ_BEEP;
        cmd_data[1] = 0x01;
        cmd_data[2] = (byte) 0xFF;
        sendCommand(cmd_data);
        handler.postDelayed(
                penCommAgent.getTimeOut().mReqPenBeepTimeOutRunnable,
                TIME_OUT);
    }

    @Override
    public void ReqPenSensitivity() {
        BLELogUtil.d(TAG, "ReqPenSensitivity ...");
        byte[] cmd_data = new byte[3];
        cmd_data[0] = Constants.CMD_READ_SENSITIVITY;
        cmd_data[1] = 0x01;
        cmd_data[2] = (byte) 0xFF;
        sendCommand(cmd_data);
        handler.postDelayed(
                penCommAgent.getTimeOut().mReqPenSensitivityTimeOutRunnable,
                TIME_OUT);
    }

    @Override
    public void ReqPenLED() {
        BLELogUtil.d(TAG, "ReqPenLED ...");
        byte[] cmd_data = new byte[3];
        cmd_data[0] = Constants.CMD_READ_LED;
        cmd_data[1] = 0x01;
        cmd_data[2] = (byte) 0xFF;
        sendCommand(cmd_data);
        handler.postDelayed(
                penCommAgent.getTimeOut().mReqPenLEDTimeOutRunnable,
                TIME_OUT);
    }

    @Override
    public void ReqCustomerID() {
        BLELogUtil.d(TAG, "ReqCustomerID ...");
        byte[] cmd_data = new byte[3];
        cmd_data[0] = Constants.CMD_CUSTOMER_ID;
        cmd_data[1] = 0x01;
        cmd_data[2] = (byte) 0xFF;
        sendCommand(cmd_data);
        handler.postDelayed(
                penCommAgent.getTimeOut().mReqCustomerIDTimeOutRunnable,
                TIME_OUT);
    }

    @Override
    public void ReqPenType() {
        BLELogUtil.d(TAG, "ReqPenType ...");
        byte[] cmd_data = new byte[3];
        cmd_data[0] = Constants.READ_PEN_TYPE;
        cmd_data[1] = 0x01;
        cmd_data[2] = (byte) 0xFF;
        sendCommand(cmd_data);
        handler.postDelayed(
                penCommAgent.getTimeOut().mReqPenTypeTimeOutRunnable,
                TIME_OUT);
    }

    @Override
    public void ReqPenDotType() {
        BLELogUtil.d(TAG, "ReqPenDotType ...");
        byte[] cmd_data = new byte[3];
        cmd_data[0] = Constants.READ_PEN_DOTTYPE;
        cmd_data[1] = 0x01;
        cmd_data[2] = (byte) 0xFF;
        sendCommand(cmd_data);
        handler.postDelayed(
                penCommAgent.getTimeOut().mReqPenDotTypeTimeOutRunnable,
                TIME_OUT);

    }

    @Override
    public void ReqPenDataType() {
        BLELogUtil.d(TAG, "ReqPenDataType ...");
        byte[] cmd_data = new byte[3];
        cmd_data[0] = Constants.READ_PEN_DATATYPE;
        cmd_data[1] = 0x01;
        cmd_data[2] = (byte) 0xFF;
        sendCommand(cmd_data);
        handler.postDelayed(
                penCommAgent.getTimeOut().mReqPenDataTypeTimeOutRunnable,
                TIME_OUT);
    }

    @Override
    public void ReqPenEnableLED() {
        BLELogUtil.d(TAG, "ReqPenEnableLED ...");
        byte[] cmd_data = new byte[3];
        cmd_data[0] = Constants.READ_PENENABLE_LED;
        cmd_data[1] = 0x01;
        cmd_data[2] = (byte) 0xFF;
        sendCommand(cmd_data);
        handler.postDelayed(
                penCommAgent.getTimeOut().mReqPenEnableLEDTimeOutRunnable,
                TIME_OUT);
    }

    /**
     * Asks for the offline data list on the command channel, not the offline channel.
     */
    @Override
    public void ReqPenOffLineDataList() {
        BLELogUtil.d(TAG, "ReqPenOffLineDataList ...");
        byte[] cmd_data = new byte[3];
        cmd_data[0] = Constants.CMD_OFFLINE_INFO;
        cmd_data[1] = 0x01;
        cmd_data[2] = (byte) 0xFF;
        sendCommand(cmd_data);
        handler.postDelayed(
                penCommAgent.getTimeOut().mReqPenOffLineDataListTimeOutRunnable,
                TIME_OUT);
    }

    /**
     * Uses the same command byte as WritePenOffLineTransfer but with payload 0x0A, and posts no
     * timeout.
     */
    @Override
    public void ReqPenBreakPointOfflineDataList() {
        BLELogUtil.d(TAG, "ReqPenBreakPointOfflineDataList ...");
        byte[] cmd_data = new byte[3];
        cmd_data[0] = Constants.CMD_WRITE_OFFLINE_UPLOAD;
        cmd_data[1] = 0x01;
        cmd_data[2] = 0x0A;
        sendCommand(cmd_data);
    }

    @Override
    public void ReqPenPressure() {
        BLELogUtil.d(TAG, "getPenPressure ...");
        byte[] cmd_data = new byte[3];
        cmd_data[0] = Constants.CMD_READ_PRESSURE;
        cmd_data[1] = 0x01;
        cmd_data[2] = (byte) 0xFF;
        sendCommand(cmd_data);
        handler.postDelayed(
                penCommAgent.getTimeOut().mReqPenPressureTimeOutRunnable,
                TIME_OUT);
    }

    @Override
    public void WritePenName(String penName) {
        BLELogUtil.d(TAG, "WritePenName ..." + penName);
        try {
            // UTF-8 is always available in Java, so the catch branch is not reached in practice.
            // The timeout below is posted in either case.
            byte[] name = penName.getBytes("UTF-8");
            int len = name.length;
            byte[] cmd_data = new byte[len + 2];
            cmd_data[0] = Constants.CMD_WRITE_NAME;
            // The length byte holds only the low 8 bits of the encoded name length, while the copy
            // below includes every byte.
            cmd_data[1] = (byte) len;
            System.arraycopy(name, 0, cmd_data, 2, len);
            sendCommand(cmd_data);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        handler.postDelayed(
                penCommAgent.getTimeOut().mSetPenNameTimeOutRunnable,
                TIME_OUT);
    }

    @Override
    public void WritePenMac(byte[] mac) {
        // Concatenating the array logs its identity, not its bytes.
        BLELogUtil.d(TAG, "WritepenMac ..." + mac);
        int len = mac.length;
        byte[] cmd_data = new byte[len + 2];
        cmd_data[0] = Constants.CMD_WRITE_MAC;
        // The length byte is fixed at 6 whatever mac.length is, and no timeout is posted.
        cmd_data[1] = 0x06;
        System.arraycopy(mac, 0, cmd_data, 2, len);
        sendCommand(cmd_data);
    }

    @Override
    public void WritePenTime(long rtc_time) {
        BLELogUtil.d(TAG, "WritePenTime ..." + rtc_time);
        byte[] cmd_data = new byte[6];
        cmd_data[0] = Constants.CMD_WRITE_TIME;
        cmd_data[1] = 0x04;
        // Low 32 bits of rtc_time are sent little-endian, e.g. 0x12345678 goes out as 78 56 34 12.
        // Any bits above 32 are dropped.
        cmd_data[2] = (byte) (rtc_time & 0xFF);
        cmd_data[3] = (byte) ((rtc_time >> 8) & 0xFF);
        cmd_data[4] = (byte) ((rtc_time >> 16) & 0xFF);
        cmd_data[5] = (byte) ((rtc_time >> 24) & 0xFF);
        sendCommand(cmd_data);
        handler.postDelayed(
                penCommAgent.getTimeOut().mSetPenTimeTimeOutRunnable,
                TIME_OUT);
    }

    @Override
    public void WritePenAutoOnMode(boolean bIsOpen) {
        BLELogUtil.d(TAG, "WritePenAutoOnMode ..." + bIsOpen);
        byte[] cmd_data = new byte[3];
        cmd_data[0] = Constants.CMD_WRITE_AUTOONMODE;
        cmd_data[1] = 0x01;
        if (bIsOpen) {
            cmd_data[2] = 0x01;
        } else {
            cmd_data[2] = 0x00;
        }
        sendCommand(cmd_data);
        handler.postDelayed(
                penCommAgent.getTimeOut().mSetPenAutoOnModeTimeOutRunnable,
                TIME_OUT);
    }

    @Override
    public void WritePenBeep(boolean bIsOpen) {
        BLELogUtil.d(TAG, "WritePenBeep ..." + bIsOpen);
        byte[] cmd_data = new byte[3];
        cmd_data[0] = Constants.CMD_WRITE_BEEP;
        cmd_data[1] = 0x01;
        if (bIsOpen) {
            cmd_data[2] = 0x01;
        } else {
            cmd_data[2] = 0x00;
        }
        sendCommand(cmd_data);
        handler.postDelayed(
                penCommAgent.getTimeOut().mSetPenBeepTimeOutRunnable,
                TIME_OUT);
    }

    /**
     * Both arguments must be decimal integer strings, or parseInt throws before sending. No
     * timeout is posted.
     */
    @Override
    public void WritePenBuzzerBuzzes(String timeGap, String penBuzzesTime) {
        BLELogUtil.d(TAG, "WritePenBuzzerBuzzes ..penBuzzesTime:" + penBuzzesTime + ",,timeGap" + timeGap);
        byte[] cmd_data = new byte[8];
        cmd_data[0] = 0x00;
        cmd_data[1] = 0x08;
        cmd_data[2] = 0x04;
        cmd_data[3] = (byte) 0x0;
        cmd_data[4] = 0x03;
        int numTime = Integer.parseInt(penBuzzesTime);
        int interval = Integer.parseInt(timeGap);
        // The count keeps only its low 8 bits, while the interval is big-endian in two bytes, e.g.
        // timeGap "500" = 0x01F4 gives 01 F4.
        cmd_data[5] = (byte) numTime;
        cmd_data[6] = (byte) ((interval >> 8) & 0xFF);
        cmd_data[7] = (byte) (interval & 0xFF);
        sendCommand(cmd_data);
    }

    @Override
    public void WritePenAutoOffTime(short time) {
        BLELogUtil.d(TAG, "WritePenAutoOffTime ..." + time);
        byte[] cmd_data = new byte[4];
        cmd_data[0] = Constants.CMD_WRITE_AUTOOFFTIME;
        cmd_data[1] = 0x02;
        // Little-endian, the opposite order to the buzzer interval, e.g. 300 = 0x012C is sent as
        // 2C 01.
        cmd_data[2] = (byte) (time & 0xFF);
        cmd_data[3] = (byte) ((time >> 8) & 0xFF);
        sendCommand(cmd_data);
        handler.postDelayed(
                penCommAgent.getTimeOut().mSetPenAutoOffTimeTimeOutRunnable,
                TIME_OUT);
    }

    @Override
    public void WritePenFactoryRst() {
        BLELogUtil.d(TAG, "WritePenFactoryRst ...");
        byte[] cmd_data = new byte[3];
        cmd_data[0] = Constants.CMD_WRITE_FACTORYRESET;
        cmd_data[1] = 0x01;
        cmd_data[2] = 0x00;
        sendCommand(cmd_data);
        handler.postDelayed(
                penCommAgent.getTimeOut().mSetPenFactoryRstTimeOutRunnable,
                TIME_OUT);
    }

    @Override
    public void WritePenSensitivity(short val) {
        BLELogUtil.d(TAG, "WritePenSensitivity ..." + val);
        byte[] cmd_data = new byte[3];
        cmd_data[0] = Constants.CMD_WRITE_SENSITIVITY;
        cmd_data[1] = 0x01;
        // Only the low byte of val is sent, so values above 255 wrap.
        cmd_data[2] = (byte) (val & 0xFF);
        sendCommand(cmd_data);
        handler.postDelayed(
                penCommAgent.getTimeOut().mSetPenSensitivityTimeOutRunnable,
                TIME_OUT);
    }

    @Override
    public void WritePenLED(int val) {
        BLELogUtil.d(TAG, "WritePenLED ..." + val);
        byte[] cmd_data = new byte[3];
        cmd_data[0] = Constants.CMD_WRITE_LED;
        cmd_data[1] = 0x01;
        cmd_data[2] = (byte) (val & 0xFF);
        sendCommand(cmd_data);
        handler.postDelayed(
                penCommAgent.getTimeOut().mSetPenLEDTimeOutRunnable,
                TIME_OUT);
    }

    @Override
    public void WriteCustomerID(int val, int val2) {
        BLELogUtil.d(TAG, "WriteCustomerID ..." + val + "," + val2);
        byte[] cmd_data = new byte[6];
        cmd_data[0] = Constants.CMD_WRITE_CUSTOMERID;
        cmd_data[1] = 0x04;
        // Two 16-bit values, each little-endian, e.g. val 0x1234 gives 34 12. Bits above 16 in
        // either value are dropped.
        cmd_data[2] = (byte) (val & 0xFF);
        cmd_data[3] = (byte) ((val >> 8) & 0xFF);
        cmd_data[4] = (byte) (val2 & 0xFF);
        cmd_data[5] = (byte) ((val2 >> 8) & 0xFF);
        sendCommand(cmd_data);
        handler.postDelayed(
                penCommAgent.getTimeOut().mSetPenCustomerIDTimeOutRunnable,
                TIME_OUT);
    }

    @Override
    public void WritePenDotType(byte val) {
        BLELogUtil.d(TAG, "WritePenDotType ..." + val);
        byte[] cmd_data = new byte[3];
        // The frame carries the low byte of val, built from the WRITE_PEN_DATATYPE constant, and
        // arms the dot-type timeout.
        cmd_data[0] = Constants.WRITE_PEN_DATATYPE;
        cmd_data[1] = 0x01;
        cmd_data[2] = (byte) (val & 0xFF);
        sendCommand(cmd_data);
        handler.postDelayed(
                penCommAgent.getTimeOut().mSetPenDotTypeTimeOutRunnable,
                TIME_OUT);
    }

    @Override
    public void WritePenEnableLED(boolean bIsOpen) {
        BLELogUtil.d(TAG, "WritePenEnableLED ..." + bIsOpen);
        byte[] cmd_data = new byte[3];
        cmd_data[0] = Constants.WRITE_PENENABLE_LED;
        cmd_data[1] = 0x01;
        if (bIsOpen) {
            cmd_data[2] = 0x01;
        } else {
            cmd_data[2] = 0x00;
        }
        sendCommand(cmd_data);
        handler.postDelayed(
                penCommAgent.getTimeOut().mSetPenEnableLEDTimeOutRunnable,
                TIME_OUT);
    }

    @Override
    public void WritePenPointPara() {
        BLELogUtil.d(TAG, "WritePenPointPara ...");
        byte[] cmd_data = new byte[3];
        cmd_data[0] = Constants.WRITE_PENPOINT_PARA;
        cmd_data[1] = 0x01;
        cmd_data[2] = (byte) 0xFF;
        sendCommand(cmd_data);
        handler.postDelayed(
                penCommAgent.getTimeOut().mSetPenPointParaTimeOutRunnable,
                TIME_OUT);
    }

    @Override
    public void WritePenOTA() {
        BLELogUtil.d(TAG, "WritePenOTA ...");
        byte[] cmd_data = new byte[3];
        cmd_data[0] = Constants.WRITE_OTA_PARA;
        cmd_data[1] = 0x01;
        cmd_data[2] = (byte) 0xFF;
        sendCommand(cmd_data);
        handler.postDelayed(
                penCommAgent.getTimeOut().mSetPenOtaTimeOutRunnable,
                TIME_OUT);
    }

    @Override
    public void WritePenOffLineConfirm(boolean bIsSuccess) {
        BLELogUtil.d(TAG, "WritePenOffLineConfirm ..." + bIsSuccess);
        byte[] cmd_data = new byte[3];
        cmd_data[0] = Constants.CMD_OFFLINE_COMFIRM;
        cmd_data[1] = 0x01;
        if (bIsSuccess) {
            cmd_data[2] = 0x00;//表示全部网格一次性接收成功
        } else {
            cmd_data[2] = 0x01;//表示网格接收失败
        }
        sendCommand(cmd_data);
        handler.postDelayed(
                penCommAgent.getTimeOut().mSetPenOffLineConfirmTimeOutRunnable,
                TIME_OUT);
    }

    @Override
    public void WritePenOffLineTransfer(boolean flag) {
        BLELogUtil.d(TAG, "WritePenOffLineTransfer ..." + flag);
        byte[] cmd_data = new byte[3];
        cmd_data[0] = Constants.CMD_WRITE_OFFLINE_UPLOAD;
        cmd_data[1] = 0x01;
        // The timeout is posted before the frame is sent, so it is queued even when sendCommand
        // drops the frame. true sends 0x00 and false sends 0x01.
        if (flag) {
            cmd_data[2] = 0x00;//StartTransfer
            handler.postDelayed(
                    penCommAgent.getTimeOut().mStartPenOffLineTransferTimeOutRunnable,
                    TIME_OUT);
        } else {
            cmd_data[2] = 0x01;//StopTransfer
            handler.postDelayed(
                    penCommAgent.getTimeOut().mStopPenOffLineTransferTimeOutRunnable,
                    TIME_OUT);
        }
        sendCommand(cmd_data);
    }

    @Override
    public void WriteDeleteOfflineData() {
        BLELogUtil.d(TAG, "WriteDeleteOfflineData ...");
        byte[] cmd_data = new byte[3];
        cmd_data[0] = Constants.CMD_OFFLINE_DELET;
        cmd_data[1] = 0x01;
        cmd_data[2] = (byte) 0xFF;
        sendCommand(cmd_data);
        handler.postDelayed(
                penCommAgent.getTimeOut().mDeleteOfflineDataTimeOutRunnable,
                TIME_OUT);
    }

    @Override
    public void WriteOfflineDataPauseOrContinue(boolean flag) {
        BLELogUtil.d(TAG, "WriteOfflineDataPauseOrContinue ...");
        byte[] cmd_data = new byte[3];
        cmd_data[0] = Constants.CMD_WRITE_OFFLINE_PAUSE_OR_CONTINUE;
        cmd_data[1] = 0x01;
        // The encoding is the reverse of WritePenOffLineTransfer: true (continue) sends 0x01 and
        // false (pause) sends 0x00. The timeout is again posted before sending.
        if (flag) {
            cmd_data[2] = 0x01;
            handler.postDelayed(
                    penCommAgent.getTimeOut().mContinueOfflineDataTransferTimeOutRunnable,
                    TIME_OUT);
        } else {
            cmd_data[2] = 0x00;
            handler.postDelayed(
                    penCommAgent.getTimeOut().mPauseOfflineDataTransferTimeOutRunnable,
                    TIME_OUT);
        }
        sendCommand(cmd_data);
    }

    @Override
    public void WritePenSaveOfflineData(boolean flag) {
        BLELogUtil.d(TAG, "WritePenSaveOfflineData ..." + flag);
        byte[] cmd_data = new byte[3];
        cmd_data[0] = Constants.CMD_WRITE_PEN_SAVE_OFFLINE_DATA;
        cmd_data[1] = 0x01;
        if (flag) {
            cmd_data[2] = 0x01;
        } else {
            cmd_data[2] = 0x00;
        }
        sendCommand(cmd_data);
        handler.postDelayed(
                penCommAgent.getTimeOut().mWritePenSaveOfflineDataTimeOutRunnable,
                TIME_OUT);
    }

    /**
     * Fires all status requests back to back without waiting for replies, and each one posts its
     * own timeout on the handler. Results therefore depend on the pen and the link handling queued
     * writes in order.
     */
    @Override
    public void getPenAllStatus() {
        BLELogUtil.d(TAG, "Start Get Pen Status...");
        ReqPenName();
        // The four listed 130 models skip both LED requests; any other PenUtils.mPenType value,
        // including an unset one, gets them.
        if (PenUtils.mPenType != Constants.PEN_130_T41A && PenUtils.mPenType != Constants.PEN_130_T31A && PenUtils.mPenType != Constants.PEN_130_T41 && PenUtils.mPenType != Constants.PEN_130_T31) {
            ReqPenLED();
            ReqPenEnableLED();
        }
        ReqPenBeep();
        ReqPenAutoOnMode();
        ReqPenSensitivity();
        ReqPenBattery();
        ReqPenMac();
        ReqPenFirmware();
        ReqMCUPenFirmware();
        ReqCustomerID();
        ReqPenTime();
        ReqPenUsedMem();
        ReqPenAutoOffTime();
        ReqPenPressure();
        ReqPenDotType();
        ReqPenDataType();
        ReqPenType();
    }

    /**
     * Builds the same 64-byte USB frame as writeDataToLinePen, but gives it to
     * UsbController.startHeartbeat instead of sending it once. There is no Bluetooth path, and
     * without a USB controller nothing happens.
     */
    @Override
    public void startHeartBeat() {
        BLELogUtil.d(TAG, "usb startHeartBeat...");
        byte[] data = new byte[3];
        data[0] = Constants.CMD_WRITE_PEN_HEARTBEAT;
        data[1] = 0x01;
        data[2] = (byte) 0xFF;
        byte newData[] = new byte[64];
        newData[0] = (byte) 0xCF;
        newData[1] = 0x03;
        for (int i = 0; i < data.length; i++) {
            newData[i + 2] = data[i];
        }
        if (usbController != null) {
            usbController.startHeartbeat(newData);
        }
    }

    @Override
    public void readPenMcuUniqueCode() {
        BLELogUtil.d(TAG, "readPenMcuUniqueCode ...");
        byte[] cmd_data = new byte[]{Constants.CMD_READ_MCU_UINQUE_CODE, 0x01, (byte)0xFF};
        sendCommand(cmd_data);
        handler.postDelayed(
                penCommAgent.getTimeOut().mReadPenMcuUniqueCodeTimeOutRunnable,
                TIME_OUT);
    }
    /**
     * Sent on the command channel with no timeout posted.
     */
    public void readPenTestMcuVersion() {
        BLELogUtil.d(TAG, "readPenMcuUniqueCode ...");
        byte[] cmd_data = new byte[]{Constants.CMD_READ_MCU_TEST_VERSION, 0x01, (byte)0xFF};
        sendCommand(cmd_data);

    }

    /**
     * Sends caller bytes exactly as given, with no length byte added and no timeout.
     */
    public void readPenCommandData(byte[] cmd_data) {
        sendCommand(cmd_data);
    }

    /**
     * Returns a new helper without storing it, so getUpdateFirmwareUtil does not see it.
     */
    public UpdateFirmwareUtil updateMCUAndBTWith(OnUpdateFirmwareListener onUpdateFirmwareListener) {
        return new UpdateFirmwareUtil(onUpdateFirmwareListener, penCommAgent);
    }

    /**
     * Each step returns 0 on success. The first nonzero code from splitting the bin file or the
     * key file is returned and the OTA update is not started. Otherwise the result of
     * startOTAUpdate is returned.
     */
    public int updateMCUAndBTWith(
            OnUpdateFirmwareListener onUpdateFirmwareListener,
            String binFilePath, String keyFilePath) {
        updateFirmwareUtil = new UpdateFirmwareUtil(onUpdateFirmwareListener, penCommAgent);
        int i = updateFirmwareUtil.SplitBinData(binFilePath);
        if (i != 0) {
            return i;
        }
        i = updateFirmwareUtil.SplitBinKeyFile(keyFilePath);
        if (i != 0) {
            return i;
        }
        return updateFirmwareUtil.startOTAUpdate();
    }

    /**
     * Returns the helper from the most recent storing update call, or null if none has run.
     */
    public UpdateFirmwareUtil getUpdateFirmwareUtil() {
        return updateFirmwareUtil;
    }

    public int stringKeyUpdateUpdateMCUAndBTWith(OnUpdateFirmwareListener onUpdateFirmwareListener,
                                                 String binFilePath, String keyString) {
        updateFirmwareUtil = new UpdateFirmwareUtil(onUpdateFirmwareListener, penCommAgent);
        return stringKeyUpdateWith(updateFirmwareUtil, binFilePath, keyString);
    }

    public int stringKeyUpdateUpdateMCUAndBTWith(OnUpdateFirmwareListener onUpdateFirmwareListener,
                                                 String binFilePath, String keyString, boolean isCheckFileName) {
        updateFirmwareUtil = new UpdateFirmwareUtil(onUpdateFirmwareListener, penCommAgent);
        updateFirmwareUtil.setCheckFileName(isCheckFileName);
        return stringKeyUpdateWith(updateFirmwareUtil, binFilePath, keyString);
    }

    /**
     * Sets the rate to 45 before splitting. It then stops at the first nonzero code from the bin
     * file or key string step, and only starts the OTA update when both return 0.
     */
    private int stringKeyUpdateWith(UpdateFirmwareUtil updateFirmwareUtil, String binFilePath, String keyString) {
        updateFirmwareUtil.setRate(45);
        int i = updateFirmwareUtil.splitBinFile(binFilePath);
        if (i != 0) {
            return i;
        }
        i = updateFirmwareUtil.SplitBinKey(keyString);
        if (i != 0) {
            return i;
        }
        return updateFirmwareUtil.startOTAUpdate();
    }
}
