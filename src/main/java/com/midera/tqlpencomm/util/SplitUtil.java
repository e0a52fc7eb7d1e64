/*
 * Turns raw 10-byte pen packets into decoded points. getText passes each packet to split, which
 * picks a handler from the first byte. Those handlers update fields that persist between calls:
 * the absolute position and page ids from FE headers, the latest position from FC deltas, and the
 * pen-up latch. Valid points are packed into the shared g_CompressData, which getText unpacks into
 * a text line and into the float list that getData returns. Packets must arrive in stream order,
 * because FC deltas are added to the last FE base position.
 */
package com.midera.tqlpencomm.util;

import java.util.ArrayList;

public class SplitUtil {
    private final String TAG = "splitUtil";

    /**
     * Positions in whole units plus a fraction in 1/128ths. Slots 1 and 2 hold the two most recent
     * accepted down or move points; slot 3 holds a candidate pen-up point.
     */
    private float gx1,gx2,gx3;
    private float gy1,gy2,gy3;

    /**
     * Fractions gAbsfx and gAbsfy are 0..127 in 1/128 units. gAbsX and gAbsY are the base set by
     * FE headers.
     */
    private int gAbsX,gAbsY,gAbsfx,gAbsfy;//绝对坐标 x,y
    /**
     * Last accepted down or move point, restored when a pen-up point is rejected by the pen-up
     * check.
     */
    private int gPreCX,gPreCY,gPreCfx,gPreCfy;//前一个点坐标
    /**
     * Current point: the FE base plus the latest FC delta.
     */
    private int gAbsXM,gAbsYM;
    private int gAbsXT,gAbsYT;
    private int gxBID,gyBID,gPID,gBID,gxPID,gyPID;
    private int gxOID,gyOID,gOID;
    private int gxSID,gySID,gSID;


    /**
     * Pen-up latch, cleared by an FE pen-down packet; while set, further pen-up packets are
     * dropped.
     */
    private boolean gbPenUpGot = false;
    private int gPenUpPtNo = 0;

    /**
     * One buffer reused by every call. Only indexes 0..20 are written, and only for valid packets,
     * so an invalid packet leaves the previous point in place.
     */
    byte[] g_CompressData=new byte[62];
    private   ArrayList<Float> list= new ArrayList<Float>();
    private  Boolean bIsDownFirstPackge = false;
    private  Boolean bIsOID3 = false;

    /**
     * A plain void method, not a constructor, with an empty body.
     */
    public void splitUtil(){
    }


