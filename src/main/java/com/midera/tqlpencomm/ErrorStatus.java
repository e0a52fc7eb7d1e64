/*
 * Defines int codes for failed and timed-out pen requests and settings, in numbered groups whose
 * ranges don't overlap, so one int identifies its group. The MSG_ codes are instance fields, so
 * reading them needs an ErrorStatus object, while every other code is static and read through the
 * class name. Each value is a literal, and no method is declared.
 */
package com.midera.tqlpencomm;

/**
 * 错误状态
 */
public class ErrorStatus {
    //停止扫描
    public final int MSG_STOP_SCAN = 10001;
    //请求笔名称超时
    public final int MSG_REQ_NAME = 20001;
    //请求固件版本超时
    public final int MSG_REQ_VER = 20002;
    //获取笔时间超时
    public final int MSG_REQ_TIME = 20003;
    /**
     * Takes 20004 in the 20001 to 20010 run, between MSG_REQ_TIME and MSG_REQ_BAT.
     */
    public final int MSG_REQ_FORCMAX = 20004;
    //获取电池电量超时
    public final int MSG_REQ_BAT = 20005;
    //获取存储数据大小超时
    public final int MSG_REQ_MEM = 20006;
    //获取自动开机设置超时
    public final int MSG_REQ_ONMODE = 20007;
    //获取铃声设置超时
    public final int MSG_REQ_BEEP = 20008;
    //获取自动关机时间超时
    public final int MSG_REQ_OFFTIME = 20009;
    //获取灵敏度超时
    public final int MSG_REQ_SENSI = 20010;
    //Get All Param
    public final int MSG_REQ_ALLSTATUS = 21000;
    //连接自动请求MAC地址超时
    public final int MSG_REQ_MAC = 200020;


    /**
     * 错误状态码
     */
    public static final int ERR_NOTBLUETOOTH = 30001;

    public static final int ERR_NOTSUPPORTBLE = 30002;

    public static final int ERR_CANNOTENABLE = 30003;


    /**
     * The ERR_GET_ codes run from 0 to 26 and leave 2, 5 and 10 to 15 unassigned.
     */
    public static final int ERR_GET_PENNAME = 0;

    public static final int ERR_GET_PENMAC = 1;

    // BT Firmware
    public static final int ERR_GET_PENBTFIRMWARE = 3;
    // Pen RTC Time
    public static final int ERR_GET_PENTIME = 4;
    // 电池电量
    public static final int ERR_GET_PENBATTERY = 6;
    // SD内存
    public static final int ERR_GET_PENMEMORY = 7;
    // 自动开机设置
    public static final int ERR_GET_PENAUTOPOWERMODEL = 8;
    // 铃声设置
    public static final int ERR_GET_PENBEEPMODEL = 9;

    public static final int ERR_GET_PENAUTOOFFTIME = 16;

    public static final int ERR_GET_PENMCUVERSION = 17;

    public static final int ERR_GET_PENCUSTOMERID = 18;

    public static final int ERR_GET_PENSENSITIVITY = 19;

    public static final int ERR_GET_PENTYPE = 20;

    public static final int ERR_GET_PENDOTTYPE = 21;

    public static final int ERR_GET_PENDATATYPE = 22;

    public static final int ERR_GET_PENLEDCONFIG = 23;
    public static final int ERR_GET_PENENABLELED = 24;

    /**
     * Private, unlike every other code here, so only code inside ErrorStatus can read this one.
     */
    private static final int ERR_GET_PENHANDWIRTECOLOR = 25;

    public static final int ERR_GET_PENPRESSURE = 26;

    /**
     * The ERR_SET_ codes are written in hex: 0x30 to 0x39 are 48 to 57, and ERR_SET_PENOTA jumps
     * to 0x40, which is 64.
     */
    public static final int ERR_SET_PENNAME = 0x30;

    public static final int ERR_SET_PENTIME = 0x31;

    public static final int ERR_SET_PENSHUTDOWNTIME = 0x32;

    public static final int ERR_SET_PENFACTORYRESET = 0x33;
    // 自动开机设置
    public static final int ERR_SET_PENAUTOPOWERMODEL = 0x34;

    public static final int ERR_SET_PENBEEPMODEL = 0x35;

    public static final int ERR_SET_PENSENSITIVITY = 0x36;

    public static final int ERR_SET_PENLEDCONFIG = 0x37;

    public static final int ERR_SET_PENDOTTYPE = 0x38;

