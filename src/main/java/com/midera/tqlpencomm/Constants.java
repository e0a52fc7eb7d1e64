package com.midera.tqlpencomm;

import java.util.UUID;

/**
 * Bluetooth pen communication related constants definition
 */
public class Constants {

    /**
     * Define pen type
     */
    public static final int PEN_T101 = 0;
    /**
     * Pen type codes are fixed identifiers. They jump from 11 to 16 and 22, so a new model should
     * take an unused value; never renumber the existing ones.
     */
    public static final int PEN_T111 = 1;
    public static final int PEN_T112 = 2;
    public static final int PEN_T101A = 3;
    public static final int PEN_TQ01 = 4;
    public static final int PEN_PE14_M01 = 5;
    public static final int PEN_WB_101 = 6;
    public static final int PEN_PT14_WF101 = 7;
    public static final int PEN_130_T41A = 8;
    public static final int PEN_130_T31A = 9;
    public static final int PEN_130_T41 = 10;
    public static final int PEN_130_T31 = 11;
    public static final int PEN_YX201 = 16;
    public static final int PEN_V8 = 22;

    /**
     * Define pen name
     */
    public static final String NAME_T101 = "TQL-101";
    public static final String NAME_T111 = "TQL-111";
    public static final String NAME_T112 = "TQL-112";
    public static final String NAME_T101A = "TQL-101A";
    public static final String NAME_TQ01 = "TQL-Q01";
    public static final String NAME_PE14_M01 = "PE14-M01";
    public static final String NAME_WB_101 = "WB-101";
    public static final String NAME_PT14_WF101 = "PT14-WF101";
    public static final String NAME_130_T41A = "130-T41A";
    public static final String NAME_130_T31A = "130-T31A";
    public static final String NAME_130_T41 = "130-T41";
    public static final String NAME_130_T31 = "130-T31";
    public static final String NAME_YX201 = "YX-201";
    public static final String NAME_V8 = "V8";

    /**
     * Pen length distance and angle offset per pen model
     */
    public static final double PENLEN_DISTANCE_101 = 3.3641;
    public static final int ANGLEOFFSET_101 = 17;
    /**
     * The 101A model repeats the 101 length and angle offset exactly.
     */
    public static final double PENLEN_DISTANCE_101A = 3.3641;
    public static final int ANGLEOFFSET_101A = 17;
    public static final double PENLEN_DISTANCE_111 = 2.9431;
    public static final int ANGLEOFFSET_111 = 180;
    public static final double PENLEN_DISTANCE_112 = 2.9431;
    public static final int ANGLEOFFSET_112 = 180;
    public static final double PENLEN_DISTANCE_201 = 2.5;
    public static final int ANGLEOFFSET_201 = 180;
    public static final double PENLEN_DISTANCE_M4 = 2.5;
    public static final int ANGLEOFFSET_M4 = 180;
    public static final double PENLEN_DISTANCE_PT14_T101 = 2.8;
    public static final int ANGLEOFFSET_PT14_T101 = 180;
    /**
     * V8 shares the 101 pen length but uses a 180 angle offset, so a pair cannot be copied from a
     * model with a similar length.
     */
    public static final double PENLEN_DISTANCE_V8 = 3.3641;
    public static final int ANGLEOFFSET_V8 = 180;

    /**
     * This is mutable static state shared by every user of the class, and it starts at 0.
     */
    public static int isTurtleSpeedWrite = 0;
    /**
     * Both unit getters below read this one global flag, so setting it changes the scale of every
     * later coordinate conversion at once.
     */
    public static boolean isLargeXdistPerunit = false;//Corresponding to true when large stroke coordinates are used

    /**
     * Each coordinate unit is scaled by this factor. For example, 100 units becomes 152.4 by
     * default or 203.1 with the large flag set, about a third larger.
     */
    public static double getXdistPerunit()//Coordinate unit size, larger when isLargeXdistPerunit is set
    {
        if (Constants.isLargeXdistPerunit) {
            return 2.031;
        } else {
            return 1.524;
        }
    }

    /**
     * This reads the same flag and returns the same values as the X getter, so X and Y always
     * scale together and a unit stays square.
     */
    public static double getYdistPerunit() {
        if (Constants.isLargeXdistPerunit) {
            return 2.031;
        } else {
            return 1.524;
        }
    }

    private double XDIST_PERUNIT;
    private double YDIST_PERUNIT;

