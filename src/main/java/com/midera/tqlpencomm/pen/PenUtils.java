/*
 * Holds the connected pen's global parameters and per-type conversions. setPenDisTanceAndAngle
 * records the pen type and loads its pen length and angle offset into static fields that AngleUtil
 * reads; getPenTypeString maps a type to a display name; outputForce rescales a raw pressure value
 * for a sensitivity level. All state is public static and shared by every caller.
 */
package com.midera.tqlpencomm.pen;

import com.midera.tqlpencomm.Constants;

public class PenUtils {

		 /**
		  * Defaults match the default branch of setPenDisTanceAndAngle: length 2.9431 and offset
		  * 180.
		  */
		 public static int               mPenType             = Constants.PEN_YX201;
		 public static double            PENLEN_DISTANCE      = 2.9431;
		 public static int               ANGLEOFFSET          = 180;
		 /**
		  * Read from Constants once, when this class is first loaded.
		  */
		 public static double            XDIST_PERUNIT        = Constants.getXdistPerunit();
		 public static double            YDIST_PERUNIT        = Constants.getYdistPerunit();
		 public static int               mPenSensitivity      = 2;  //默认对应情况下的灵敏度，方便可以在不同模式下切换 
		 public static boolean           is130GetPenAllStatus=false;

		 public static int               penDotType      = -1;  //0:normal dot     1:special dot
	
		 // 笔长在X/Y方向的分量
		 public static double           PENLEN_DISTANCEX     = 0;
		 /**
		  * Nothing in this class assigns these, so AngleToOffsetNewX/Y return 0 until other code
		  * sets them.
		  */
		 public static double           PENLEN_DISTANCEY     = 0;
		 
		 public static boolean           is8ClockAlgorithm      = true; 
		 public static boolean           is5ClockAlgorithm     = true;
		 public static boolean           isMcuUpgrade   =false;
		 public static boolean           isNewMcuUpgrade   =false;
		 
		 public static boolean           isReqOfflineData   =false;
		 
	/**
	 * Only PENLEN_DISTANCE and ANGLEOFFSET change with the type; the X/Y components and unit sizes
	 * stay as they are.
	 */
	public static void setPenDisTanceAndAngle(int penType) {
		mPenType=penType;
		 switch (penType) {
		case Constants.PEN_YX201:
			// for YX-201
			PENLEN_DISTANCE = Constants.PENLEN_DISTANCE_201;
			ANGLEOFFSET = Constants.ANGLEOFFSET_201;
			break;
		 case Constants.PEN_T101:
		 case Constants.PEN_T101A:
			 // for 101 and 101A
			 PENLEN_DISTANCE = Constants.PENLEN_DISTANCE_101;
			 ANGLEOFFSET = Constants.ANGLEOFFSET_101;
			 break;
		 case Constants.PEN_T111:
		 case Constants.PEN_TQ01:
			 // for 111 and Q01
			 PENLEN_DISTANCE = Constants.PENLEN_DISTANCE_111;
			 ANGLEOFFSET = Constants.ANGLEOFFSET_111;
			 break;
		 case Constants.PEN_T112:
			 // for 112
			 PENLEN_DISTANCE = Constants.PENLEN_DISTANCE_112;
			 ANGLEOFFSET = Constants.ANGLEOFFSET_112;
			 break;
		 // The 130 series uses literal values here instead of Constants entries.
		 case Constants.PEN_130_T41A:
		 case Constants.PEN_130_T31A:
		 case Constants.PEN_130_T41:
		 case Constants.PEN_130_T31:
			 // for 130-T41A, 130-T31A, 130-T41 and 130-T31
			 PENLEN_DISTANCE = 2.8;
			 ANGLEOFFSET = 180;
			 break;
		case Constants.PEN_V8:
			PENLEN_DISTANCE = Constants.PENLEN_DISTANCE_V8;
			ANGLEOFFSET = Constants.ANGLEOFFSET_V8;
			break;
		default:
			 // for other pen
			PENLEN_DISTANCE = 2.9431;
			ANGLEOFFSET = 180;
			break;
		 }
	}
	
	/**
	 * Any type without a case yields "Unknown", so the result is never null.
	 */
	public static String getPenTypeString(int penType) {
		String typeName = "";
		switch (penType) {
		case Constants.PEN_YX201:
			typeName = Constants.NAME_YX201;
			break;
		case Constants.PEN_T111:
			typeName = Constants.NAME_T111;
			break;
		case Constants.PEN_T101:
			typeName = Constants.NAME_T101;
			break;
		case Constants.PEN_T112:
			typeName = Constants.NAME_T112;
			break;
		case Constants.PEN_T101A:
			typeName = Constants.NAME_T101A;
			break;
		case Constants.PEN_TQ01:
			typeName = Constants.NAME_TQ01;
			break;
		case Constants.PEN_PE14_M01:
			typeName = Constants.NAME_PE14_M01;
			break;
		case Constants.PEN_WB_101:
			typeName = Constants.NAME_WB_101;
			break;
		case Constants.PEN_PT14_WF101:
			typeName = Constants.NAME_PT14_WF101;
			break;
		case Constants.PEN_130_T41A:
			typeName = Constants.NAME_130_T41A;
			break;
		case Constants.PEN_130_T31A:
			typeName = Constants.NAME_130_T31A;
			break;
		case Constants.PEN_130_T41:
			typeName = Constants.NAME_130_T41;
			break;
		case Constants.PEN_130_T31:
			typeName = Constants.NAME_130_T31;
			break;
			
		default:
			typeName = "Unknown";
			break;
		}
		return typeName;
	}
	
	/**
	 * Levels 0 and 1 scale the value up by 4 and 2 with a ceiling of 0x3FF (1023); levels 3 and 4
	 * divide by 2 and 4 but keep any non-zero value at least 1; level 2 and all others return it
	 * unchanged.
	 */
	public static int outputForce(int sensitive, int req_force) {
		int force = req_force;
		switch (sensitive) {
		case 0:
			// Example: 100 becomes 400, 255 becomes 1020, and 256 or more saturates at 1023.
			if (force > 0xFF) {
				force = 0x3FF;
			} else {
				force = force << 2;
			}
			break;
		case 1:
			// Example: 300 becomes 600; 512 or more saturates at 1023.
			if (force > 0x1FF) {
				force = 0x3FF;
			} else {
				force = force << 1;
			}
			break;
		case 3:
			if (force != 0) {
				force = force / 2;
				// Keeps a non-zero input from dropping to 0: 1 / 2 = 0 is raised back to 1.
				if (force == 0) {
					force = 1;
				}
			}
			break;
		case 4:
			if (force != 0) {
				force = force / 4;
				if (force == 0) {
					force = 1;
				}
			}
		default:
			break;
		}

		return force;
	}
}
