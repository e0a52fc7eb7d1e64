/*
 * Converts pen tilt angles into dot-coordinate corrections and computes angles between points and
 * vectors. angleCheckX and angleCheckY adjust a Dot's fractional coordinates in place, carrying
 * whole units into the integer coordinate, and share the static LastAngle captured at pen-down.
 * The AngleToOffset methods read the pen length, angle offset and unit sizes from PenUtils, so
 * PenUtils.setPenDisTanceAndAngle should run first for the connected pen.
 */
package com.midera.tqlpencomm.pen;

import com.midera.tqlpencomm.bean.Dot;

public class AngleUtil {

 	/**
 	 * Angle of the latest PEN_DOWN dot, shared by both checks and by every caller; angleCheckY
 	 * replaces later dots' angles with it, so a stroke's pen-down dot must be passed in first.
 	 */
 	private static int LastAngle; 

 	/**
   	 * 角度校验-x方向
   	 **/
   	public static Dot angleCheckX(Dot dot) {

   		if (dot.type == Dot.DotType.PEN_DOWN)   LastAngle=dot.angle;

   		// Keeps fx within 0..100 by borrowing a unit from x when it goes negative or carrying one
   		// into x above 100; exactly 100 is left as is.
   		if (dot.angle > 90 && dot.angle <= 270)
   		{ //右偏
   		  	dot.fx -= 0;
   		  	if (dot.fx < 0)
   		  	{
   		    	dot.x--;
   		    	dot.fx += 100;
   		  	}
   		}
   		else
   		{
   		  	dot.fx += 0;
   		  	if (dot.fx > 100)
   		  	{
   		    	dot.x++;
   		    	dot.fx -= 100;
   		  	}
   		}
   		return dot;
   	}

   	 /**
   	 * 角度校验-y方向
   	 **/
   	public static Dot angleCheckY(Dot dot) {

   		if (dot.type == Dot.DotType.PEN_DOWN)   LastAngle=dot.angle;

   		// Every dot after pen-down is shifted using the pen-down angle, so the whole stroke moves
   		// consistently.
   		if(LastAngle!=dot.angle)  dot.angle=LastAngle;

   		if (dot.angle >= 0 && dot.angle < 90)
   		{                         //[右  上]
   		  	if (dot.angle == 0) dot.angle = 1;
   		  	// Example: angle 30 gives (int)(13.333333 * 2) = 26, so fy 10 becomes -16, then
   		  	// borrows to y-1 with fy 84.
   		  	dot.fy -= (int) (13.333333f * (dot.angle / 15f));
   		  	if (dot.fy < 0)
   		  	{
   		    	dot.y--;
   		    	dot.fy += 100;
   		  	}
   		}
   		else if (dot.angle >= 90 && dot.angle < 180)
   		{                             //[左  上]
   		  	dot.fy -= (int) (13.333333f * ((180 - dot.angle) / 15f));
   		  	if (dot.fy < 0)
   		  	{
   		    	dot.y--;
   		    	dot.fy += 100;
   		  	}
   		}
   		else if (dot.angle >= 180 && dot.angle < 270)
   		{                                //[左  下]
   		  	// Downward shifts are smaller: angle 225 gives (int)(5 * 3) = 15, and the largest, at
   		  	// 180, is 30.
   		  	dot.fy += (int) (5f * ((270 - dot.angle) / 15f));
   		  	if (dot.fy > 100)
   		  	{
   		    	dot.y++;
   		    	dot.fy -= 100;
   		  	}
   		}
   		else
   		{                                //[右  下]
   		  	// Angles from 270 up, and any outside 0..359, land here; angle 330 adds 10.
   		  	dot.fy += (int) (5f * ((360 - dot.angle) / 15f));
   		  	if (dot.fy > 100)
   		  	{
   		    	dot.y++;
   		    	dot.fy -= 100;
   		  	}
   		}
   		return dot;
   	}

   	/**
   	 * 角度转换2
   	 **/
   	public static double AngleToOffsetX(int CurAngle, int InitAngle) {
   		// Example: CurAngle 0 with InitAngle 180 gives cos 180 = -1, so the result is
   		// -PENLEN_DISTANCE / XDIST_PERUNIT.
   		double radian = Math.PI * (CurAngle + InitAngle) / 180;
   		double AngleOffsetX = PenUtils.PENLEN_DISTANCE * Math.cos(radian);
   		AngleOffsetX /= PenUtils.XDIST_PERUNIT;
   		return AngleOffsetX;
   	}