    /**
     * Descriptor UUID
     */
    public static final String STR_DESCRIPTOR_CCCD = "00002902-0000-1000-8000-00805f9b34fb";
    /**
     * 0x2902 is the standard Client Characteristic Configuration Descriptor. Writing it on a
     * notify characteristic turns notifications on.
     */
    public static final UUID DESCRIPTOR_CCCD = UUID.fromString(STR_DESCRIPTOR_CCCD);

    /**
     * Each service and characteristic UUID is a 16-bit short ID expanded over the Bluetooth base
     * UUID. Only the second group of digits differs between them.
     */
    public static final String STR_STROKE_SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";
    public static final UUID STROKE_SERVICE_UUID = UUID.fromString(STR_STROKE_SERVICE_UUID);

    public static final String STR_STROKE_WRITE_CHAR_UUID = "0000fff2-0000-1000-8000-00805f9b34fb";
    public static final UUID STROKE_WRITE_CHAR_UUID = UUID.fromString(STR_STROKE_WRITE_CHAR_UUID);

    public static final String STR_STROKE_NOTIFY_CHAR_UUID = "0000fff1-0000-1000-8000-00805f9b34fb";
    public static final UUID STROKE_NOTIFY_CHAR_UUID = UUID.fromString(STR_STROKE_NOTIFY_CHAR_UUID);

    public static final String STR_COMMAND_SERVICE_UUID = "0000f100-0000-1000-8000-00805f9b34fb";
    public static final UUID COMMAND_SERVICE_UUID = UUID.fromString(STR_COMMAND_SERVICE_UUID);

    public static final String STR_COMMAND_WRITE_CHAR_UUID = "0000f102-0000-1000-8000-00805f9b34fb";
    public static final UUID COMMAND_WRITE_CHAR_UUID = UUID.fromString(STR_COMMAND_WRITE_CHAR_UUID);

    public static final String STR_COMMAND_NOTIFY_CHAR_UUID = "0000f101-0000-1000-8000-00805f9b34fb";
    public static final UUID COMMAND_NOTIFY_CHAR_UUID = UUID.fromString(STR_COMMAND_NOTIFY_CHAR_UUID);

    public static final String STR_OFFLINE_SERVICE_UUID = "0000f200-0000-1000-8000-00805f9b34fb";
    /**
     * In the offline service the write characteristic is f201 and notify is f202. That is the
     * reverse of the command service, where write is f102 and notify is f101.
     */
    public static final UUID OFFLINE_SERVICE_UUID = UUID.fromString(STR_OFFLINE_SERVICE_UUID);

    public static final String STR_OFFLINE_WRITE_CHAR_UUID = "0000f201-0000-1000-8000-00805f9b34fb";
    public static final UUID OFFLINE_WRITE_CHAR_UUID = UUID.fromString(STR_OFFLINE_WRITE_CHAR_UUID);

    public static final String STR_OFFLINE_NOTIFY_CHAR_UUID = "0000f202-0000-1000-8000-00805f9b34fb";
    public static final UUID OFFLINE_NOTIFY_CHAR_UUID = UUID.fromString(STR_OFFLINE_NOTIFY_CHAR_UUID);