    /**
     * Set at the end of each split call to whether the packet produced a point; getText reads it.
     */
    boolean bIsUp=false;
    private byte[] split(byte[] lpData){
        short    nshFource=0;
        byte   byte9=0;
        boolean bValidate = false;
        String status="";
        short Angle = 0;
        short Angle1= 0;
        byte Counter = 0;
        byte time = 0;
        byte fx1 = 0;
        byte fy1 = 0;
        double dtimes=0;

        int angleDiff = 0;
        // Masking with 0xFF makes the first byte unsigned so it can match 0xFC and 0xFE.
        switch(lpData[0]&0XFF){

            // FC packets carry a point relative to the FE base; the high nibble of byte 2 selects
            // the variant.
            case 0XFC:
                bValidate=true;
                time= (byte) (lpData[1]&0XFF);
                if((lpData[2] & 0XF0)/16 == 6)    //FC XX 60
                {
                    // Bit 0x04 of byte 2 is the sign; the magnitude is 2 bits of byte 2 above 6
                    // bits of byte 3, 0..255. Example: byte2 0x65 and byte3 0x28 give 1*64 + 40/4
                    // = 74, so gAbsXM = gAbsX + 74.
                    if( ((lpData[2] & 0X04)/4 ) == 1)       //0000 0100
                        gAbsXM=gAbsX+(int)((lpData[2]&3)*64 +(lpData[3]&252)/4);    //0XFC -->1111 1100
                    else if(((lpData[2] & 0X04)/4 ) == 0)
                        gAbsXM=gAbsX-(int)((lpData[2]&3)*64 +(lpData[3]&252)/4);
                    byte9=lpData[3];
                    // Fraction: 2 low bits of byte 3 times 32, plus the top 5 bits of byte 4,
                    // giving 0..127.
                    gAbsfx=(int)((byte9 & 3)*32+(lpData[4]&248)/8);
                    byte9=lpData[4];
                    if( ((byte9 & 4)/4 ) == 1 )
                    {
                        gAbsYM=gAbsY+(int)((byte9&3)*64+(lpData[5]&252)/4);
                    }
                    else if ( ((byte9 & 4)/4 ) == 0)
                    {
                        gAbsYM=gAbsY-(int)((byte9&3)*64+(lpData[5]&252)/4);
                    }
                    byte9=lpData[5];
                    gAbsfy=(int)((byte9 & 3)*32+(lpData[6]&248)/8);
                    // 9-bit angle, 0..511: 3 bits of byte 6 above the top 6 bits of byte 7.
                    Angle=(short)((lpData[6] &7)*64+(lpData[7]&252)/4);

                    // 10-bit force, 0..1023; zero means the pen is up.
                    nshFource=(short)((lpData[7]&3)*256+(lpData[8]&255));
                    Counter=lpData[9];

                    fx1=(byte)gAbsfx;
                    fy1=(byte)gAbsfy;

                    // The first zero-force packet of this kind is kept and latches gbPenUpGot;
                    // later ones are dropped until the next pen down.
                    if(nshFource==0)//pen_up
                    {
                        if(!gbPenUpGot)
                        {
                            gbPenUpGot=true;
                            // Setting the count to 3 means the 7x counting below can no longer
                            // hold back a pen-up.
                            gPenUpPtNo=0+3;
                            status="Pen Up";
                        }
                        else{
                            bValidate = false;
                        }
                    }
                    else//pen_down
                    {
                        // Saved so the pen-up check can fall back to this point.
                        gPreCX=gAbsXM;
                        gPreCY=gAbsYM;
                        gPreCfx=gAbsfx;
                        gPreCfy=gAbsfy;
                        status="Pen Move";

                    }

                }

                else if((lpData[2]&0XF0)/16==7)    //FC XX 70-
                {
                    // 7x packets keep the previous position and only report force, so a nonzero
                    // force is dropped.
                    Counter=lpData[9];
                    Angle=(short)((lpData[6] &7)*64+(lpData[7]&252)/4);
                    nshFource=(short)((lpData[7]&3)*256+(lpData[8]&255));
                    if(nshFource>0)//pen down
                    {
                        bValidate = false;

                    }else if(nshFource==0){//pen up
                        fx1=(byte)gAbsfx;
                        fy1=(byte)gAbsfy;
                        status="Pen Up 000";
                        // The first two zero-force 7x packets only raise gPenUpPtNo; the third is
                        // accepted and sets the latch. Its status differs from "Pen Up", so the
                        // pen-up check is skipped.
                        if(!gbPenUpGot){
                            if(gPenUpPtNo<2)
                            {
                                gPenUpPtNo++;
                                bValidate = false;
                            }
                            else{
                                gbPenUpGot=true;
                            }
                        }
                        else{
                            bValidate = false;
                        }
                    }
                }

                else if((lpData[2]&0XF0)/16==4){   //FC XX 40


                }else if((lpData[2]&0XF0)/16==8){  //FC XX 80

                }
                else if((lpData[2]&0XF0)/16==10){  //FC XX A-
                    // Same decoding as 6x, but a zero force is always emitted and never consults
                    // or sets the latch.
                    if( ((lpData[2] & 0X04)/4 ) == 1)       //0000 0100
                        gAbsXM=gAbsX+(int)((lpData[2]&3)*64 +(lpData[3]&252)/4);    //0XFC -->1111 1100
                    else if(((lpData[2] & 0X04)/4 ) == 0)
                        gAbsXM=gAbsX-(int)((lpData[2]&3)*64 +(lpData[3]&252)/4);
                    byte9=lpData[3];
                    gAbsfx=(int)((byte9 & 3)*32+(lpData[4]&248)/8);
                    byte9=lpData[4];
                    if( ((byte9 & 4)/4 ) == 1 )
                    {
                        gAbsYM=gAbsY+(int)((byte9&3)*64+(lpData[5]&252)/4);
                    }
                    else if ( ((byte9 & 4)/4 ) == 0)
                    {
                        gAbsYM=gAbsY-(int)((byte9&3)*64+(lpData[5]&252)/4);
                    }
                    byte9=lpData[5];
                    gAbsfy=(int)((byte9 & 3)*32+(lpData[6]&248)/8);
                    Angle=(short)((lpData[6] &7)*64+(lpData[7]&252)/4);

                    nshFource=(short)((lpData[7]&3)*256+(lpData[8]&255));
                    Counter=lpData[9];

                    fx1=(byte)gAbsfx;
                    fy1=(byte)gAbsfy;

                    // The latch values are only logged here.
                    if(nshFource==0)//pen_up
                    {
                        BLELogUtil.e(TAG,"=============pen_up1==========="+gbPenUpGot+", "+gPenUpPtNo);
                        status="Pen Up";
                    }
                    else{//pen_down
                        gPreCX=gAbsXM;
                        gPreCY=gAbsYM;
                        gPreCfx=gAbsfx;
                        gPreCfy=gAbsfy;
                        status="Pen Move";
                    }

                }
                else if((lpData[2]&0XF0)/16==11){//FC XX B-
                    // Bx: a zero force is emitted while the latch is clear, without setting it.
                    Counter=lpData[9];
                    Angle=(short)((lpData[6] &7)*64+(lpData[7]&252)/4);
                    nshFource=(short)((lpData[7]&3)*256+(lpData[8]&255));
                    if(nshFource>0)//pen down
                    {
                        bValidate = false;
                    }
                    else if(nshFource==0)//pen up
                    {
                        BLELogUtil.e(TAG,"=============pen_up2====="+gbPenUpGot+", "+gPenUpPtNo);
                        fx1=(byte)gAbsfx;
                        fy1=(byte)gAbsfy;
                        status="Pen Up 000";
                        if(!gbPenUpGot){
                            bValidate = true;
                        }
                        else{
                            bValidate = false;
                        }
                    }
                }

                break;
            case 0XFD:
                break;
            case 0XFE:
                // The low nibble of byte 1 selects the sub-type: 1 is a position or id header, 2
                // is pen down.
                switch ((lpData[1]&0X0F)) {//判定第二字节低四位
                    case 1:
                        bValidate = true;
                        // 6x header: 14-bit X and 14-bit Y base. Headers set bValidate false, so
                        // they produce no point.
                        if(((lpData[2] & 0XF0)/16) == 6) {// FE XX 60
                            gAbsX = (lpData[4] & 63) * 256 + (lpData[5] & 0XFF);
                            // The header gives 7 bits of X fraction, but only the top 2 bits of
                            // the Y fraction; FE pen down adds the low 5.
                            gAbsfx = (lpData[6] & 0XFE) / 2;
                            gAbsY = (lpData[8] & 0XFF) * 64 + (lpData[9] & 0XFC) / 4;
                            gAbsfy = (lpData[9] & 3) * 32;
                            gAbsXM = gAbsX;
                            gAbsYM = gAbsY;
                            bValidate = false;

                        }
                        else if(((lpData[2] & 0XF0)/16) == 4) {// FE XX 40

                        }
                        else if(((lpData[2] & 0XF0)/16) == 8) {// FE XX 80

                        }
                        else if(((lpData[2] & 0XF0)/16)==10){//FE XX A
                            // A-type header: ids and coordinates are spread over bytes 3..9. gSID
                            // = gxSID + 2*gySID is 0..3, and gOID = gxOID + 16*gyOID is 0..255.
                            gAbsXT = (lpData[3] & 127) * 65536 + (lpData[4] & 0XFF) * 256 + (lpData[5] & 0XFF);
                            gAbsYT = (lpData[6] & 1) * 4194304 + (lpData[7] & 0XFF) * 16384 + (lpData[8] & 0XFF) * 64 + (lpData[9] & 0XFC) / 4;
                            gxSID = ((lpData[3] & 64) / 64);
                            gySID = (lpData[6] & 1);
                            gxOID = (lpData[3] & 0X3C) / 4;
                            gyOID = (int)((lpData[7]&0XF0)/16);
                            gOID = gxOID + 16 * gyOID;
                            gSID = gxSID + 2 * gySID;

                            //book id, page id and position depend on the section id
                            switch (gSID) {
                                // Sections 0..2: a 10-bit book (0..1023), an 8-bit page, and 9-bit
                                // X and Y.
                                case 0:
                                case 1:
                                case 2:      //<3
                                    gxBID = (lpData[3] & 3) * 8 + (lpData[4] & 0XE0) / 32;
                                    gyBID = (lpData[7] & 15) * 2 + (lpData[8] & 128) / 128;
                                    gxPID = (lpData[4] & 0X1E) / 2;
                                    gyPID = (lpData[8] & 0X78) / 8;
                                    gBID = gxBID + 32 * gyBID;
                                    gPID = gxPID + 16 * gyPID;
                                    gAbsX = (lpData[4] & 1) * 256 + (lpData[5] & 0XFF);
                                    gAbsY = (lpData[8] & 7) * 64 + (lpData[9] & 0XFC) / 4;
                                    break;
                                // Section 3: a 4-bit book (0..15) and page 0..255, with 12-bit X
                                // and Y, so there is more room per page.
                                case 3:
                                    gxBID = lpData[3] & 3;
                                    gyBID = (int)((lpData[7] & 12) / 4);
                                    gxPID = (int)((lpData[4] & 0XF0) / 16);
                                    gyPID = (lpData[7] & 3) * 4 + (lpData[8] & 0XC0) / 64;
                                    gBID = gxBID + 4 * gyBID;
                                    gPID = gxPID + 16 * gyPID;
                                    gAbsX = (lpData[4] & 15) * 256 + (lpData[5] & 0XFF);
                                    gAbsY = (lpData[8] & 63) * 64 + (lpData[9] & 0XFC) / 4;
                                    break;
                            }

                            // The pen-down packet completes gAbsfy from these top 2 bits.
                            gAbsfx = ((int)(lpData[6] & 0XFE) / 2);
                            gAbsfy = (lpData[9] & 3) * 32;
                            gAbsXM = gAbsX;
                            gAbsYM = gAbsY;
                            bValidate = false;

                        }
                        break;
                    case 2:
                        bValidate = true;
                        // Adds the low 5 fraction bits to the 2 bits set by the header. Example:
                        // 64 + 9 = 73/128.
                        gAbsfy = gAbsfy + ((lpData[2] & 0XF8) / 8);
                        Angle = (short)((lpData[2] & 7) * 64 + (lpData[3] & 252) / 4);
                        nshFource = (short) ((lpData[3] & 3) * 256 + (lpData[4] & 255));
                        Counter = lpData[5];
                        // Timestamp read little-endian from bytes 6..9. Each byte is masked after
                        // shifting so sign extension cannot set higher bits.
                        long timelong = (lpData[6]&0xFF)|((lpData[7]<<8)&0xFF00)|((lpData[8]<<16)&0xFF0000)|((lpData[9]<<24)&0xFF000000);
                        BLELogUtil.e(TAG,"timelong is "+timelong);

                        fx1=(byte)gAbsfx;
                        fy1=(byte)gAbsfy;
                        gPreCX=gAbsXM;
                        gPreCY=gAbsYM;
                        gPreCfx=gAbsfx;
                        gPreCfy=gAbsfy;

                        status = "Pen Down";
                        //reset pen up
                        gbPenUpGot = false;
                        // Pen down re-arms both pen-up paths.
                        gPenUpPtNo = 0;
                        break;
                }

            // The FE case has no break, so it flows into this default, which only breaks.
            default:
                break;

        }
        // A packet whose sub-type sets no status (such as 4 or 8) carries no point.
        if (status.isEmpty()) {
            bValidate = false;
        }
        // Recorded before packing so getText can return an empty string for rejected packets.
        bIsUp=bValidate;
        if(bValidate){
            // Only the exact "Pen Up" status runs the check; "Pen Up 000" is packed unchanged.
            switch (status){
                case "Pen Up":
                    // Pen-up check. gx1/gy1 and gx2/gy2 are the last two points, gx3/gy3 is the
                    // pen-up point. The pen-up point is replaced by the last down or move point if
                    // its direction from gx1 differs by more than 30 degrees, or its step is over 3
                    // times the previous step.
                    gx3 = gAbsXM + gAbsfx / 128f;
                    // Candidate pen-up point, read from the current point before any replacement.
                    gy3 = gAbsYM + gAbsfy / 128f;
                    int ang1, ang2;
                    ang1 = PointsAngle(gx1, gy1, gx2, gy2);
                    ang2 = PointsAngle(gx1, gy1, gx3, gy3);
                    angleDiff = AngleDifferent(ang1, ang2);
                    // AngleDifferent folds the difference into 0..180. Example: directions 170 and
                    // -170 differ by 340, which becomes 20, so the point is kept.
                    if (angleDiff > 30) {
                        gAbsXM = gPreCX;
                        gAbsYM = gPreCY;
                        gAbsfx = gPreCfx;
                        gAbsfy = gPreCfy;
                    } else {
                        float f1 = gx2 - gx1;
                        float f2 = gy2 - gy1;
                        float pf1 = gx3 - gx2;
                        float pf2 = gy3 - gy2;
                        double distPenUp2L = Math.sqrt(f1 * f1 + f2 * f2);
                        double distPenLUp2 = Math.sqrt(pf1 * pf1 + pf2 * pf2);

                        // Ratio of the pen-up step to the previous step. If the previous step is
                        // zero, double division gives Infinity, which counts as over 3; if both
                        // steps are zero it gives NaN, which does not.
                        dtimes = distPenLUp2 / distPenUp2L;
                        if (dtimes > 3) {
                            gAbsXM = gPreCX;
                            gAbsYM = gPreCY;
                            gAbsfx = gPreCfx;
                            gAbsfy = gPreCfy;
                        }
                    }
                    break;
                // Pen down starts a stroke, so both history slots hold this point.
                case"Pen Down":
                    gx2 = gAbsXM + gAbsfx / 128f;
                    gy2 = gAbsYM + gAbsfy / 128f;
                    gx1 = gx2;
                    gy1 = gy2;
                    break;
                // Shifts the history: the old newest point becomes the older one.
                case "Pen Move":
                    gx1 = gx2;
                    gy1 = gy2;
                    gx2 = gAbsXM + gAbsfx / 128f;
                    gy2 = gAbsYM + gAbsfy / 128f;
                    break;
            }
            BLELogUtil.i(TAG,"---split---"+Counter);
            int SBID;
            Angle1 = Angle;
            // The bytes written here must match the offsets getText reads.
            g_CompressData[0] = Counter;
            //combine section id and book id
            SBID = gSID * 1024 + gBID;
            // Section and book are packed into SBID as section*1024 + book. Example: section 3 and
            // book 5 give 3077, stored as high byte 12 and low byte 5.
            g_CompressData[0] = Counter;//set counter
            g_CompressData[1] = (byte)(SBID / 256); //set 高位Book
            g_CompressData[2] = (byte)gOID;//set owner id
            g_CompressData[3] = (byte) (SBID % 256);//set 低位Book
            g_CompressData[4] = (byte)gPID;
            BLELogUtil.i(TAG,"pageID is "+gPID);
            // X and Y are stored as low byte then high byte. Twelve-bit sectioned coordinates fit,
            // while 6x headers may give up to 14 bits.
            g_CompressData[5] = (byte) (gAbsXM % 256);//set 低位X
            g_CompressData[6] = (byte)(gAbsXM/256); //set 高位x
            g_CompressData[7] = (byte)gAbsfx;//set fx
            g_CompressData[8] = (byte)(gAbsYM%256); //set 低位Y
            g_CompressData[9] = (byte)(gAbsYM/256); //set 高位Y
            g_CompressData[10] = (byte) gAbsfy;
            g_CompressData[11] = (byte) (nshFource % 256);//set 低位force
            g_CompressData[12] = (byte) (nshFource / 256);//set 高位force
            // time is only read from FC packets; for FE pen down it stays 0.
            g_CompressData[13] = (byte)time;
            g_CompressData[14] = (byte)0;
            g_CompressData[15] = (byte)0;
            g_CompressData[16] = (byte)0;
            g_CompressData[17] = (byte)0;
            g_CompressData[18] = (byte)0;
            g_CompressData[19] = (byte) (Angle1%256);//set angle
            g_CompressData[20] = (byte)(Angle1/256);
            BLELogUtil.i("testUp","----data replace----");
        }

        // The shared buffer is returned, not a copy.
        return g_CompressData;
    }


