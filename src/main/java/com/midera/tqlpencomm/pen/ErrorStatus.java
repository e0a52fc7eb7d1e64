/*
 * Defines integer codes for pen communication: request message ids, Bluetooth availability errors,
 * error codes for reading pen status, changing pen settings and handling offline data, and a
 * timeout code for each request or setup exchange. Every value in the file is distinct, so one int
 * is enough to tell which case occurred. None of the constants carries behaviour.
 */
package com.midera.tqlpencomm.pen;

/**
 * Pure constant holder with no methods and no state that changes.
 */
public class ErrorStatus {
	/**
	 * 获取笔端数据指令 request
	 */
	public final int  MSG_STOP_SCAN		          =   10001;
	/**
	 * The MSG_ request ids are final but not static, so they are reached through an instance of
	 * this class rather than the class name; their decimal values of 10001 and up stay far from
	 * the hex command codes below.
	 */
	public final int  MSG_REQ_NAME		          =   20001;
	public final int  MSG_REQ_VER			      =   20002;
	public final int  MSG_REQ_TIME		          =   20003;
	public final int  MSG_REQ_FORCMAX	          =   20004;
	public final int  MSG_REQ_BAT				  =   20005;
	public final int  MSG_REQ_MEM				  =   20006;
	public final int  MSG_REQ_ONMODE	          =   20007;
	public final int  MSG_REQ_BEEP		          =   20008;
	public final int  MSG_REQ_OFFTIME	          =   20009;
	public final int  MSG_REQ_SENSI		          =   20010;
	public final int  MSG_REQ_ALLSTATUS		      =   21000;
	public final int  MSG_REQ_MAC		          =   200020;

	/**
	 * Codes for a device with no Bluetooth, no BLE support, or a Bluetooth adapter that cannot be
	 * turned on.
	 */
	public static final int ERR_NOTBLUETOOTH = 30001; //无蓝牙功能
	public static final int ERR_NOTSUPPORTBLE = 30002; //不支持BLE
	public static final int ERR_CANNOTENABLE = 30003; //不能打开蓝牙

	/*笔 状 态 命 令*/
	public static final int ERR_GET_PENNAME 					= 0x00; //获取笔的名称
	/**
	 * Status-read errors occupy 0x00..0x1A; no constant here uses 0x02 or 0x05.
	 */
	public static final int ERR_GET_PENMAC 						= 0x01; //获取mac
	public static final int ERR_GET_PENBTFIRMWARE 				= 0x03; //获取蓝牙版本
	public static final int ERR_GET_PENTIME 						= 0x04; //获取笔的实时时钟
	public static final int ERR_GET_PENBATTERY 					= 0x06; //获取电池电量
	public static final int ERR_GET_PENMEMORY 					= 0x07; //获取笔的存储空间可用率
	public static final int ERR_GET_PENAUTOPOWERMODEL 			= 0x08; //获取自动开关机模式
	public static final int ERR_GET_PENBEEPMODEL 				= 0x09; //获取提示音模式
	public static final int ERR_GET_PENAUTOOFFTIME				=0x10;//获取笔的自动关机时间
	public static final int ERR_GET_PENMCUVERSION 				= 0x11; //获取笔的版本信息
	public static final int ERR_GET_PENCUSTOMERID				= 0x12; //获取笔的customerid
	public static final int ERR_GET_PENSENSITIVITY 				= 0x13; //获取笔的力度灵敏度
	public static final int ERR_GET_PENTYPE					    = 0x14; //获取笔的TYPE
	public static final int ERR_GET_PENDOTTYPE	                = 0x15; //获取笔点阵的类型
	public static final int ERR_GET_PENDATATYPE	                = 0x16; //获取笔数据类型
	public static final int ERR_GET_PENLEDCONFIG	            = 0x17; //获取笔灯珠配置
	public static final int ERR_GET_PENENABLELED	            = 0x18; //获取笔默认配置
	/**
	 * Unlike its neighbours this code is private, so only this class can refer to it.
	 */
	private static final int ERR_GET_PENHANDWIRTECOLOR           = 0x19; //获取笔迹颜色
	public static final int ERR_GET_PENPRESSURE					= 0x1A; //获取笔压力值

	/*笔设置命令*/
	public static final int ERR_SET_PENNAME                        = 0x30; //设置笔的名称
	/**
	 * Setting-change errors run from 0x30 to 0x40, including factory reset and OTA.
	 */
	public static final int ERR_SET_PENTIME						= 0x31; //设置笔的时钟
	public static final int ERR_SET_PENSHUTDOWNTIME                = 0x32; //设置笔的关机时间
	public static final int ERR_SET_PENFACTORYRESET                = 0x33; //恢复出厂设置
	public static final int ERR_SET_PENAUTOPOWERMODEL              = 0x34; //设置自动开关机模式
	public static final int ERR_SET_PENBEEPMODEL                   = 0x35; //设置提示音模式
	public static final int ERR_SET_PENSENSITIVITY			    	= 0x36; //设置力度灵敏度
	public static final int ERR_SET_PENLEDCONFIG		                    = 0x37; //设置灯珠
	public static final int ERR_SET_PENDOTTYPE                      = 0x38; //设置点的类型
	public static final int ERR_SET_PENENABLELED                      = 0x39; //设置ENABLE LED
	public static final int ERR_SET_PENOTA                      = 0x40; //设置OTA