   	/**
   	 * 角度转换2 X方向
   	 **/
   	public static double AngleToOffsetX(int CurAngle) {
   		double radian = Math.PI * ((CurAngle + PenUtils.ANGLEOFFSET) % 360) / 180;
   		double AngleOffsetX = PenUtils.PENLEN_DISTANCE * Math.cos(radian);
   		AngleOffsetX /= PenUtils.XDIST_PERUNIT;
   		return AngleOffsetX;
   	}

   	/**
   	 * 角度转换2 X方向 自定义笔长
   	 **/
   	public static double AngleToOffsetX(int CurAngle, double penlen_distance){
   		double radian = Math.PI * ((CurAngle + PenUtils.ANGLEOFFSET) % 360) / 180;
   		double AngleOffsetX = penlen_distance * Math.cos(radian);
   		AngleOffsetX /= PenUtils.XDIST_PERUNIT;
   		return AngleOffsetX;
   	}

   	/**
   	 * 角度转换2 y方向
   	 **/
   	public static double AngleToOffsetY(int CurAngle, int InitAngle) {
   		double radian = Math.PI * (CurAngle + InitAngle) / 180;
   		// The sine is negated, so an angle sum of 270 gives sin = -1 and a positive offset of
   		// PENLEN_DISTANCE / YDIST_PERUNIT.
   		double AngleOffsetY = PenUtils.PENLEN_DISTANCE * Math.sin(radian)*-1;
   		AngleOffsetY /= PenUtils.YDIST_PERUNIT;
   		return AngleOffsetY;
   	}

   	/**
   	 * 角度转换2 y方向
   	 **/
   	public static double AngleToOffsetY(int CurAngle) {
   		double radian = Math.PI * ((CurAngle + PenUtils.ANGLEOFFSET) % 360) / 180;
   		double AngleOffsetY = PenUtils.PENLEN_DISTANCE * Math.sin(radian)*-1;
   		AngleOffsetY /= PenUtils.YDIST_PERUNIT;
   		return AngleOffsetY;
   	}

   	/**
   	 * 角度转换2 y方向 自定义笔长
   	 **/
   	public static double AngleToOffsetY(int CurAngle, double penlen_distance){
   		double radian = Math.PI * ((CurAngle + PenUtils.ANGLEOFFSET) % 360) / 180;
   		double AngleOffsetY = penlen_distance * Math.sin(radian)*-1;
   		AngleOffsetY /= PenUtils.YDIST_PERUNIT;
   		return AngleOffsetY;
   	}

   	/**
   	 * 角度转换2 new x方向
   	 **/
   	public static double AngleToOffsetNewX(int CurAngle)
   	{
   		double radian = Math.PI * ((CurAngle + PenUtils.ANGLEOFFSET) % 360) / 180;
   		// PENLEN_DISTANCEX/Y start at 0 in PenUtils, so these return 0 until something assigns
   		// them.
   		double AngleOffsetX = PenUtils.PENLEN_DISTANCEX * Math.cos(radian);
   		AngleOffsetX /= PenUtils.XDIST_PERUNIT;
   		return AngleOffsetX;
   	}

   	/**
   	 * 角度转换2 new y方向
   	 **/
   	public static double AngleToOffsetNewY(int CurAngle)
   	{
   		double radian = Math.PI * ((CurAngle + PenUtils.ANGLEOFFSET) % 360) / 180;
   		double AngleOffsetY = PenUtils.PENLEN_DISTANCEY * Math.sin(radian) * -1;
   		AngleOffsetY /= PenUtils.YDIST_PERUNIT;
   		return AngleOffsetY;
   	}

   	/**
   	 * 两个角度的差值（不超过180）
   	 **/
   	public static int AngleDifferent(int angle1, int angle2)
   	{
   		// Example: 10 and 350 give 340, folded to 360 - 340 = 20; AngleDifferentNew would return
   		// 340.
   		int angleDiff = Math.abs(angle1 - angle2);
   		if (angleDiff > 180)
   		{
   			angleDiff = 360 - angleDiff;
   		}
   		return angleDiff;
   	}
   	