    /**
     * Unpacks the buffer from split, fills list, and returns the text, or "" when split produced
     * no point.
     */
    public String getText(byte[] lpdata){
        byte[] data= split(lpdata);
        String text ="";
        if(bIsDownFirstPackge){
            return "1";
        }
        BLELogUtil.i("test","------"+(data[0]&0XFF));
        // Mask each byte so values above 127 read as unsigned.
        int counter=data[0]&0XFF;
        int SBID=(data[1]&0XFF)*256+(data[3]&0XFF);
        int nSectionID= SBID/1024;
        int nOwnerID=data[2]&0XFF;
        int nBookID=SBID%1024;
        int nPageID=data[4]&0XFF;
        int x=(data[5]&0XFF)+(data[6]&0XFF)*256;
        // Converts the 1/128 fraction to hundredths. Example: 64*100/128 = 50, so X gains 0.50.
        int fx=((data[7]&0XFF)*100/128);
        int y=(data[8]&0XFF)+(data[9]&0XFF)*256;
        int fy=((data[10]&0XFF)*100/128);
        // Force is rebuilt from the high byte (12) and the low byte (11).
        int force=data[12]&0XFF;
        force<<=8;
        force+=data[11]&0XFF;

        int angle=(data[19]&0XFF)+(data[20]&0XFF)*256;

        float pointX=x+fx/100f;
        float pointY=y+fy/100f;

        // The cell index that CheckXYLocation computes is discarded here.
        CheckXYLocation(pointX, pointY);

        BLELogUtil.i("splitUtil","ACTION_OFFLINE_AVAILABLE---2---"+x+", "+fx+", "+y+", "+fy+", "+nBookID+", "+nPageID);

        // Reduces the point to its offset inside a 221 by 217 cell, rounded to two decimals.
        if(bIsOID3){
            pointX = pointX % (float) 221.0;
            pointY = pointY % (float) 217.0;
            pointX=(float)Math.round(pointX*100)/100;
            pointY=(float)Math.round(pointY*100)/100;
        }
        BLELogUtil.i("test","origin data->"+counter+", "+x+", "+y+", "+force);

        // The list is refilled on every call, even when bIsUp is false. In that case it repeats
        // the last packed point.
        list.clear();
        list.add((float)counter);
        list.add(pointX);
        list.add(pointY);
        list.add((float)force);
        text+= " Counter="+counter+", X="+pointX+", Y="+ pointY +", Force="+ force +", Angle="+ angle;

        BLELogUtil.i("testUp","----showText----"+ text);

        // A rejected packet still updates list, but the caller gets an empty string.
        if(!bIsUp){
            BLELogUtil.i("testUp","----return----");
            return "";
        }
        return text;
    }