    /**
     * Define communication instructions sent to the pen
     */
    public static final byte CMD_READ_NAME = (byte) 0xA0; // Read pen name
    /**
     * Bytes from 0x80 up need the (byte) cast and are negative in Java; 0xA1 is stored as -95.
     * Compare them with a raw received byte, not with an int masked by & 0xFF.
     */
    public static final byte NOTIFY_NAME = (byte) 0xA1; // Read result notification of pen name
    /**
     * From 0xA0 through 0xEF each request is even and its reply is request + 1. For example, 0xA2
     * is answered by 0xA3.
     */
    public static final byte CMD_WRITE_NAME = (byte) 0xA2; // Set pen name
    public static final byte NOTIFY_NAME_STATUS = (byte) 0xA3; // Set result notification of pen name
    public static final byte CMD_READ_MAC = (byte) 0xA4; // Read pen MAC
    public static final byte NOTIFY_MAC = (byte) 0xA5; // Read result notification of pen MAC
    public static final byte CMD_READ_FIRMWARE = (byte) 0xA6; // Read pen firmware version
    public static final byte NOTIFY_FIRMWARE = (byte) 0xA7; // Read result notification of pen firmware version
    public static final byte CMD_READ_BATTERY = (byte) 0xA8; // Read pen battery level
    public static final byte NOTIFY_BATTERY = (byte) 0xA9; // Read result notification of pen battery level
    public static final byte CMD_READ_TIME = (byte) 0xAA; // Read pen time
    public static final byte NOTIFY_TIME = (byte) 0xAB; // Read result notification of pen time
    public static final byte CMD_WRITE_TIME = (byte) 0xAC; // Set pen time
    public static final byte NOTIFY_TIME_STATUS = (byte) 0xAD; // Set pen time to notify result
    public static final byte CMD_READ_AUTOOFFTIME = (byte) 0xB0; // Read pen power off time
    public static final byte NOTIFY_AUTOOFFTIME = (byte) 0xB1; // Read result notification of pen power off time
    public static final byte CMD_WRITE_AUTOOFFTIME = (byte) 0xB2; // Set pen power off time
    public static final byte NOTIFY_AUTOOFFTIME_STATUS = (byte) 0xB3; // Set pen power off time to notify result
    public static final byte CMD_WRITE_FACTORYRESET = (byte) 0xB4; // pen factory reset
    public static final byte NOTIFY_FACTORYRESET_STATUS = (byte) 0xB5; // pen factory reset to notify result
    public static final byte CMD_READ_USEDMEM = (byte) 0xB6; // Read pen memory usage
    public static final byte NOTIFY_USEDMEM = (byte) 0xB7; // Read result notification of pen memory usage
    public static final byte CMD_READ_AUTOONMODE = (byte) 0xB8; // Read pen enabled mode
    public static final byte NOTIFY_AUTOONMODE = (byte) 0xB9; // Read pen enabled mode to notify result
    public static final byte CMD_WRITE_AUTOONMODE = (byte) 0xBA; // Set pen enabled mode
    public static final byte NOTIFY_AUTOONMODE_STATUS = (byte) 0xBB; // Set pen enabled mode to notify result
    public static final byte CMD_READ_BEEP = (byte) 0xBC; // Read pen vibration switch
    public static final byte NOTIFY_BEEP = (byte) 0xBD; // Read pen vibration switch to notify result
    public static final byte CMD_WRITE_BEEP = (byte) 0xBE; // Set pen vibration switch
    public static final byte NOTIFY_BEEP_STATUS = (byte) 0xBF; // Set pen vibration switch to notify result
    public static final byte CMD_READ_SENSITIVITY = (byte) 0xD0; // Read pen sensitivity level
    public static final byte NOTIFY_SENSITIVITY = (byte) 0xD1; // Read result notification of pen sensitivity level
    public static final byte CMD_WRITE_SENSITIVITY = (byte) 0xD2; // Set pen sensitivity level
    public static final byte NOTIFY_SENSITIVITY_STATUS = (byte) 0xD3; // Set result notification of pen sensitivity level
    public static final byte CMD_READ_LED = (byte) 0xD4; // Read pen light switch
    public static final byte NOTIFY_LED = (byte) 0xD5; // Read result notification of pen light switch
    public static final byte CMD_WRITE_LED = (byte) 0xD6; // Set pen light switch
    public static final byte NOTIFY_LED_STATUS = (byte) 0xD7; // Set result notification of pen light switch
    public static final byte CMD_READ_PRESSURE = (byte) 0xD8; // Read pen pressure level
    public static final byte NOTIFY_PRESSURE_VALUE = (byte) 0xD9; // Read result notification of pen pressure level
    public static final byte CMD_MCUFIRMWARE = (byte) 0xDA; // Read mcu firmware version
    public static final byte NOTIFY_MCUFIRMWARE = (byte) 0xDB; // Read result notification of mcu firmware version
    public static final byte CMD_CUSTOMER_ID = (byte) 0xDC; // Read customer ID
    public static final byte NOTIFY_CUSTOMER_ID = (byte) 0xDD; // Read result notification of customer ID
    public static final byte CMD_WRITE_CUSTOMERID = (byte) 0xDE; // Set customer ID
    public static final byte NOTIFY_WRITE_CUSTOMERID = (byte) 0xDF; // Set result notification of customer ID
    public static final byte CMD_READ_OIDFORMAT = (byte) 0xE0; // Read the active dot format
    public static final byte NOTIFY_READ_OIDFORMAT = (byte) 0xE1; // Read active dot format to notify result
    public static final byte CMD_WRITE_OIDFORMAT = (byte) 0xE2; // Set the active dot format
    public static final byte NOTIFY_WRITE_OIDFORMAT = (byte) 0xE3; // Set active dot format to notify result
    public static final byte READ_PEN_TYPE = (byte) 0xE4; // Read pen type
    public static final byte NOTIFY_PEN_TYPE = (byte) 0xE5; // Read result notification of pen type
    public static final byte READ_PEN_DOTTYPE = (byte) 0xE6; // Read pen dot type
    public static final byte NOTIFY_PEN_DOTTYPE = (byte) 0xE7; // Read pen dot type to notify result
    public static final byte WRITE_PEN_DATATYPE = (byte) 0xE8; // Set pen data type
    public static final byte NOTIFY_WRITE_PEN_DATATYPE = (byte) 0xE9; // Set pen data type to notify result
    public static final byte READ_PEN_DATATYPE = (byte) 0xEA; // Read pen data type
    public static final byte NOTIFY_READ_PEN_DATATYPE = (byte) 0xEB; // Read pen data type to notify result
    public static final byte READ_PENENABLE_LED = (byte) 0xEC; // Read pen group activate LED
    public static final byte NOTIFY_PENENABLE_LED = (byte) 0xED; // Read pen group activate LED notification result
    public static final byte WRITE_PENENABLE_LED = (byte) 0xEE; // Set pen group activate LED
    public static final byte NOTIFY_WRITE_PENENABLE_LED = (byte) 0xEF; // Set pen group activate LED notification result
    /**
     * This pair is reversed: the command is 0xF1 and its reply is 0xF0.
     */
    public static final byte WRITE_CHANGE_APPLED = (byte) 0xF1; // Instructions to change the app display LED
    public static final byte NOTIFY_WRITE_CHANGE_APPLED = (byte) 0xF0; // Change the instructions on app display LED to notify the result
    public static final byte WRITE_PENPOINT_PARA = (byte) 0xF2; // Instructions to change pen point
    public static final byte NOTIFY_WRITE_PENPOINT_PARA = (byte) 0xF3; // Change pen point instructions to notify the results
    public static final byte WRITE_OTA_PARA = (byte) 0xF4; // Instructions to turn on OTA
    public static final byte NOTIFY_WRITE_OTA_PARA = (byte) 0xF5; // OTA instruction, notifies result
    public static final byte WRITE_PEN_MAC = (byte) 0xF6; // Write pen MAC address instruction
    public static final byte NOTIFY_WRITE_PEN_MAC = (byte) 0xF7; // Notify results of MAC address instructions written to the pen
    public static final byte READ_PEN_OID = (byte) 0xF8; // Read pen OID
    public static final byte NOTIFY_READ_PEN_OID = (byte) 0xF9; // Read the result notification of pen oid
    /**
     * This has the same value, 0xF9, as NOTIFY_READ_PEN_OID, so a switch on the byte can carry
     * only one of them as a case label.
     */
    public static final byte READ_PEN_YMODEM = (byte) 0xF9;
    /**
     * These two replies follow the YMODEM handshake bytes, CAN (0x18) and 'C' (0x43), not the
     * request + 1 rule.
     */
    public static final byte NOTIFY_READ_PEN_YMODEM_FAIL = (byte) 0x18;
    public static final byte NOTIFY_READ_PEN_YMODEM = (byte) 0x43;
    /**
     * This has the same value as WRITE_PEN_MAC, but its reply 0x06 differs from
     * NOTIFY_WRITE_PEN_MAC (0xF7).
     */
    public static final byte CMD_WRITE_MAC = (byte) 0xF6; // Set the MAC address of the pen
    public static final byte NOTIFY_WRITE_MAC = (byte) 0x06; // Set pen MAC address to notify result