   	/**
   	 * Angle at the middle point (x2, y2): Heron's formula gives the area S, and 2S/(s1*s2) is that
   	 * angle's sine. Since asin stops at 90, an angle of 120 comes back near 60; coincident points
   	 * give NaN, which Math.round turns into 0.
   	 */
   	public static double getAngle(float ab_x1,float ab_y1,float ab_x2,float ab_y2,float ab_x3,float ab_y3){
    	double s1 = Math.sqrt(Math.pow(ab_x1 - ab_x2, 2)+Math.pow(ab_y1 - ab_y2, 2));
    	double s2 = Math.sqrt(Math.pow(ab_x3 - ab_x2, 2)+Math.pow(ab_y3 - ab_y2, 2));
    	double s3 = Math.sqrt(Math.pow(ab_x1 - ab_x3, 2)+Math.pow(ab_y1 - ab_y3, 2));
    	double p = (s1+s2+s3)/2;
		double S = Math.sqrt(p*(p-s1)*(p-s2)*(p-s3));
		return Math.round(180*Math.asin(2*S/(s1*s2))/3.14);
	}
   	
   	/**
   	 * 两个角度的差值
   	 **/
   	public static float AngleDifferentNew(float angle1, float angle2){
   		float angleDiff = Math.abs(angle1 - angle2);
   		return angleDiff;
   	}

    /**
   	 * 连续两个点的角度
   	 **/
    public static int PointsAngle(float x1, float y1, float x2, float y2){
       int WAngle;
       float Dx = x2 - x1;
       float Dy = y2 - y1;
       //atan2(y,x)返回y/x的反正切值
       double DAngle = Math.atan2(Dy, Dx);
       // Degrees in -180..180, truncated toward zero; (0,0) to (1,1) gives 45, (0,0) to (-1,0)
       // gives 180.
       WAngle = (int) (DAngle / Math.PI * 180);
       	 return WAngle;
   	}

   	/**
   	 * 连续两个点的角度
   	 **/
   	public static float PointsAngleNew(float x1, float y1, float x2, float y2){
   		float WAngle;
   		float Dx = x2 - x1;
   		float Dy = y2 - y1;
   		// Avoids division by zero for a vertical step, which then gives about 90. Example: (0,0)
   		// to (-1,1) gives t = -1, atan -45, returned as 45.
   		if (Dx==0) Dx = 0.001f;
   		float t = Dy/Dx;
		double DAngle = Math.atan2(Dy, Dx);
		DAngle = Math.atan(t);
   		WAngle = (float) (DAngle / Math.PI * 180);
   		return Math.abs(WAngle);
   	}

   	/**
   	 * 两个向量的夹角
   	 **/
   	public static double getAngleAMB(double ma_x, double ma_y,
								     double mb_x, double mb_y){
   		double v1 = ma_x * mb_x + ma_y * mb_y;
   		double ma_val = Math.sqrt(ma_x * ma_x + ma_y * ma_y);
   		double mb_val = Math.sqrt(mb_x * mb_x + mb_y * mb_y);
   		double cosM = v1 / (ma_val * mb_val);
   		// Dot product over the product of lengths, giving 0..180 degrees; a zero-length vector
   		// gives NaN.
   		double angleAMB = Math.acos(cosM) * 180 / Math.PI;
   			return angleAMB;
   	}

   	/**
   	 * 夹角计算2
   	 **/
   	public static double GetAngleAMB(double ma_x0, double ma_y0, double ma_x1,
								     double ma_y1, double ma_x2, double ma_y2){
	   	// The vertex is (ma_x1, ma_y1) and both vectors point away from it; (1,0), (0,0), (0,1)
	   	// gives 90.
	   	double ma_x = ma_x0 - ma_x1;
	   	double ma_y = ma_y0 - ma_y1;
	   	double mb_x = ma_x2 - ma_x1;
	   	double mb_y = ma_y2 - ma_y1;
	   	double v1 = (ma_x * mb_x) + (ma_y * mb_y);
	   	double ma_val = Math.sqrt(ma_x * ma_x + ma_y * ma_y);
	   	double mb_val = Math.sqrt(mb_x * mb_x + mb_y * mb_y);
	   	double cosM = v1 / (ma_val * mb_val);
	   	double angleAMB = Math.acos(cosM) * 180 / Math.PI;
	   	return angleAMB;
   }
}