    public static final int ERR_SET_PENENABLELED = 0x39;

    public static final int ERR_SET_PENOTA = 0x40;
// Offline
    public  final static int ERR_OFFLINE_DATANUM = 0x50;
    /**
     * The ERR_OFFLINE_ codes run from 0x50 to 0x55, which is 80 to 85 in decimal, above every
     * ERR_SET_ code.
     */
    public  final static int ERR_OFFLINE_STARTTRANSFER = 0x51;
    public  final static int ERR_OFFLINE_STOPTRANSFER = 0x52;
    public  final static int ERR_OFFLINE_CONFRIMRECEIVE = 0x53;
    public  final static int ERR_OFFLINE_DELETE = 0x54;
    public  final static int ERR_OFFLINE_PAUSE_OR_CONTINUE = 0x55;



    /////////////////////////// 错误信息 ///////////////////////
    /** 连接蓝牙超时 */
    public static final int BLE_CONNECT_TIMEOUT = 96;
    // Bt NAME
    public static final int REQUEST_NAME_TIMEOUT = 97;
    /**
     * The timeout codes climb by one from 96 to 128 with no gaps, mostly as a REQUEST_ code
     * followed by its SETUP_ counterpart.
     */
    public static final int SETUP_NAME_TIMEOUT = 98;
    // Bt MAC
    public static final int REQUEST_MAC_TIMEOUT = 99;
    // Bt Firmware
    public static final int REQUEST_FIRWARE_TIMEOUT = 100;
    // 电池电量
    public static final int REQUEST_BATTARY_TIMEOUT = 101;
    // Pen RTC Time
    public static final int REQUEST_RTCTIME_TIMEOUT = 102;
    public static final int SETUP_RTCTIME_TIMEOUT = 103;
    // 自动关机
    public static final int REQUEST_AUTOOFFTIME_TIMEOUT = 104;
    public static final int SETUP_AUTOOFFTIME_TIMEOUT = 105;
    // 开机模式
    public static final int REQUEST_AUTOON_TIMEOUT = 106;
    public static final int SETUP_AUTOON_TIMEOUT = 107;
    // 蜂鸣声
    public static final int REQUEST_BEEP_TIMEOUT = 108;
    public static final int SETUP_BEEP_TIMEOUT = 109;
    // 灵敏度
    public static final int REQUEST_SENSITIVITY_TIMEOUT = 110;
    public static final int SETUP_SENSITIVITY_TIMEOUT = 111;
    // 灯板颜色
    public static final int REQUEST_LEDCOLOR_TIMEOUT = 112;
    public static final int SETUP_LEDCOLOR_TIMEOUT = 113;
    /**
     * Has no SETUP_ partner, and the pen model code after it has none either, so from here on each
     * request and setup pair starts on an even number again.
     */
    public static final int REQUEST_SENSITIVITYCOLLECTION_TIMEOUT = 114;
    //笔型号
    public static final int REQUEST_PENMONDEL_TIMEOUT = 115;
    public static final int REQUEST_CODEPOINTTYPE_TIMEOUT = 116;
    public static final int SETUP_CODEPOINTTYPE_TIMEOUT = 117;
    public static final int REQUEST_LEDCONFIG_TIMEOUT = 118;
    public static final int SETUP_LEDCONFIG_TIMEOUT = 119;

    //离线数据
    // 数据总数
    public static final int REQUEST_OFFLINEDATAINFO_TIMEOUT = 120;
    /**
     * Upload start, stop, pause and continue each get their own timeout code, 121 to 124, while
     * the ERR_OFFLINE_ group uses a single code for pause and continue.
     */
    public static final int SETUP_OFFLINEDATAUPLOADSTART_TIMEOUT = 121;
    public static final int SETUP_OFFLINEDATAUPLOADSTOP_TIMEOUT = 122;
    public static final int SETUP_OFFLINEDATAUPLOADPAUSE_TIMEOUT = 123;
    public static final int SETUP_OFFLINEDATAUPLOADCONTINUE_TIMEOUT = 124;
    public static final int REQUEST_DELETEOFFLINEDATA_TIMEOUT = 125;
    //恢复出厂
    public static final int SETUP_FACTORYRST_TIMEOUT = 126;
    //store memory
    public static final int REQUEST_USEDMEM_TIMEOUT = 127;
    //请求MCU
    public final static int REQUEST_MCU_TIMEOUT = 128;


}