    /**
     * Cell index for a 221 by 217 grid with 74 cells per row. Example: x=500 and y=300 give w=2
     * and h=1, so the index is 76.
     */
    private int CheckXYLocation(float x, float y)
    {
        int w,h;
        w = (int)(x/221);
        h = (int)(y/217);
        return 74*h+w;
    }

    /**
     * Returns the live list, which the next getText call clears and refills.
     */
    public ArrayList<Float> getData(){
        return list;
    }

    //返回角度差
    private int AngleDifferent(int angle1,int angle2){
        // Absolute difference of two angles in -180..180, folded so the result is the smaller
        // angle, 0..180.
        int angleDiff=Math.abs(angle1-angle2);
        if (angleDiff>180) {
            angleDiff=360-angleDiff;
        }
        return angleDiff;
    }

    /**
     * Direction from the first point to the second, in whole degrees.
     */
    private int PointsAngle(float x1,float y1,float x2,float y2){
        int WAngle;
        float Dx = x2-x1;
        float Dy = y2-y1;

        double DAngle = Math.atan2(Dy, Dx);
        // atan2 gives -pi..pi. Casting to int truncates toward zero, so 45.9 becomes 45 and -45.9
        // becomes -45.
        WAngle = (int) (DAngle/Math.PI * 180);
        return WAngle;
    }
}