	/*离线数据命令*/
	public static final int ERR_OFFLINE_DATANUM                    =0x50;//获取离线数据量
	/**
	 * Offline-data errors take 0x50..0x55, one per offline transfer step from the count query to
	 * pause or resume.
	 */
	public static final int ERR_OFFLINE_STARTTRANSFER              =0x51;//设置开始传输离线数据
	public static final int ERR_OFFLINE_STOPTRANSFER                =0x52;//设置停止传输
	public static final int ERR_OFFLINE_CONFRIMRECEIVE            =0x53;//确认接收到离线数据
	public static final int ERR_OFFLINE_DELETE                    =0x54;//删除离线数据
	public static final int ERR_OFFLINE_PAUSE_OR_CONTINUE          =0x55;//暂停or继续传输

	//连接蓝牙超时
	public static final int	BLE_CONNECT_TIMEOUT    = 0x60;

	/**
	 * Timeout codes run from 0x60 upward; most read and write exchanges come as REQUEST_/SETUP_
	 * pairs with consecutive codes, such as 0x61 for reading the name and 0x62 for setting it.
	 */
	public static final int	REQUEST_NAME_TIMEOUT   = 0x61;
	public static final int	SETUP_NAME_TIMEOUT     = 0x62;

	public static final int	REQUEST_MAC_TIMEOUT           = 0x63;

	public static final int	REQUEST_FIRWARE_TIMEOUT         = 0x64;

	public static final int	REQUEST_BATTARY_TIMEOUT         = 0x65;
	public static final int	REQUEST_RTCTIME_TIMEOUT         = 0x66;
	public static final int	SETUP_RTCTIME_TIMEOUT           = 0x67;
	public static final int	REQUEST_AUTOOFFTIME_TIMEOUT     = 0x68;
	public static final int	SETUP_AUTOOFFTIME_TIMEOUT       = 0x69;
	public static final int	REQUEST_AUTOON_TIMEOUT          = 0x6a;
	public static final int	SETUP_AUTOON_TIMEOUT            = 0x6b;
	public static final int	REQUEST_BEEP_TIMEOUT            = 0x6c;
	public static final int	SETUP_BEEP_TIMEOUT              = 0x6d;
	public static final int	REQUEST_SENSITIVITY_TIMEOUT     = 0x6e;
	public static final int	SETUP_SENSITIVITY_TIMEOUT       = 0x6f;
	public static final int	REQUEST_LEDCOLOR_TIMEOUT        = 0x70;
	public static final int	SETUP_LEDCOLOR_TIMEOUT          = 0x71;

	public static final int	REQUEST_SENSITIVITYCOLLECTION_TIMEOUT        = 0x72;
	public static final int	REQUEST_PENMONDEL_TIMEOUT     = 0x73;
	public static final int	REQUEST_CODEPOINTTYPE_TIMEOUT   = 0x74;
	public static final int	SETUP_CODEPOINTTYPE_TIMEOUT     = 0x75;
	public static final int	REQUEST_LEDCONFIG_TIMEOUT       = 0x76;
	public static final int	SETUP_LEDCONFIG_TIMEOUT       = 0x77;

	public static final int	REQUEST_OFFLINEDATAINFO_TIMEOUT       = 0x78;

	/**
	 * Start, stop, pause and continue of the offline upload each get their own timeout, 0x79 to
	 * 0x7C.
	 */
	public static final int	SETUP_OFFLINEDATAUPLOADSTART_TIMEOUT       = 0x79;

	public static final int	SETUP_OFFLINEDATAUPLOADSTOP_TIMEOUT       = 0x7A;

	public static final int	SETUP_OFFLINEDATAUPLOADPAUSE_TIMEOUT       = 0x7B;

	public static final int	SETUP_OFFLINEDATAUPLOADCONTINUE_TIMEOUT       = 0x7C;

	public static final int	REQUEST_DELETEOFFLINEDATA_TIMEOUT       = 0x7D;

	public static final int	SETUP_FACTORYRST_TIMEOUT       = 0x7E;
	public static final int	REQUEST_USEDMEM_TIMEOUT       = 0x7F;

	/**
	 * MCU, customer id, point parameter, OTA and offline confirm/save timeouts continue the
	 * sequence at 0x80..0x86.
	 */
	public static final int	REQUEST_MCU_TIMEOUT       = 0x80;
	public static final int	REQUEST_CUSTOMERID_TIMEOUT       = 0x81;
	public static final int	SETUP_CUSTOMERID_TIMEOUT       = 0x82;
	public static final int	SETUP_POINTPARA_TIMEOUT       = 0x83;
	public static final int	SETUP_OTA_TIMEOUT       = 0x84;
	public static final int	CONFIRM_OFFLINECONFIRM_TIMEOUT       = 0x85;
	public static final int	SETUP_SAVE_OFFLINE_TIMEOUT       = 0x86;

	public static final int	REQUEST_MCU_UNIQUE_CODE_TIMEOUT      	= 0x87;
	/**
	 * 0xff sits well above the timeout range, so it cannot be taken for one of them.
	 */
	public static final int	REFRESH_BLE_FAILED                      = 0xff;
}