    /**
     * These are protected, so they are visible only inside this package and to subclasses.
     */
    protected static final byte WRITE_PENENABLE_BLE_DEBUG = (byte) 0xFA;
    protected static final byte NOTIFY_WRITE_PENENABLE_BLE_DEBUG = (byte) 0xFB;

    /**
     * The offline commands again pair request with request + 1 (C0/C1, C2/C3, C6/C7, C8/C9). 0xC4
     * and 0xC5 have no matching command constant.
     */
    public static final byte CMD_OFFLINE_INFO = (byte) 0xC0; // Pen read offline data information
    public static final byte NOTIFY_OFFLINE_INFO = (byte) 0xC1; // Pen Read Offline Data Information Notification Result
    public static final byte CMD_WRITE_OFFLINE_UPLOAD = (byte) 0xC2; // Instructions to start offline data transmission
    public static final byte NOTIFY_OFFLINE_UPLOAD_STATUS = (byte) 0xC3; // Offline data transfer start result notification
    public static final byte NOTIFY_OFFLINE_STOP_STATUS = (byte) 0xC4; // Offline data transmission stop information
    public static final byte NOTIFY_OFFLINE_END_STATUS = (byte) 0xC5; // Offline data transmission end information
    public static final byte CMD_OFFLINE_COMFIRM = (byte) 0xC6; // Offline data transmission end information confirmation
    public static final byte NOTIFY_OFFLINE_CONFIRM_STATUS = (byte) 0xC7; // Result Notification of Offline Data Transmission End Information Confirmation
    public static final byte CMD_OFFLINE_DELET = (byte) 0xC8; // Delete offline data
    public static final byte NOTIFY_OFFLINE_DELET_STATUS = (byte) 0xC9; // Result Notification of Offline Data Deletion

    public static final byte CMD_WRITE_OFFLINE_RAW_DATA_UPLOAD = (byte) 0xCA; // Instructions to start raw offline data transmission
    /**
     * One command serves both pause and continue, so the reply byte, 0xCC or 0xCD, is what tells
     * the two outcomes apart.
     */
    public static final byte CMD_WRITE_OFFLINE_PAUSE_OR_CONTINUE = (byte) 0xCB; // Offline Data Pause or Continue Instructions
    public static final byte NOTIFY_OFFLINE_PAUSE_STATUS = (byte) 0xCC; // Offline data transfer pause result notification
    public static final byte NOTIFY_OFFLINE_CONTINUE_STATUS = (byte) 0xCD; // Offline data transfer to continue to notify the results

    /**
     * Values below 0x80 fit a Java byte, so the cast leaves them unchanged.
     */
    public static final byte NOTIFY_PEN_SHUT_DOWN_STATUS = (byte) 0x45; // Pen shutdown notification

    public static final byte SET_PEN_INVALID_CODE = (byte) 0x27;     //Set range to stop reporting points

    public static final byte NOTIFY_PEN_INVALID_CODE_REPORTING_RANG = (byte) 0x29;     //Set range to stop reporting

    public static final byte CMD_WRITE_PEN_SAVE_OFFLINE_DATA = (byte) 0x47; // Set how the pen saves offline data

    public static final byte NOTIFY_WRITE_PEN_SAVE_OFFLINE_DATA_STATUS = (byte) 0x48; // Result notification of the offline data save setting

    public static final byte CMD_READ_MCU_TEST_VERSION = (byte) 0x49; // Read MCU test version

    public static final byte NOTIFY_READ_MCU_TEST_VERSION = (byte) 0x4A;

    public static final byte CMD_READ_MCU_UINQUE_CODE = (byte) 0x90;//Read MCU unique code

    public static final byte NOTIFY_READ_MCU_UNIQUE_CODE = (byte) 0x91; // Read result notification of MCU unique code

    public static final byte CMD_WRITE_PEN_HEARTBEAT = (byte) 0x92; // Pen heartbeat

    /**
     * These share 0x49 and 0x4A with the MCU test version request and reply, so the byte alone
     * cannot tell which one was meant.
     */
    public static final byte CMD_WRITE_USB = (byte) 0x49;//USB line sends instructions to write pen state protocol

    public static final byte NOTIFY_CMD_WRITE_USB = (byte) 0x4A;//Executive instructions for state control protocol

    public static final byte PEN_SET_APP_ERASE_MODE = (byte) 0x93; //Set app erase mode

    public static final byte NOTIFY_SET_PEN_ERASE_MODE = (byte) 0x94; //Set erase mode result notification

    public static final byte SET_PEN_MCU_SETTING = (byte) 0x95; //Set pen mcu function

    public static final byte NOTIFY_SET_PEN_MCU_SETTING = (byte) 0x96; //Set pen mcu function feedback

    /**
     * A zero byte is used as the buzzer notification value.
     */
    public static final byte NOTIFY_SET_PEN_BUZZER_BUZZES = (byte) 0x00; //Pen buzzer


    /**
     * These are the USB vendor and product IDs used to pick out the pen when it is attached over
     * USB rather than Bluetooth.
     */
    public final static int VENDOR_ID = 0x0C45;//USB
    public final static int PRODUCT_ID = 0x7099;//USB

}
