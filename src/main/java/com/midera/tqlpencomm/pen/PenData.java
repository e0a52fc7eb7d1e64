/*
 * Decodes raw pen packets into dots and delivers each one to the penSignal listener, as online
 * dots or offline strokes. Packets with first byte 254 set page IDs and an absolute position (low
 * nibble 1) or open a stroke (low nibble 2); packets with first byte 252 carry signed offsets from
 * that position plus angle, force and a counter. split forwards every valid point directly, while
 * splitFiltration first holds back the opening points and a three-to-four point window, then
 * drops, re-places or delays points that jump or double back. Both pack each accepted point into
 * the 21-byte g_CompressData layout and call penStrokeDot, which unpacks it into a Dot and passes
 * it through sendCorrectDot (duplicate counters, tilt offset) and
 * sendDot/setDownDot/setMoveDot/setUpDot into optional midpoint smoothing and sendPointDot. One
 * shared instance from getInstance keeps all of this state between calls, so packets must be fed
 * in arrival order and a stroke's header and down packet must precede its moves.
 */
package com.midera.tqlpencomm.pen;

import android.os.Looper;

import com.midera.tqlpencomm.Constants;
import com.midera.tqlpencomm.PenCommAgent;
import com.midera.tqlpencomm.bean.Dot;
import com.midera.tqlpencomm.listener.ReceiveDotCallBack;
import com.midera.tqlpencomm.listener.TQLPenSignal;
import com.midera.tqlpencomm.util.BLELogUtil;
import com.midera.tqlpencomm.util.DotFilter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Every field below persists between packets; the 254 header and down packets reset only the
 * per-stroke parts, so the result for each packet depends on every packet before it.
 */
public class PenData {
    /*
     * Layout of g_CompressData:
     * data[0]: Counter/Data Packet No.
     * data[1]: SBID high byte
     * data[2]: OID
     * data[3]: SBID low byte
     * data[4]: PID
     * data[5]: X low byte
     * data[6]: X high byte
     * data[7]: fx
     * data[8]: Y low byte
     * data[9]: Y high byte
     * data[10]: fy
     * data[11]: Pen Force low byte
     * data[12]: Pen Force high byte
     * data[13~16]: System time
     * data[17-18]: ms bit
     * data[19]: Angle low byte
     * data[20]: Angle high byte
     */
    private final static String TAG = "PenData";
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private PenCommAgent penCommAgent;
    private TQLPenSignal penSignal;
    /**
     * Angle that the current tilt offset was computed from; sendCorrectDot recomputes the offset
     * only when a new angle differs from this by more than 45.
     */
    private int gCurAngle = 0;
    /**
     * Most recent angle that stayed within 10 of the one before it; a recompute requires the new
     * angle to be within 5 of this, so a single odd reading cannot move the offset.
     */
    private int gPAngle = 0;
    /**
     * gAbsX/gAbsY are the absolute integer position from the last 254/1 header; move packets add
     * or subtract their offset from these, not from the previous move. gAbsfx/gAbsfy hold the
     * fraction in 1/128 units (0..127).
     */
    private int gAbsX, gAbsY, gAbsfx, gAbsfy;
    /**
     * Float trail of the stroke (integer plus fraction/128): gx1/gy1 is the previous point,
     * gx2/gy2 the current one, gx3/gy3 the candidate pen-up point; the up extrapolations read
     * these.
     */
    private float gx1, gx2, gx3, gy1, gy2, gy3;
    /**
     * Position of the point being emitted; filters overwrite it to move a pen-up point before it
     * is packed.
     */
    private int gAbsXM, gAbsYM;
    /**
     * Set once a zero-force point has been taken as the pen-up of the current stroke; the down
     * packet clears it.
     */
    private boolean gbPenUpGot = false;
    private int gPenUpPtNo = 0;
    /**
     * Last move position that was not negative, substituted in splitFiltration when a decoded
     * offset drives X or Y below zero.
     */
    private int gPreCX, gPreCY, gPreCfx, gPreCfy;
    /**
     * Status of the last emitted point; splitFiltration uses "Pen Up" here to drop a forced-force
     * move that arrives after the stroke ended.
     */
    private String gPreStatus;
    /**
     * Reused output buffer; only bytes 0..20 are written, in the layout described above.
     * penStrokeDot reads it synchronously before the next point overwrites it, and the down branch
     * reuses the last packed contents to emit a synthetic up.
     */
    private byte[] g_CompressData = new byte[62];
    /**
     * Raw bit groups of section, owner, book and page IDs, combined into the g-prefixed IDs on the
     * next line.
     */
    private int gxSID, gxOID, gxBID, gxPID, gySID, gyOID, gyBID, gyPID;
    private int gSID, gOID, gBID, gPID, pointZ;
    /**
     * gSPtCnt is how many of the four gSPtX/gSPtY window slots are in use; the window holds the
     * most recent stroke points in float coordinates and is shifted by hand after every decision.
     */
    private int gSPtCnt;
    private float[] gSPtX = new float[4];
    private float[] gSPtY = new float[4];
    /**
     * Turn at the middle window point: slot 0 for points 0-1-2, slot 1 for points 1-2-3.
     */
    private int[] gAngleDiff = new int[2];
    /**
     * gbPt3Remain marks that the held third point (gPt3*) has been accepted and must be emitted
     * just before the current point; the gPt3 fields keep its raw packed values.
     */
    private boolean gbPt3Remain = false;
    private int gPt3X, gPt3Y, gPt3fx, gPt3fy, gPt3Force, gPt3Angle;
    private byte gPt3Counter;
    private long gPt3TimeLong;
    /**
     * Turn limit in degrees for treating a window as straight; each move overwrites it (30, 45 or
     * 60) from the step length.
     */
    private int gThresholdAngle = 30;
    /**
     * Segment-length ratio and absolute distance limits used with gThresholdAngle to decide
     * whether a point continues the line.
     */
    private int gThresholdTimes = 6;
    private int gThresholdDist = 10;
    /**
     * Turn at the second stroke point computed by the first-point checks.
     */
    private int g2ndAngle;
    /**
     * Index of the current point within the stroke: 0 at down, incremented by each move and by the
     * up.
     */
    private int gPtPos = 0;
    /**
     * Float copies of the first three or four stroke points used by the first-point checks.
     */
    private float[] pointX123 = new float[5];
    private float[] pointY123 = new float[5];
    private float[] pointX123New = new float[5];
    private float[] pointY123New = new float[5];
    /**
     * gbDownGot is true between an accepted down and the next up; moves of the 160 format are
     * dropped while it is false. gbUpGot records that the stroke's up was processed.
     */
    private boolean gbUpGot = false, gbDownGot = false;
    /**
     * Counter of the last move and of the up, used for the wrap-around counter difference.
     */
    private int gMCounter, gUCounter;
    /**
     * Tilt offset in coordinate units subtracted from every dot; kept between dots so small angle
     * changes reuse it.
     */
    private double gAngleOffsetX, gAngleOffsetY;
    /**
     * Set to 1 when the four-point window rejects a point as a long jump; the up handling resets
     * it.
     */
    private int gLongFlyState = 0;
    /**
     * Counters of the previous and current move; the difference is computed with a 247-step wrap
     * and then fixed to 1.
     */
    private int gMPrevCounter, gMCurCounter, gMCounterDiff, gAbsXT, gAbsYT;
    /**
     * Extrapolated or chosen pen-up position, converted back into integer and 1/128 parts before
     * packing.
     */
    private float gMUpX, gMUpY;

    /**
     * True while a stroke is open at the sendDot level; setDownDot sets it and
     * setUpDot/sendPointDot clear it. It is static, so it is shared by all users of the class.
     */
    public static boolean firstDot = false;
    // 当前的页数和本数定义
    private int gCurPageID = -1;
    private int gCurBookID = -1;

    // 算法排除仪器点的参数配置
    private Dot[] gFirstDots = new Dot[5];         // Current Point plus first 4 points
    /**
     * Per-slot flag: true means that buffered point is not emitted.
     */
    private boolean[] gbFirstDotsFly = new boolean[5]; // first points validate
    /**
     * gFirstDotsCnt counts buffered first points; gFirstDotsCheckState is 0 while buffering, 1
     * when the buffer must be flushed, 2 after the flush.
     */
    private int gFirstDotsCnt = 0;
    private int gFirstDotsCheckState = 0;
    /**
     * True when the buffered first points end with the pen-up, which changes how the checks set
     * the float trail.
     */
    private boolean gbFirstDotsUp = false;
    /**
     * Turn in degrees at or above which the pen-up is pulled back onto the last kept point.
     */
    private int gThresholdUpAngle = 65;
    /**
     * Ratio limit in the four-point check; optimizationMoveDot uses five times it (40) as a step
     * limit and setUpDot uses it as a distance limit.
     */
    private double gFlyDist = 8;
    private float lastDownX = 0;
    private float lastDownY = 0;
    /**
     * Set by the four-point check when two tight point pairs lie far apart; the next point decides
     * which pair is dropped.
     */
    private boolean isNeedFiveCheck = false;

    // 摩尔点系统坐标定位
    private int gPreAbsX, gPreAbsY; // 保存先前点的点坐标
    private boolean gbAbsXYSet = false; // 先前点坐标是否已保存
    /**
     * Coordinate remap selector read in penStrokeDot; with the value 1 the remap branch there is
     * skipped.
     */
    private int gXYDataFormat = 1; // 1:Dot File 0:Position File 2:Paper Size File

    // data parsing parameters
    private long systemTime = 0;
    private long lastDownTime = 0;
    /**
     * Clock value of the last move packet; a later down timestamp is pushed past it.
     */
    private long lastUpTime = 0;
    /**
     * Passed to penStrokeDot with each point; the 128, 160, 176 and 224 formats set it.
     */
    private boolean bOID4 = false;
    /**
     * Bit 0x08 of byte 2 in a 160-format packet.
     */
    boolean bIsInvalid = false;
    /**
     * Added to every down timestamp.
     */
    private long firstTRCdiffTime = 0;

    /**
     * Last and second-to-last dots emitted on the sendDot path; the up and move filters compare
     * the new dot against them.
     */
    private Dot lastDot = null;
    private Dot oldLastDot = null;
    /**
     * Larger integer-coordinate difference plus one between the last two moves, used as the
     * baseline for the up-distance ratio.
     */
    private double lastDistence = 1.0;
    private double distence = 1.0;
    /**
     * Number of dots received by sendCorrectDot in this stroke; a pen-up delivered by sendPointDot
     * resets it to 0.
     */
    private int CountDot = 0;

    public DotFilter dot_filterx = new DotFilter();
    public DotFilter dot_filtery = new DotFilter();

    /*  算法过滤类   */
    private Queue<Dot> weightRemovalQueue = new LinkedList<>(); //    存储已处理的这个大小的数据 用来过滤是否发送
    /**
     * Last 10 dots delivered by sendPointDot, checked the same way; it is not cleared at pen-up.
     */
    private Queue<Dot> weightRemovalQueue2 = new LinkedList<>(); //    存储已处理的这个大小的数据 用来过滤是否发送
    /**
     * Distances between consecutive dots of the stroke, trimmed toward 20 entries;
     * getMoveDotQueueDits sums the last five.
     */
    private List<Double> moveDotQueueDits = new ArrayList<>();  // 存储每个点到下个点的距离
    /**
     * Up to 31 recent dots of the stroke; setUpDot replays them when the stroke has fewer than 4.
     */
    private List<Dot> cumulativeDot = new ArrayList<>(); // 需要不停反复累积的queue
    private boolean isQueueHave; // 进来的counter 是否在这些存储中有重复

    /*  新优化算法过滤类   */
    private Dot[] gLastDot = new Dot[4];       // 当前点和先前点
    /**
     * Value of CountDot when the down candidate arrived; later dots are placed by their distance
     * from it.
     */
    private int downDotIndex; // 记录下Down点的标识

    //    判断是否是新算法的标志位
    private boolean isSplitFiltration;
    private int sendPenTypeInt;
    private int sendPageSize;
    private boolean sendPenOffset;
    private boolean isChange;

    /**
     * Shared instance returned by getInstance.
     */
    private static PenData mPenData = null;
    private static ReceiveDotCallBack mReceiveDotCallBack;
    private static ReceiveDotCallBack mOriginalReceiveDotCallBack;
    private boolean currentIsOnline;


    /**
     * Builds the instance on first use under a lock on the literal "PenData"; later calls return
     * it and ignore their argument.
     */
    public static PenData getInstance(PenCommAgent penCommAgent) {
        if (mPenData == null) {
            synchronized ("PenData") {
                if (mPenData == null) {
                    mPenData = new PenData(penCommAgent);
                }
            }
        }
        return mPenData;
    }

    /**
     * The pen agent is stored for later use; every buffered first-dot slot is created up front so
     * the down and move branches can write into slots 0..3 without null checks.
     */
    private PenData(PenCommAgent penCommAgent) {
        this.penCommAgent = penCommAgent;

        for (int k = 0; k < 5; k++) gFirstDots[k] = new Dot();
    }

    /**
     * Must be set before the first dot is delivered, since sendPointDot calls it without a null
     * check.
     */
    public void setPensignal(TQLPenSignal penSignal) {
        this.penSignal = penSignal;
    }

    public synchronized void split(byte[] lpData, boolean bIsOnline) {
        // Marks this packet for the plain downstream path: no down-candidate window, no up
        // correction, no midpoint smoothing.
        isSplitFiltration = false;
        boolean bValidate = false;
        short Angle = 0, Force = 0;
        byte Counter = 0;
        int angleDiff = 0;
        byte time = 0;
        String status = "";
        double dtimes = 0;
        // First byte picks the packet kind: 252 is a move packet, 254 a header or down packet;
        // anything else emits nothing.
        switch (lpData[0] & 0xff) {
            case 252:
                // Byte 1 is the time step since the previous packet; it advances the clock and
                // becomes lastUpTime so the next down can be forced past it.
                time = (byte) (lpData[1] & 0xff);
                systemTime += time;
                lastUpTime = systemTime;
                bValidate = true;
                // High nibble of byte 2 selects the layout: 96 and 160 carry position offsets, 112
                // and 176 only angle, force and counter, 64 and 128 nothing that is emitted.
                if ((lpData[2] & 0xf0) == 96) {
                    bOID4 = false;
                    if ((lpData[2] & 0x4) == 0x4) {
                        // Bit 0x4 of byte 2 is the sign and the offset is 8 bits: low 2 bits of
                        // byte 2 then top 6 of byte 3. Example: byte2 = 0x65, byte3 = 0x28 gives
                        // sign set, 1<<6 + 10 = 74, so gAbsXM = gAbsX + 74.
                        gAbsXM = gAbsX + (((lpData[2] & 0x3) << 6) + ((lpData[3] & 0xfc) >> 2));
                    } else if ((lpData[2] & 0x4) == 0) {
                        gAbsXM = gAbsX - (((lpData[2] & 0x3) << 6) + ((lpData[3] & 0xfc) >> 2));
                    }
                    // Fraction is 7 bits, 2 from byte 3 and 5 from byte 4, in 1/128 units.
                    gAbsfx = ((lpData[3] & 0x3) << 5) + ((lpData[4] & 0xf8) >> 3);
                    if ((lpData[4] & 0x4) == 0x4) {
                        // Y offset uses the same sign-and-magnitude layout shifted into bytes 4
                        // and 5.
                        gAbsYM = gAbsY + (((lpData[4] & 0x3) << 6) + ((lpData[5] & 0xfc) >> 2));
                    } else if ((lpData[4] & 0x4) == 0) {
                        gAbsYM = gAbsY - (((lpData[4] & 0x3) << 6) + ((lpData[5] & 0xfc) >> 2));
                    }
                    gAbsfy = ((lpData[5] & 0x3) << 5) + ((lpData[6] & 0xf8) >> 3);
                    // Angle is 9 bits (low 3 of byte 6, top 6 of byte 7), force 10 bits (low 2 of
                    // byte 7, all of byte 8), counter byte 9.
                    Angle = (short) (((lpData[6] & 0x7) << 6) + ((lpData[7] & 0xfc) >> 2));
                    Force = (short) (((lpData[7] & 0x3) << 8) + (lpData[8] & 0xff));
                    Counter = lpData[9];
                    // First zero-force point becomes the up; later zero-force points are still
                    // forwarded, with an empty status so the float trail is left alone.
                    if (Force == 0) {
                        if (!gbPenUpGot) {
                            gbPenUpGot = true;
                            status = "Pen Up";
                        } else bValidate = true;
                    } else {
                        status = "Pen Move";
                    }
                } else if ((lpData[2] & 0xf0) == 112) {
                    bOID4 = false;
                    Counter = lpData[9];
                    Angle = (short) (((lpData[6] & 0x7) << 6) + ((lpData[7] & 0xfc) >> 2));
                    Force = (short) (((lpData[7] & 0x3) << 8) + (lpData[8] & 0xff));
                    bValidate = true;
                } else if ((lpData[2] & 0xf0) == 64) {
                    bOID4 = false;
                    bValidate = false;
                } else if ((lpData[2] & 0xf0) == 128) {
                    bOID4 = true;
                    bValidate = false;

                } else if ((lpData[2] & 0xf0) == 160) {
                    bOID4 = true;
                    if ((lpData[2] & 0x08) == 0x08) {
                        bIsInvalid = true;
                    } else {
                        bIsInvalid = false;
                    }
                    if ((lpData[2] & 0x4) == 0x4) {
                        gAbsXM = gAbsX + (((lpData[2] & 0x3) << 6) + ((lpData[3] & 0xfc) >> 2));
                    } else if ((lpData[2] & 0x4) == 0) {
                        gAbsXM = gAbsX - (((lpData[2] & 0x3) << 6) + ((lpData[3] & 0xfc) >> 2));
                    }
                    gAbsfx = ((lpData[3] & 0x3) << 5) + ((lpData[4] & 0xf8) >> 3);
                    if ((lpData[4] & 0x4) == 0x4) {
                        gAbsYM = gAbsY + (((lpData[4] & 0x3) << 6) + ((lpData[5] & 0xfc) >> 2));
                    } else if ((lpData[4] & 0x4) == 0) {
                        gAbsYM = gAbsY - (((lpData[4] & 0x3) << 6) + ((lpData[5] & 0xfc) >> 2));
                    }
                    gAbsfy = ((lpData[5] & 0x3) << 5) + ((lpData[6] & 0xf8) >> 3);
                    Angle = (short) (((lpData[6] & 0x7) << 6) + ((lpData[7] & 0xfc) >> 2));
                    Force = (short) (((lpData[7] & 0x3) << 8) + (lpData[8] & 0xff));
                    Counter = lpData[9];
                    bValidate = true;
                    BLELogUtil.d(TAG, "-------1111 bValidate-------" + bValidate + "=====Force=====" + Force+",gbPenUpGot========="+gbPenUpGot);
                    if (Force == 0) {
                        gbPenUpGot = true;
                        gPenUpPtNo++;
                        status = "Pen Up";
                    } else {
                        status = "Pen Move";
                    }

                } else if ((lpData[2] & 0xf0) == 176) {
                    bOID4 = true;
                    Counter = lpData[9];
                    Angle = (short) (((lpData[6] & 0x7) << 6) + ((lpData[7] & 0xfc) >> 2));
                    Force = (short) (((lpData[7] & 0x3) << 8) + (lpData[8] & 0xff));
                    bValidate = false;
                    BLELogUtil.d(TAG, "-------2222 bValidate-------" + bValidate + "=====Force=====" + Force+",gbPenUpGot========="+gbPenUpGot);
                    if (Force > 0) {
                        bValidate = false;
                    } else if (Force == 0) {

                        if (!gbPenUpGot && gPenUpPtNo == 2) {
                            gbPenUpGot = true;
                            status = "Pen Up";
                            bValidate = true;
                            // Up is placed one step past the last point along the last segment:
                            // 2*gx2 - gx1.
                            gMUpX = 2 * gx2 - gx1;
                            gMUpY = 2 * gy2 - gy1;
                            // Float to integer plus 1/128 via hundredths. Example: gx1 = 10.5, gx2
                            // = 11.0 gives 11.5, XM = 1150, gAbsXM = 11, gAbsfx = 50*128/100 = 64.
                            int XM = (int) (gMUpX * 100);
                            gAbsXM = XM / 100;
                            gAbsfx = (XM % 100) * 128 / 100;
                            int YM = (int) (gMUpY * 100);
                            gAbsYM = YM / 100;
                            gAbsfy = (YM % 100) * 128 / 100;
                        } else if (bValidate == false) gPenUpPtNo++;
                    }
                }
                break;
            // Low nibble of byte 1 selects header (1) or down (2); its high nibble is stored as
            // color.
            case 254:
                switch (lpData[1] & 0x0f) {
                    case 1:
                        bValidate = true;
                        color = (lpData[1] & 0xf0) >> 4;
                        BLELogUtil.d(TAG, "lpDcata[1]=" + lpData[1] + ",color=" + color);

                        // Absolute X is 14 bits (low 6 of byte 4 and byte 5) and Y 14 bits (byte 8
                        // and top 6 of byte 9); the header only sets position and is not emitted.
                        if ((lpData[2] & 0xf0) == 96) { // one dot packet
                            bOID4 = false;
                            gAbsX = (((lpData[4] & 0x3f) << 8) + (lpData[5] & 0xff));
                            gAbsfx = (lpData[6] & 0xfe) >> 1;
                            gAbsY = (((lpData[8] & 0xff) << 6) + ((lpData[9] & 0xfc) >> 2));
                            gAbsfy = ((lpData[9] & 0x3) << 5);
                            gAbsXM = gAbsX;
                            gAbsYM = gAbsY;
                            bValidate = false;
                        } else if ((lpData[2] & 0xf0) == 64) {
                            bOID4 = false;
                            bValidate = false;
                        } else if ((lpData[2] & 0xf0) == 128) {
                            bOID4 = true;
                            bValidate = false;
                        } else if ((lpData[2] & 0xf0) == 160) {
                            bOID4 = true;
                            if ((lpData[2] & 0x08) == 0x08) {
                                bIsInvalid = true;
                            } else {
                                bIsInvalid = false;
                            }
                            // Section is 2 bits (byte 3 bit 6 and byte 6 bit 0) and owner 8 bits
                            // (nibble of byte 3 and high nibble of byte 7), so gSID is always
                            // 0..3.
                            gxSID = (lpData[3] & 0x40) >> 6;
                            gySID = lpData[6] & 1;
                            gxOID = (lpData[3] & 0x3c) >> 2;
                            gyOID = (lpData[7] & 0xf0) >> 4;
                            gOID = gyOID * 16 + gxOID;
                            gSID = gySID * 2 + gxSID;
                            /*Book & Page IDs are separated for SID=0,1,2,3
                                Book & Page IDs are in one Byte for others*/
                            switch (gSID) {
                                case 0:
                                case 1:
                                case 2:
                                    if (gSID == 1 && gOID >= 200) {
                                        gxBID = ((lpData[3] & 0x3) << 1) + ((lpData[4] & 0x80) >> 7);
                                        gyBID = (lpData[7] & 0xe) >> 1;
                                        gxPID = (lpData[4] & 0x78) >> 3;
                                        gyPID = ((lpData[7] & 0x1) << 3) + ((lpData[8] & 0xe0) >> 5);
                                        gBID = gyBID * 8 + gxBID;
                                        gPID = gyPID * 16 + gxPID;
                                        gAbsX = (((lpData[4] & 0x7) << 8) + (lpData[5] & 0xff));
                                        gAbsY = (((lpData[8] & 0x1f) << 6) + ((lpData[9] & 0xfc) >> 2));
                                    } else if (gSID == 2 && gOID >= 200) {
                                        gxBID = lpData[3] & 0x3;
                                        gyBID = (lpData[7] & 0xc) >> 2;
                                        gxPID = (lpData[4] & 0xf0) >> 4;
                                        gyPID = ((lpData[7] & 0x3) << 2) + ((lpData[8] & 0xc0) >> 6);
                                        gBID = gyBID * 4 + gxBID;
                                        gPID = gyPID * 16 + gxPID;
                                        gAbsX = (((lpData[4] & 0xf) << 8) + (lpData[5] & 0xff));
                                        gAbsY = (((lpData[8] & 0x3f) << 6) + ((lpData[9] & 0xfc) >> 2));
                                    } else {
                                        gxBID = ((lpData[3] & 0x3) << 3) + ((lpData[4] & 0xe0) >> 5);
                                        gyBID = ((lpData[7] & 0xf) << 1) + ((lpData[8] & 0x80) >> 7);
                                        gxPID = (lpData[4] & 0x1e) >> 1;
                                        gyPID = (lpData[8] & 0x78) >> 3;
                                        gBID = gyBID * 32 + gxBID;
                                        gPID = gyPID * 16 + gxPID;
                                        gAbsX = (((lpData[4] & 0x1) << 8) + (lpData[5] & 0xff));
                                        gAbsY = (((lpData[8] & 0x7) << 6) + ((lpData[9] & 0xfc) >> 2));
                                    }
                                    BLELogUtil.i(TAG, "split: gBID=" + gBID + ",gPID=" + gPID);
                                    break;
                                case 3:
                                    gxBID = lpData[3] & 0x3;
                                    gyBID = (lpData[7] & 0xc) >> 2;
                                    gxPID = (lpData[4] & 0xf0) >> 4;
                                    gyPID = ((lpData[7] & 0x3) << 2) + ((lpData[8] & 0xc0) >> 6);
                                    gBID = gyBID * 4 + gxBID;
                                    gPID = gyPID * 16 + gxPID;
                                    gAbsX = (((lpData[4] & 0xf) << 8) + (lpData[5] & 0xff));
                                    gAbsY = (((lpData[8] & 0x3f) << 6) + ((lpData[9] & 0xfc) >> 2));
                                    break;
                            }
                            // X fraction is the top 7 bits of byte 6; Y fraction gets only its top
                            // 2 bits here, and the down packet adds the low 5, so the header must
                            // come right before its down.
                            gAbsfx = (lpData[6] & 0xfe) >> 1;
                            gAbsfy = (lpData[9] & 0x3) << 5;
                            gAbsXM = gAbsX;
                            gAbsYM = gAbsY;
                            // The header itself is never emitted; it only sets state for the
                            // following down and moves.
                            bValidate = false;
                        }
                        break;
                    case 2:
                        bValidate = true;
                        // Completes the Y fraction started by the header with the top 5 bits of
                        // byte 2.
                        gAbsfy += ((lpData[2] & 0xf8) >> 3);
                        Angle = (short) (((lpData[2] & 0x7) << 6) + ((lpData[3] & 0xfc) >> 2));
                        Force = (short) (((lpData[3] & 0x3) << 8) + (lpData[4] & 0xff));
                        Counter = lpData[5];
                        status = "Pen Down";
                        // A new stroke clears the up bookkeeping so the next zero-force point is
                        // treated as this stroke's up.
                        gbPenUpGot = false;
                        gPenUpPtNo = 0;
                        // Bytes 6..9 hold a little-endian seconds value, converted to
                        // milliseconds.
                        systemTime = (lpData[6] & 0xff) + ((lpData[7] << 8) & 0x0000ff00)
                                + ((lpData[8] << 16) & 0x00ff0000) + ((lpData[9] << 24) & 0xff000000);
                        systemTime *= 1000;
                        systemTime += firstTRCdiffTime;
                        // Keeps timestamps increasing across strokes. Example: lastUpTime = 5000
                        // and a header time of 4000 gives 5008.
                        if (systemTime <= lastUpTime) /*down timestamp*/
                        {
                            systemTime = lastUpTime + 8;
                        }
                        break;
                }

            default:
                break;
        }
        BLELogUtil.d(TAG, "-------bValidate-------" + bValidate + "=====Force=====" + Force+",bOID4========="+bOID4);
        // Only valid points update the float trail and are packed; headers and skipped layouts
        // stop here.
        if (bValidate) {
            switch (status) {
                case "Pen Down":
                    // At down both trail points equal the down position, so the first
                    // extrapolation step is zero.
                    gx2 = gAbsXM + (float) gAbsfx / 128;
                    gy2 = gAbsYM + (float) gAbsfy / 128;
                    gx1 = gx2;
                    gy1 = gy2;
                    break;
                case "Pen Move":
                    gx1 = gx2;
                    gy1 = gy2;
                    gx2 = gAbsXM + (float) gAbsfx / 128;
                    gy2 = gAbsYM + (float) gAbsfy / 128;
                    break;
                case "Pen Up":
                    BLELogUtil.d(TAG, "pen up is " + gAbsXM +", "+ gAbsfx +", "+ gAbsYM +", "+ gAbsfy );

                    // A zero position leaves gx3/gy3 at their old values, though the point is
                    // still packed and sent.
                    if (gAbsXM == 0 && gAbsYM == 0) {
                        break;
                    }
                    gx3 = gAbsXM + (float) gAbsfx / 128;
                    gy3 = gAbsYM + (float) gAbsfy / 128;
                    break;
            }
            // Splits the clock into seconds and milliseconds. Example: 1234567 ms gives MS = 567
            // and SS = 1234, packed as bytes 210, 4, 0, 0 and 55, 2.
            int MS = (int) (systemTime % 1000);
            long SS = systemTime / 1000;
            // Section and book share two bytes as section*1024 + book; penStrokeDot splits them
            // with /1024 and %1024. The largest value, 3*1024 + 1023 = 4095, fits.
            int SBID = gSID * 1024 + gBID;
            g_CompressData[0] = Counter;
            g_CompressData[1] = (byte) (SBID / 256);
            g_CompressData[2] = (byte) gOID;
            g_CompressData[3] = (byte) (SBID % 256);
            g_CompressData[4] = (byte) gPID;
            g_CompressData[5] = (byte) (gAbsXM % 256);
            g_CompressData[6] = (byte) (gAbsXM / 256);
            g_CompressData[7] = (byte) gAbsfx;
            g_CompressData[8] = (byte) (gAbsYM % 256);
            g_CompressData[9] = (byte) (gAbsYM / 256);
            g_CompressData[10] = (byte) gAbsfy;
            g_CompressData[11] = (byte) (Force % 256);
            g_CompressData[12] = (byte) (Force / 256);
            g_CompressData[13] = (byte) (SS % 256);
            SS /= 256;
            g_CompressData[14] = (byte) (SS % 256);
            SS /= 256;
            g_CompressData[15] = (byte) (SS % 256);
            g_CompressData[16] = (byte) (SS / 256);
            g_CompressData[17] = (byte) (MS % 256);
            g_CompressData[18] = (byte) (MS / 256);
            g_CompressData[19] = (byte) (Angle % 256);
            g_CompressData[20] = (byte) (Angle / 256);

            BLELogUtil.d(TAG, "pen up is " + gAbsXM +", "+ gAbsfx +", "+ gAbsYM +", "+ gAbsfy );

            // Handed on synchronously, so the shared buffer is read before the next packet
            // rewrites it.
            penStrokeDot(g_CompressData, bIsOnline, bOID4);

        }
    }

    /**
     * 摩尔点算法类
     */
    public synchronized void splitFiltration(byte[] lpData, Boolean bIsOnline) {
        // Same decoding as split, but points pass through the first-point check and the window
        // filter before packing. Setting this flag sends the surviving points down the filtered
        // path.
        isSplitFiltration = true;
        boolean bValidate = false;
        short Angle = 0, Force = 0;
        byte Counter = 0;
        int angleDiff = 0;
        double dtimes = 0;
        byte time = 0;
        String status = "";
        Dot oDot = new Dot();

        switch (lpData[0] & 0xff) {
            case 252:
                // Time handling matches split: the step advances the clock and becomes lastUpTime.
                bValidate = true;
                time = (byte) (lpData[1] & 0xff);
                systemTime += time;
                lastUpTime = systemTime;
                if ((lpData[2] & 0xf0) == 96) {
                    bOID4 = false;
                    if ((lpData[2] & 0x4) == 0x4) {
                        gAbsXM = gAbsX + (((lpData[2] & 0x3) << 6) + ((lpData[3] & 0xfc) >> 2));
                    } else if ((lpData[2] & 0x4) == 0) {
                        gAbsXM = gAbsX - (((lpData[2] & 0x3) << 6) + ((lpData[3] & 0xfc) >> 2));
                    }
                    gAbsfx = ((lpData[3] & 0x3) << 5) + ((lpData[4] & 0xf8) >> 3);
                    if ((lpData[4] & 0x4) == 0x4) {
                        gAbsYM = gAbsY + (((lpData[4] & 0x3) << 6) + ((lpData[5] & 0xfc) >> 2));
                    } else if ((lpData[4] & 0x4) == 0) {
                        gAbsYM = gAbsY - (((lpData[4] & 0x3) << 6) + ((lpData[5] & 0xfc) >> 2));
                    }
                    gAbsfy = ((lpData[5] & 0x3) << 5) + ((lpData[6] & 0xf8) >> 3);
                    Angle = (short) (((lpData[6] & 0x7) << 6) + ((lpData[7] & 0xfc) >> 2));
                    Force = (short) (((lpData[7] & 0x3) << 8) + (lpData[8] & 0xff));
                    Counter = lpData[9];
                    if (Force == 0) {
                        if (!gbPenUpGot) {
                            gbPenUpGot = true;
                            gPenUpPtNo = 3; // 强制让它到实点上抬起
                            status = "Pen Up";
                        } else bValidate = false;
                    } else {
                        // Saves the last position that went out as a move, for the
                        // negative-coordinate substitution below.
                        gPreCX = gAbsXM;
                        gPreCY = gAbsYM;
                        gPreCfx = gAbsfx;
                        gPreCfy = gAbsfy;
                        status = "Pen Move";
                    }
                } else if ((lpData[2] & 0xf0) == 112) {
                    bOID4 = false;
                    Counter = lpData[9];
                    Angle = (short) (((lpData[6] & 0x7) << 6) + ((lpData[7] & 0xfc) >> 2));
                    Force = (short) (((lpData[7] & 0x3) << 8) + (lpData[8] & 0xff));
                    if (Force > 0) {
                        bValidate = false;
                    } else if (Force == 0) {
                        status = "Pen Up 000";

                        if (!gbPenUpGot) {
                            gbPenUpGot = true;
                            gPenUpPtNo = 3; // 强制让它到实点上抬起
                            status = "Pen Up";
                            bValidate = true;
                            gMUpX = 2 * gx2 - gx1;
                            gMUpY = 2 * gy2 - gy1;
                            int XM = (int) (gMUpX * 100);
                            gAbsXM = XM / 100;
                            gAbsfx = (XM % 100) * 128 / 100;
                            int YM = (int) (gMUpY * 100);
                            gAbsYM = YM / 100;
                            gAbsfy = (YM % 100) * 128 / 100;
                        } else bValidate = false;
                    }
                } else if ((lpData[2] & 0xf0) == 64) {
                    bOID4 = false;
                    bValidate = false;
                } else if ((lpData[2] & 0xf0) == 128) {
                    bOID4 = true;
                    bValidate = false;
                } else if ((lpData[2] & 0xf0) == 160) {
                    bOID4 = true;
                    // Same offset decoding as the 96 layout.
                    if ((lpData[2] & 0x4) == 0x4) {
                        gAbsXM = gAbsX + (((lpData[2] & 0x3) << 6) + ((lpData[3] & 0xfc) >> 2));
                    } else if ((lpData[2] & 0x4) == 0) {
                        gAbsXM = gAbsX - (((lpData[2] & 0x3) << 6) + ((lpData[3] & 0xfc) >> 2));
                    }
                    gAbsfx = ((lpData[3] & 0x3) << 5) + ((lpData[4] & 0xf8) >> 3);
                    if ((lpData[4] & 0x4) == 0x4) {
                        gAbsYM = gAbsY + (((lpData[4] & 0x3) << 6) + ((lpData[5] & 0xfc) >> 2));
                    } else if ((lpData[4] & 0x4) == 0) {
                        gAbsYM = gAbsY - (((lpData[4] & 0x3) << 6) + ((lpData[5] & 0xfc) >> 2));
                    }
                    gAbsfy = ((lpData[5] & 0x3) << 5) + ((lpData[6] & 0xf8) >> 3);
                    Angle = (short) (((lpData[6] & 0x7) << 6) + ((lpData[7] & 0xfc) >> 2));
                    Force = (short) (((lpData[7] & 0x3) << 8) + (lpData[8] & 0xff));
                    Counter = lpData[9];
                    // Records the header position once per header; the header branch clears the
                    // flag so the next stroke records a new one.
                    if (!gbAbsXYSet) {
                        gPreAbsX = gAbsX;
                        gPreAbsY = gAbsY;
                        gbAbsXYSet = true;
                    }

                    // A pressed point that follows an emitted up is dropped here before any state
                    // changes.
                    if (gPreStatus == "Pen Up" && Force > 0) {
                        BLELogUtil.e("算法过滤", "算法排除点当前被排除的地点过滤掉 Counter = " + (Counter & 0xff));
                        return;
                    }

                    bValidate = true;
                    // 如果落下笔Down点能接收，就能接收后续的Move点
                    if (gbDownGot == false) bValidate = false;
                    // 如果出现Force点等于0的情况，说明是非标笔，进入如下的模式
                    if (Force == 0) {
                        // A negative decoded position is replaced by the last good move position.
                        if (gAbsXM < 0 || gAbsYM < 0) // 这个是过滤蓝点个坐标问题
                        {
                            gAbsXM = gPreCX;
                            gAbsYM = gPreCY;
                            gAbsfx = gPreCfx;
                            gAbsfy = gPreCfy;
                        }
                        gbPenUpGot = true;
                        gPenUpPtNo++;
                        if (gPenUpPtNo == 1 || gPenUpPtNo == 2) {
                            status = "Pen Move";
                            Force = 1;
                        } else status = "Pen Up";
                    } else {
                        if (gAbsXM < 0 || gAbsYM < 0) // 这个是过滤蓝点个坐标问题
                        {
                            gAbsXM = gPreCX;
                            gAbsYM = gPreCY;
                            gAbsfx = gPreCfx;
                            gAbsfy = gPreCfy;
                        }
                        gPreCX = gAbsXM;
                        gPreCY = gAbsYM;
                        gPreCfx = gAbsfx;
                        gPreCfy = gAbsfy;
                        status = "Pen Move";
                    }
                } else if (((lpData[2] & 0xf0) == 176) || ((lpData[2] & 0xf0) == 224)) {
                    bOID4 = true;
                    Counter = lpData[9];
                    Angle = (short) (((lpData[6] & 0x7) << 6) + ((lpData[7] & 0xfc) >> 2));
                    Force = (short) (((lpData[7] & 0x3) << 8) + (lpData[8] & 0xff));
                    if (Force > 0) {
                        bValidate = false;
                    } else if (Force == 0) {
                        bValidate = true;
                        gbPenUpGot = true;
                        gPenUpPtNo++;
                        status = "Pen Up";
                        gMUpX = gx2;
                        gMUpY = gy2;
                        // Example: gx2 = 7.25 gives XM = 725, gAbsXM = 7, gAbsfx = 25*128/100 =
                        // 32.
                        int XM = (int) (gMUpX * 100);
                        gAbsXM = XM / 100;
                        gAbsfx = (XM % 100) * 128 / 100;
                        int YM = (int) (gMUpY * 100);
                        gAbsYM = YM / 100;
                        gAbsfy = (YM % 100) * 128 / 100;

                    }
                }
                break;
            // Header and down decoding matches split, except the header also clears gbAbsXYSet.
            case 254:
                switch (lpData[1] & 0x0f) {
                    case 1:
                        bValidate = true;
                        color = (lpData[1] & 0xf0) >> 4;
                        if ((lpData[2] & 0xf0) == 96) { // one dot packet
                            bOID4 = false;
                            gAbsX = (((lpData[4] & 0x3f) << 8) + (lpData[5] & 0xff));
                            gAbsfx = (lpData[6] & 0xfe) >> 1;
                            gAbsY = (((lpData[8] & 0xff) << 6) + ((lpData[9] & 0xfc) >> 2));
                            gAbsfy = ((lpData[9] & 0x3) << 5);
                            gAbsXM = gAbsX;
                            gAbsYM = gAbsY;
                            bValidate = false;
                        } else if ((lpData[2] & 0xf0) == 64) {
                            bOID4 = false;
                            bValidate = false;
                        } else if ((lpData[2] & 0xf0) == 128) {
                            bOID4 = true;
                            bValidate = false;
                        } else if ((lpData[2] & 0xf0) == 160) {
                            bOID4 = true;
                            gxSID = (lpData[3] & 0x40) >> 6;
                            gySID = lpData[6] & 1;
                            gxOID = (lpData[3] & 0x3c) >> 2;
                            gyOID = (lpData[7] & 0xf0) >> 4;
                            gOID = gyOID * 16 + gxOID;
                            gSID = gySID * 2 + gxSID;
                            BLELogUtil.d(TAG, "split: gxSID=" + gxSID + ",gySID=" + gySID);
                            BLELogUtil.d(TAG, "split: gxOID=" + gxOID + ",gyOID=" + gyOID);
                            BLELogUtil.d(TAG, "split: gSID=" + gSID + ",gOID=" + gOID);

                            /*
                             Book & Page IDs are separated for SID=0,1,2,3
                             Book & Page IDs are in one Byte for others
                             */
                            switch (gSID) {
                                case 0:
                                case 1:
                                case 2:
                                    if (gSID == 1 && gOID >= 200) {
                                        gxBID = ((lpData[3] & 0x3) << 1) + ((lpData[4] & 0x80) >> 7);
                                        gyBID = (lpData[7] & 0xe) >> 1;
                                        gxPID = (lpData[4] & 0x78) >> 3;
                                        gyPID = ((lpData[7] & 0x1) << 3) + ((lpData[8] & 0xe0) >> 5);
                                        gBID = gyBID * 8 + gxBID;
                                        gPID = gyPID * 16 + gxPID;
                                        gAbsX = (((lpData[4] & 0x7) << 8) + (lpData[5] & 0xff));
                                        gAbsY = (((lpData[8] & 0x1f) << 6) + ((lpData[9] & 0xfc) >> 2));
                                    } else if (gSID == 2 && gOID >= 200) {
                                        gxBID = lpData[3] & 0x3;
                                        gyBID = (lpData[7] & 0xc) >> 2;
                                        gxPID = (lpData[4] & 0xf0) >> 4;
                                        gyPID = ((lpData[7] & 0x3) << 2) + ((lpData[8] & 0xc0) >> 6);
                                        gBID = gyBID * 4 + gxBID;
                                        gPID = gyPID * 16 + gxPID;
                                        gAbsX = (((lpData[4] & 0xf) << 8) + (lpData[5] & 0xff));
                                        gAbsY = (((lpData[8] & 0x3f) << 6) + ((lpData[9] & 0xfc) >> 2));
                                    } else {
                                        gxBID = ((lpData[3] & 0x3) << 3) + ((lpData[4] & 0xe0) >> 5);
                                        gyBID = ((lpData[7] & 0xf) << 1) + ((lpData[8] & 0x80) >> 7);
                                        gxPID = (lpData[4] & 0x1e) >> 1;
                                        gyPID = (lpData[8] & 0x78) >> 3;
                                        gBID = gyBID * 32 + gxBID;
                                        gPID = gyPID * 16 + gxPID;
                                        gAbsX = (((lpData[4] & 0x1) << 8) + (lpData[5] & 0xff));
                                        gAbsY = (((lpData[8] & 0x7) << 6) + ((lpData[9] & 0xfc) >> 2));
                                    }
                                    break;
                                case 3:
                                    gxBID = lpData[3] & 0x3;
                                    gyBID = (lpData[7] & 0xc) >> 2;
                                    gxPID = (lpData[4] & 0xf0) >> 4;
                                    gyPID = ((lpData[7] & 0x3) << 2) + ((lpData[8] & 0xc0) >> 6);
                                    gBID = gyBID * 4 + gxBID;
                                    gPID = gyPID * 16 + gxPID;
                                    gAbsX = (((lpData[4] & 0xf) << 8) + (lpData[5] & 0xff));
                                    gAbsY = (((lpData[8] & 0x3f) << 6) + ((lpData[9] & 0xfc) >> 2));
                                    break;
                            }
                            gAbsfx = (lpData[6] & 0xfe) >> 1;
                            gAbsfy = (lpData[9] & 0x3) << 5;
                            gAbsXM = gAbsX;
                            gAbsYM = gAbsY;
                            bValidate = false;
                            // Makes the next 160-format move record this header's position as
                            // gPreAbsX.
                            gbAbsXYSet = false;

                        }
                        break;
                    case 2:
                        bValidate = true;
                        gAbsfy += ((lpData[2] & 0xf8) >> 3);
                        Angle = (short) (((lpData[2] & 0x7) << 6) + ((lpData[3] & 0xfc) >> 2));
                        Force = (short) (((lpData[3] & 0x3) << 8) + (lpData[4] & 0xff));
                        Counter = lpData[5];
                        status = "Pen Down";
                        // Set at once so the "Pen Up" drop rule above stops applying in the new
                        // stroke.
                        gPreStatus = "Pen Down";
                        gbPenUpGot = false;
                        gPenUpPtNo = 0;
                        systemTime = (lpData[6] & 0xff) + ((lpData[7] << 8) & 0x0000ff00)
                                + ((lpData[8] << 16) & 0x00ff0000) + ((lpData[9] << 24) & 0xff000000);
                        systemTime *= 1000;
                        systemTime += firstTRCdiffTime;

                        // Only a down less than one second before lastUpTime is pushed to
                        // lastUpTime + 8. Example: 10000 against 10500 becomes 10508; 9000 against
                        // 10500 stays 9000.
                        if (systemTime <= lastUpTime) /*down timestamp*/ {
                            if ((lastUpTime - systemTime) < 1000)
                                systemTime = lastUpTime + 8;
                        }
                    default:
                        break;
                }
            default:
                break;
        }

        BLELogUtil.d(TAG, "-------bValidate-------" + bValidate + "=====Force=====" + Force+",bOID4========="+bOID4);
        if (bValidate) {
            oDot.Counter = Counter & 0xff;
            oDot.SectionID = gSID;
            oDot.OwnerID = gOID;
            oDot.BookID = gBID;
            oDot.PageID = gPID;
            oDot.x = gAbsXM; // original dot point
            oDot.fx = gAbsfx * 100 / 128;
            oDot.y = gAbsYM;
            oDot.fy = gAbsfy * 100 / 128;
            oDot.force = Force;
            oDot.angle = Angle;

            // Each status updates the window; a return in the branches below means the current
            // point is not emitted on this packet.
            switch (status) {
                case "Pen Down":
                    // Restarts stroke indexing and counter tracking for the new stroke.
                    gPtPos = 0;
                    gMPrevCounter = -1;
                    gMCurCounter = Counter & 0xff;
                    gMCounter = Counter & 0xff;
                    // A new down while the last stroke never got its up: if it lies within 127
                    // units of that stroke's header position, the last packed point is sent again
                    // with force 0 and counter + 1 to close it. Example: counter 246 becomes 247,
                    // which is over 246, so it wraps to 0.
                    if (gbDownGot && !gbUpGot) {
                        if (Math.abs(gAbsX - gPreAbsX) < 127 && Math.abs(gAbsY - gPreAbsY) < 127) {
                            g_CompressData[11] = 0;
                            g_CompressData[12] = 0;
                            g_CompressData[0]++;
                            if ((g_CompressData[0] & 0xff) > 246) g_CompressData[0] = 0;
                            penStrokeDot(g_CompressData, bIsOnline, bOID4);
                        }
                    }
                    // Clears the first-point buffer; the down goes into slot 0 and is not emitted
                    // until the check state becomes 1.
                    gFirstDotsCnt = 0;
                    gFirstDotsCheckState = 0;
                    gbFirstDotsUp = false;
                    for (int i = 0; i < 5; i++) gbFirstDotsFly[i] = false;

                    gFirstDots[0].Counter = Counter & 0xff;
                    BLELogUtil.e("进来的Down数据", "当前计算出来的是 " + gFirstDots[0].Counter);
                    gFirstDots[0].x = gAbsXM;
                    gFirstDots[0].fx = gAbsfx;
                    gFirstDots[0].y = gAbsYM;
                    gFirstDots[0].fy = gAbsfy;
                    gFirstDots[0].force = Force;
                    gFirstDots[0].angle = Angle;
                    gFirstDots[0].timelong = systemTime;
                    gFirstDotsCnt++;
                    gbDownGot = true;
                    gbUpGot = false;
                    // The trail and window start from the down position.
                    gx2 = gAbsXM + (float) gAbsfx / 128;
                    gy2 = gAbsYM + (float) gAbsfy / 128;
                    gx1 = gx2;
                    gy1 = gy2;
                    lastDownX = gx2;
                    lastDownY = gy2;
                    gSPtCnt = 1;
                    gbPt3Remain = false;
                    gSPtX[gSPtCnt - 1] = gx2;
                    gSPtY[gSPtCnt - 1] = gy2;
                    gPreStatus = "Pen Down";
                    // Any pending fifth-point decision from the previous stroke is dropped.
                    isNeedFiveCheck = false;
                    break;
                case "Pen Move": {

                    gx1 = gx2;
                    gy1 = gy2;
                    gx2 = gAbsXM + (float) gAbsfx / 128;
                    gy2 = gAbsYM + (float) gAbsfy / 128;
                    // Length of the step from the previous point to this one.
                    double dist3 = Math.sqrt((gx2 - gx1) * (gx2 - gx1) + (gy2 - gy1) * (gy2 - gy1));
                    gPtPos++;
                    gMCounter = Counter & 0xff;
                    gMPrevCounter = gMCurCounter;
                    gMCurCounter = Counter & 0xff;
                    // Counter difference with a 247-step wrap, which the next statement fixes to
                    // 1, so window lengths below are not scaled.
                    if (gMCurCounter > gMPrevCounter)
                        gMCounterDiff = gMCurCounter - gMPrevCounter;
                    else
                        gMCounterDiff = 247 + gMCurCounter - gMPrevCounter;

                    // 通量固定为1
                    gMCounterDiff = 1;

                    // Longer steps allow sharper turns before a window counts as bent. Example: a
                    // step of 2.0 sets the limit to 45, a step of 0.5 to 30.
                    if (dist3 == 0) dist3 = 0.000001;
                    if (dist3 > 3.2) gThresholdAngle = 60;
                    else if (dist3 > 1.6) gThresholdAngle = 45;
                    else gThresholdAngle = 30;
                    //first five point Fly
                    if (isNeedFiveCheck) {
                        isNeedFiveCheck = false;
                        float secX = gSPtX[1];
                        float secY = gSPtY[1];
                        double dist25 = Math.sqrt((gx2 - secX) * (gx2 - secX) + (gy2 - secY) * (gy2 - secY));

                        if (dist3 > dist25) {
                            gbFirstDotsFly[2] = true;
                            gbFirstDotsFly[3] = true;
                            gSPtCnt = 3;
                            gx1 = gSPtX[0];
                            gy1 = gSPtY[0];
                            gx2 = gSPtX[1];
                            gy2 = gSPtY[1];
                        } else {
                            gbFirstDotsFly[0] = true;
                            gbFirstDotsFly[1] = true;
                            gSPtX[0] = gSPtX[2];
                            gSPtY[0] = gSPtY[2];
                            gSPtX[1] = gSPtX[3];
                            gSPtY[1] = gSPtY[3];
                            gSPtCnt = 3;
                            gx1 = gSPtX[0];
                            gy1 = gSPtY[0];
                            gx2 = gSPtX[1];
                            gy2 = gSPtY[1];
                        }
                    }

                    // Appends the current point to the window; the rules below shift it back to
                    // two or three slots.
                    gSPtCnt++;
                    gSPtX[gSPtCnt - 1] = gx2;
                    gSPtY[gSPtCnt - 1] = gy2;

                    // The first three moves are only buffered; nothing is emitted until four
                    // points exist.
                    if (gPtPos <= 3) {
                        gFirstDots[gPtPos].Counter = Counter & 0xff;
                        gFirstDots[gPtPos].x = gAbsXM;
                        gFirstDots[gPtPos].fx = gAbsfx;
                        gFirstDots[gPtPos].y = gAbsYM;
                        gFirstDots[gPtPos].fy = gAbsfy;
                        gFirstDots[gPtPos].force = Force;
                        gFirstDots[gPtPos].angle = Angle;
                        gFirstDots[gPtPos].timelong = systemTime;

                        gFirstDotsCnt++;
                        // 前四点收齐后才进行首点校验
                        if (gFirstDotsCnt != 4) {
                            BLELogUtil.e("算法过滤", gFirstDotsCnt + " = gFirstDotsCnt != 4 / 当前被排除的 / Counter  = " + (Counter & 0xff));
                            return;
                        }
                        // Four points exist, so they are checked and flushed at the end of this
                        // call; slot 3 is marked dropped because this same point is sent as the
                        // current point anyway.
                        gbFirstDotsUp = false;
                        gFirstDotsCheckState = 1;
                        CheckFirstPtValidate_SplitData_4P();

                        gbFirstDotsFly[3] = true;

                        // A pending fifth-point decision delays everything, the current point
                        // included.
                        if (isNeedFiveCheck) {
                            BLELogUtil.e("算法过滤", "算法排除点当前被排除的地点过滤掉 Counter = " + (Counter & 0xff));
                            return;
                        }
                    }

                    //分成4点的验证和强行追加

                    gAngleDiff[0] = AngleUtil.AngleDifferent(AngleUtil.PointsAngle(gSPtX[0], gSPtY[0], gSPtX[1], gSPtY[1]),
                            AngleUtil.PointsAngle(gSPtX[1], gSPtY[1], gSPtX[2], gSPtY[2]));
                    double dist1 = Math.sqrt((gSPtX[1] - gSPtX[0]) * (gSPtX[1] - gSPtX[0]) + (gSPtY[1] - gSPtY[0]) * (gSPtY[1] - gSPtY[0]));
                    if (dist1 == 0) dist1 = 0.000001;  // 前两点
                    double dist2 = Math.sqrt((gSPtX[2] - gSPtX[1]) * (gSPtX[2] - gSPtX[1]) + (gSPtY[2] - gSPtY[1]) * (gSPtY[2] - gSPtY[1]));
                    dist3 = Math.sqrt((gSPtX[2] - gSPtX[0]) * (gSPtX[2] - gSPtX[0]) + (gSPtY[2] - gSPtY[0]) * (gSPtY[2] - gSPtY[0])); // 首尾两点
                    dist2 = dist2 / gMCounterDiff; // 这里是通量
                    if (dist2 == 0) dist2 = 0.000001;
                    dtimes = dist2 / dist1; // 前两段线的比值

                    // && binds tighter than ||: point 2 is examined once the stroke has at least
                    // four points and 0→2 spans more than 1.4, or the second segment is over 1.4
                    // times the first and 0→2 exceeds 0.4, or whenever four slots are full.
                    // Otherwise the middle point is dropped from the window and the current point
                    // is sent.
                    if (gSPtCnt > 2 && gPtPos >= 3 && dist3 > 1.4 || gSPtCnt > 2 && gPtPos >= 3 && dtimes > 1.4 && dist3 > 0.4 || gSPtCnt == 4) {
                        //1、最常见的线段停顿点被抛弃
                        if (gSPtCnt == 3) {
                            // Rule 1: a very long second segment, ratio above 60 with a turn of 20
                            // or more, or above 2000000, which happens when dist1 was clamped.
                            // Example: dist1 = 0.000001 and dist2 = 3 gives 3000000. The window
                            // shifts so the current point stays in slot 1 unsent, and the trail
                            // rolls back to points 0 and 1.
                            if (dtimes > 60 && dist1 > 0.000001 && gAngleDiff[0] >= 20 || dtimes > 2000000 && dist1 >= 0.000001) {
                                gx1 = gSPtX[0];
                                gy1 = gSPtY[0];
                                gx2 = gSPtX[1];
                                gy2 = gSPtY[1];
                                gSPtX[0] = gSPtX[1];
                                gSPtY[0] = gSPtY[1];
                                gSPtX[1] = gSPtX[2];
                                gSPtY[1] = gSPtY[2];
                                gSPtCnt = 2;
                                BLELogUtil.e("算法最终过滤", "算法排除点当前被排除的地点过滤掉 Counter = " + (Counter & 0xff));
                                return;
                            }
                            //2、最常见的短距离方向变更点被排除
                            if (dtimes > 15 && dist1 > 0.1 && gAngleDiff[0] >= 150
                                    || dtimes > 30 && dist1 > 0.05 && gAngleDiff[0] >= 150) {
                                gx1 = gSPtX[0];
                                gy1 = gSPtY[0];
                                gx2 = gSPtX[1];
                                gy2 = gSPtY[1];
                                gSPtX[0] = gSPtX[1];
                                gSPtY[0] = gSPtY[1];
                                gSPtX[1] = gSPtX[2];
                                gSPtY[1] = gSPtY[2];
                                gSPtCnt = 2;
                                BLELogUtil.e("算法最终过滤", "算法排除点当前被排除的地点过滤掉 Counter = " + (Counter & 0xff));
                                return;
                            }
                            //3、下面也是常见的一种情况
                            if (dtimes > 20 && dist1 > 0.1 || dtimes > 40 && dist1 > 0.05) {
                                gx1 = gSPtX[0]; // dtimes太大意味着偏离太大，无需接收
                                gy1 = gSPtY[0];
                                gx2 = gSPtX[1];
                                gy2 = gSPtY[1];
                                gSPtX[0] = gSPtX[1];
                                gSPtY[0] = gSPtY[1];
                                gSPtX[1] = gSPtX[2];
                                gSPtY[1] = gSPtY[2];
                                gSPtCnt = 2;
                                BLELogUtil.e("算法最终过滤", "算法排除点当前被排除的地点过滤掉 Counter = " + (Counter & 0xff));
                                return;
                            }
                            // The window is nearly straight.
                            if (gAngleDiff[0] < gThresholdAngle) {   // 如果前两段线是偏直线的
                                // The second segment is shorter than 6 times the first or under 10
                                // units.
                                if (dtimes < gThresholdTimes || dist2 < gThresholdDist) {
                                    // Ratio over 12 can only pass here through dist2 < 10; point 2
                                    // is replaced by the extrapolation 2*p1 - p0 and not sent.
                                    // Example: p0 = (10,10), p1 = (11,10) gives (12,10); a
                                    // negative result falls back to p1.
                                    if (dtimes > gThresholdTimes * 2 && dist1 > 0.3) {   // 防止超头
                                        gSPtCnt = 2;
                                        gSPtX[2] = 2 * gSPtX[1] - gSPtX[0];
                                        gSPtY[2] = 2 * gSPtY[1] - gSPtY[0];
                                        if (gSPtX[2] < 0 || gSPtY[2] < 0) // 第二点如果算到坐标负数范围了，就直接补三角形算了
                                        {
                                            gSPtX[2] = gSPtX[1];
                                            gSPtY[2] = gSPtY[1];
                                        }
                                        gSPtX[0] = gSPtX[1];
                                        gSPtY[0] = gSPtY[1];
                                        gSPtX[1] = gSPtX[2];
                                        gSPtY[1] = gSPtY[2];
                                        gx2 = gSPtX[1];
                                        gy2 = gSPtY[1];
                                        BLELogUtil.e("算法最终过滤", "算法排除点当前被排除的地点过滤掉 Counter = " + (Counter & 0xff));
                                        return; // 本次Move数据被排除
                                    } else if (dtimes <= gThresholdTimes && dtimes >= 3 && dist1 > 0.5 || dtimes > gThresholdTimes + 2) {
                                        // 在这种情况下，第三个点暂存，兼容有超头的笔划
                                        gPt3Counter = Counter;
                                        gPt3X = gAbsXM;
                                        gPt3fx = gAbsfx;
                                        gPt3Y = gAbsYM;
                                        gPt3fy = gAbsfy;
                                        gPt3Force = Force;
                                        gPt3Angle = Angle;
                                        gPt3TimeLong = systemTime;
                                        BLELogUtil.e("算法最终过滤", "算法排除点当前被排除的地点过滤掉 Counter = " + (Counter & 0xff));
                                        return;
                                    } else {
                                        // Accepted: the window slides so the current point becomes
                                        // slot 1 and it is sent below.
                                        gSPtX[0] = gSPtX[1];
                                        gSPtY[0] = gSPtY[1];
                                        gSPtX[1] = gSPtX[2];
                                        gSPtY[1] = gSPtY[2]; // 第一段线比第二段线长就直接排除掉后面的点了，不然会头超尾
                                        gSPtCnt = 2;
                                    }
                                } else {
                                    // A long straight jump: point 2 is replaced by the
                                    // extrapolation from points 0 and 1 and the current point is
                                    // dropped.
                                    gSPtCnt = 2;
                                    gSPtX[2] = 2 * gSPtX[1] - gSPtX[0];
                                    gSPtY[2] = 2 * gSPtY[1] - gSPtY[0];
                                    if (gSPtX[2] < 0 || gSPtY[2] < 0) // 第二点如果算到坐标负数范围了，就直接补三角形算了
                                    {
                                        gSPtX[2] = gSPtX[1];
                                        gSPtY[2] = gSPtY[1];
                                    }
                                    gSPtX[0] = gSPtX[1];
                                    gSPtY[0] = gSPtY[1];
                                    gSPtX[1] = gSPtX[2];
                                    gSPtY[1] = gSPtY[2];
                                    gx2 = gSPtX[1];
                                    gy2 = gSPtY[1];
                                    BLELogUtil.e("算法最终过滤", "算法排除点当前被排除的地点过滤掉 Counter = " + (Counter & 0xff));
                                    return; // 本次Move数据被排除
                                }
                            } else { // 如果是大角度的点
                                // A bent window: a large ratio with a long second segment, or a
                                // clamped one, drops the point; otherwise it may be a real corner
                                // and is held.
                                dtimes = dtimes * gMCounterDiff;
                                if (!(dtimes < gThresholdTimes) && !(dist2 < gThresholdDist) || dist2 == 0.000001) {
                                    gSPtCnt = 2;
                                    BLELogUtil.e("算法最终过滤", "算法排除点当前被排除的地点过滤掉 Counter = " + (Counter & 0xff));
                                    return;
                                } else {
                                    // The point NO.3 could be the corner, keep it for later
                                    gPt3Counter = Counter;
                                    gPt3X = gAbsXM;
                                    gPt3fx = gAbsfx;
                                    gPt3Y = gAbsYM;
                                    gPt3fy = gAbsfy;
                                    gPt3Force = Force;
                                    gPt3Angle = Angle;
                                    gPt3TimeLong = systemTime;
                                    BLELogUtil.e("算法最终过滤", "算法排除点当前被排除的地点过滤掉 Counter = " + (Counter & 0xff));
                                    return;
                                }
                            }
                        } else if (gSPtCnt == 4) {
                            double dist0 = Math.sqrt((gSPtX[1] - gSPtX[0]) * (gSPtX[1] - gSPtX[0])
                                    + (gSPtY[1] - gSPtY[0]) * (gSPtY[1] - gSPtY[0])); // 前两点
                            if (dist0 == 0) dist0 = 0.000001;
                            gAngleDiff[1] = AngleUtil.AngleDifferent(AngleUtil.PointsAngle(gSPtX[1], gSPtY[1], gSPtX[2], gSPtY[2]),
                                    AngleUtil.PointsAngle(gSPtX[2], gSPtY[2], gSPtX[3], gSPtY[3]));
                            dist1 = Math.sqrt((gSPtX[2] - gSPtX[1]) * (gSPtX[2] - gSPtX[1])
                                    + (gSPtY[2] - gSPtY[1]) * (gSPtY[2] - gSPtY[1])); // 前中两点
                            if (dist1 == 0) dist1 = 0.000001;
                            dist2 = Math.sqrt((gSPtX[3] - gSPtX[2]) * (gSPtX[3] - gSPtX[2])
                                    + (gSPtY[3] - gSPtY[2]) * (gSPtY[3] - gSPtY[2])); // 后中两点
                            dist2 = dist2 / gMCounterDiff; // 注意这里是通量
                            if (dist2 == 0) dist2 = 0.000001;
                            dtimes = dist2 / dist1; // 中点两边的线长比值
                            // A long segment into point 2 that is more than 4 times the one
                            // before, then no movement: the current point is dropped.
                            if (dist1 / dist0 > 4 && dist1 > 0.5 && dist2 == 0.000001) {
                                gSPtCnt = 3;
                                BLELogUtil.e("算法最终过滤", "算法排除点当前被排除的地点过滤掉 Counter = " + (Counter & 0xff));
                                return;
                            }
                            // Rules 1 to 3 applied to point 2; a long-jump rejection also sets
                            // gLongFlyState for the up handling.
                            if (dtimes > 60 && dist1 > 0.000001 && gAngleDiff[1] >= 20 || dtimes > 2000000 && dist1 >= 0.000001
                                    || dtimes > 12 && dist1 >= 0.1 && gAngleDiff[1] >= 56) {

                                gSPtCnt = 3;
                                gLongFlyState = 1;
                                BLELogUtil.e("算法最终过滤", "算法排除点当前被排除的地点过滤掉 Counter = " + (Counter & 0xff));
                                return;
                            } else gLongFlyState = 0;
                            if (dtimes > 15 && dist1 > 0.1 && gAngleDiff[1] >= 150
                                    || dtimes > 30 && dist1 > 0.05 && gAngleDiff[1] >= 150) {

                                gSPtCnt = 3;
                                BLELogUtil.e("算法最终过滤", "算法排除点当前被排除的地点过滤掉 Counter = " + (Counter & 0xff));
                                return;
                            }
                            if (dtimes > 20 && dist1 > 0.1 || dtimes > 40 && dist1 > 0.05) {
                                gSPtCnt = 3;
                                BLELogUtil.e("算法最终过滤", "算法排除点当前被排除的地点过滤掉 Counter = " + (Counter & 0xff));
                                return;
                            }

                            // Point 2 is a corner: a short, moderate jump after it is rejected;
                            // otherwise the held point is discarded and the window restarts from
                            // an extrapolated point and point 3.
                            if (gAngleDiff[1] >= gThresholdAngle) {
                                dtimes = dtimes * gMCounterDiff;
                                if (dtimes < gThresholdTimes || dist2 < gThresholdDist) {
                                    if (dtimes > 3 && dist2 > 1.5) {
                                        gSPtCnt = 3;
                                        BLELogUtil.e("算法最终过滤", "算法排除点当前被排除的地点过滤掉 Counter = " + (Counter & 0xff));
                                        return; // 本次Move数据被排除（后面点一下就往前跑的针对的点过滤掉）
                                    } else if (dtimes > gThresholdTimes * 2 && dist1 > 0.1) {
                                        gSPtCnt = 3;
                                        BLELogUtil.e("算法最终过滤", "算法排除点当前被排除的地点过滤掉 Counter = " + (Counter & 0xff));
                                        return; // 本次Move数据被排除（后面点一下就往前跑的针对的点过滤掉）
                                    }
                                    gbPt3Remain = false;
                                    // Extrapolates from points 0 and 1 in place of point 2,
                                    // falling back to point 1 when negative.
                                    gSPtX[2] = 2 * gSPtX[1] - gSPtX[0];
                                    gSPtY[2] = 2 * gSPtY[1] - gSPtY[0]; // 防第二点偏移量太大会导致点滑过头
                                    if (gSPtX[2] < 0 || gSPtY[2] < 0) // 第二点如果算到坐标负数范围了，就直接补三角形算了
                                    {
                                        gSPtX[2] = gSPtX[1];
                                        gSPtY[2] = gSPtY[1];
                                    }
                                    gSPtX[0] = gSPtX[2];
                                    gSPtY[0] = gSPtY[2];
                                    gSPtX[1] = gSPtX[3];
                                    gSPtY[1] = gSPtY[3];
                                    gSPtCnt = 2;
                                } else {
                                    gSPtCnt = 3;
                                    BLELogUtil.e("算法最终过滤", "算法排除点当前被排除的地点过滤掉 Counter = " + (Counter & 0xff));
                                    return;
                                }
                            } else {
                                // Straight through point 2: it is accepted, gbPt3Remain makes it
                                // go out before the current point, and the window becomes points 2
                                // and 3.
                                if (dtimes < gThresholdTimes || dist2 < gThresholdDist) {
                                    gSPtX[0] = gSPtX[2];
                                    gSPtY[0] = gSPtY[2];
                                    gSPtX[1] = gSPtX[3]; // 剔除第二点
                                    gSPtY[1] = gSPtY[3];
                                    gbPt3Remain = true;
                                    gSPtCnt = 2; // 把一三点连线，两段线
                                } else {
                                    gSPtCnt = 3;
                                    BLELogUtil.e("算法最终过滤", "算法排除点当前被排除的地点过滤掉 Counter = " + (Counter & 0xff));
                                    return;
                                }
                            }
                        }
                    } else { //把第二点移动到第一点的位置，第三点移动到第二点的位置
                        // Window did not meet the length test: the middle point is dropped and the
                        // current point is sent.
                        if (gSPtCnt == 3) {
                            gSPtX[0] = gSPtX[1];
                            gSPtY[0] = gSPtY[1];
                            gSPtX[1] = gSPtX[2]; // 剔除第二点
                            gSPtY[1] = gSPtY[2];
                            gSPtCnt = 2; // 把一三点连线，两段线
                        }
                    }
                    break;
                }
                case "Pen Up": {
                    // Ends the stroke for the move filter: later moves of the 160 layout are
                    // dropped until the next down.
                    gbDownGot = false;
                    gPtPos++;
                    // A stroke of only a down and this up: flush state 1 sends the buffered down,
                    // and slots 2 and 3 are marked so nothing stale goes out.
                    if (gPtPos == 1) {  // 只接收到一个点就落下的情况
                        gbUpGot = true;
                        gFirstDotsCheckState = 1;
                        gbFirstDotsFly[2] = true;
                        gbFirstDotsFly[3] = true;
                    } else {
                        // The up is one of the first four points: it is buffered and the
                        // three-point or four-point check runs; with only two points, down and up,
                        // no check runs and both are flushed.
                        if (gPtPos <= 3) {
                            gbUpGot = true;
                            gFirstDots[gPtPos].Counter = Counter & 0xff;
                            gFirstDots[gPtPos].x = gAbsXM;
                            gFirstDots[gPtPos].fx = gAbsfx;
                            gFirstDots[gPtPos].y = gAbsYM;
                            gFirstDots[gPtPos].fy = gAbsfy;
                            gFirstDots[gPtPos].force = Force;
                            gFirstDots[gPtPos].angle = Angle;
                            gFirstDots[gPtPos].timelong = systemTime;
                            gFirstDotsCheckState = 1;
                            gbFirstDotsUp = true;
                            gFirstDotsCnt++;
                            if (gFirstDotsCnt == 3) {
                                CheckFirstPtValidate_SplitData();
                            } else if (gFirstDotsCnt == 4) {
                                CheckFirstPtValidate_SplitData_4P();
                            }
                            // Slot 3 is never sent from the flush, so a fourth buffered up goes
                            // out only as the current point.
                            gbFirstDotsFly[3] = true;
                        } else {
                            // Normal up: decides where the up point is placed, using the trail and
                            // window.
                            gbUpGot = true;
                            gUCounter = Counter & 0xff;
                            gx3 = gAbsXM + (float) gAbsfx / 128;
                            gy3 = gAbsYM + (float) gAbsfy / 128;
                            // Distance from the current trail point to the raw up point.
                            double dist3 = Math.sqrt((gx3 - gx2) * (gx3 - gx2) + (gy3 - gy2) * (gy3 - gy2));
                            // A pending fifth-point decision is settled with the up, as in the
                            // move branch.
                            if (isNeedFiveCheck) {
                                isNeedFiveCheck = false;
                                float secX = gSPtX[1];
                                float secY = gSPtY[1];
                                double dist25 = Math.sqrt((gx2 - secX) * (gx2 - secX) + (gy2 - secY) * (gy2 - secY));

                                if (dist3 > dist25) {
                                    gbFirstDotsFly[2] = true;
                                    gbFirstDotsFly[3] = true;
                                    gSPtCnt = 3;
                                    gx1 = gSPtX[0];
                                    gy1 = gSPtY[0];
                                    gx2 = gSPtX[1];
                                    gy2 = gSPtY[1];
                                } else {
                                    gbFirstDotsFly[0] = true;
                                    gbFirstDotsFly[1] = true;
                                    gSPtX[0] = gSPtX[2];
                                    gSPtY[0] = gSPtY[2];
                                    gSPtX[1] = gSPtX[3];
                                    gSPtY[1] = gSPtY[3];
                                    gSPtCnt = 3;
                                    gx1 = gSPtX[0];
                                    gy1 = gSPtY[0];
                                    gx2 = gSPtX[1];
                                    gy2 = gSPtY[1];
                                }
                            }
                            // A held point is in the window and the up is more than 1.5 away: a
                            // turn at the held point discards it and rolls the trail back,
                            // otherwise it is accepted and emitted before the up.
                            if (gSPtCnt == 3 && dist3 > 1.5) {
                                gSPtX[3] = gx3;
                                gSPtY[3] = gy3;
                                gAngleDiff[1] = AngleUtil.AngleDifferent(AngleUtil.PointsAngle(gSPtX[1], gSPtY[1], gSPtX[2], gSPtY[2]),
                                        AngleUtil.PointsAngle(gSPtX[2], gSPtY[2], gSPtX[3], gSPtY[3]));
                                if (gAngleDiff[1] >= gThresholdAngle) {
                                    gx1 = gSPtX[0];
                                    gy1 = gSPtY[0];
                                    gx2 = gSPtX[1];
                                    gy2 = gSPtY[1];
                                    gbPt3Remain = false;
                                    gSPtX[0] = gSPtX[1];
                                    gSPtY[0] = gSPtY[1];
                                    gSPtX[1] = gSPtX[3];
                                    gSPtY[1] = gSPtY[3];
                                } else {
                                    gSPtX[0] = gSPtX[2];
                                    gSPtY[0] = gSPtY[2];
                                    gSPtX[1] = gSPtX[3];
                                    gSPtY[1] = gSPtY[3];
                                    gbPt3Remain = true;
                                }
                            }
                            //3、  下面的请款可能会导致抬起点的冗余和小部分接收
                            if (gSPtCnt == 3 && gbPt3Remain == false || gLongFlyState == 1) gLongFlyState = 0;
                            // Compares the direction of the last segment with the direction from
                            // gx1 to the up point.
                            angleDiff = AngleUtil.AngleDifferent(AngleUtil.PointsAngle(gx1, gy1, gx2, gy2),
                                    AngleUtil.PointsAngle(gx1, gy1, gx3, gy3));

                            double dist1 = Math.sqrt((gx2 - gx1) * (gx2 - gx1) + (gy2 - gy1) * (gy2 - gy1));
                            if (dist1 == 0) dist1 = 0.000001;
                            double dist2 = Math.sqrt((gx3 - gx2) * (gx3 - gx2) + (gy3 - gy2) * (gy3 - gy2));
                            if (dist2 == 0) dist2 = 0.000001;
                            dtimes = dist2 / dist1;                          // 最后一段线的比值
                            int CounterDiff = 0;
                            if (gUCounter > gMCounter) CounterDiff = gUCounter - gMCounter;
                            else CounterDiff = 247 + gUCounter - gMCounter;

                            CounterDiff = 1;

                            dtimes = dtimes / CounterDiff;
                            //when cross physical dot happens
                            if (dist1 == 0.000001 && dist2 == 0.000001) {
                                gMUpX = gSPtX[1];
                                gMUpY = gSPtY[1];

                                int XM = (int) (gMUpX * 100);
                                gAbsXM = XM / 100;
                                gAbsfx = (XM % 100) * 128 / 100;
                                int YM = (int) (gMUpY * 100);
                                gAbsYM = YM / 100;
                                gAbsfy = (YM % 100) * 128 / 100;
                            }
                            // The up jumped well past the line: it is moved one step past gx2
                            // along the last segment. Example: gx1 = 20, gx2 = 21 gives 22; a
                            // negative result falls back to gx2.
                            if (dtimes > 15 && angleDiff < 30 && dist1 > 0.1 && dist2 > 1.5
                                    || dtimes > 6 && angleDiff < gThresholdAngle && dist2 > 3
                                    || dtimes > 15 && dist1 > 0.1 && dist2 > 3
                                    || dtimes > 100 && dist1 > 0.01 && dist1 < 0.1 && dist2 > 3
                            ) {
                                gMUpX = (CounterDiff + 1) * gx2 - CounterDiff * gx1;
                                gMUpY = (CounterDiff + 1) * gy2 - CounterDiff * gy1;
                                if (gMUpX < 0 || gMUpY < 0) {
                                    gMUpX = gx2;
                                    gMUpY = gy2;
                                }
                                //摩尔码新系统启用，算法剔除过滤
                                int XM = (int) (gMUpX * 100);
                                gAbsXM = XM / 100;
                                gAbsfx = (XM % 100) * 128 / 100;
                                int YM = (int) (gMUpY * 100);
                                gAbsYM = YM / 100;
                                gAbsfy = (YM % 100) * 128 / 100;

                            }
                            // A turn of 65 or more and a jump over 1.5 pin the up to the last kept
                            // point; this runs after the rule above and overrides it.
                            if (angleDiff >= gThresholdUpAngle && CounterDiff == 1 && dist2 > 1.5) {
                                gMUpX = gx2;
                                gMUpY = gy2;

                                int XM = (int) (gMUpX * 100);
                                gAbsXM = XM / 100;
                                gAbsfx = (XM % 100) * 128 / 100;
                                int YM = (int) (gMUpY * 100);
                                gAbsYM = YM / 100;
                                gAbsfy = (YM % 100) * 128 / 100;

                            }
                            if (isNeedFiveCheck) {
                                isNeedFiveCheck = false;
                                float secX = gSPtX[1];
                                float secY = gSPtY[1];
                                double dist25 = Math.sqrt((gx2 - secX) * (gx2 - secX) + (gy2 - secY) * (gy2 - secY));

                                if (dist3 > dist25) {
                                    gbFirstDotsFly[2] = true;
                                    gbFirstDotsFly[3] = true;
                                    gSPtCnt = 3;
                                    gx1 = gSPtX[0];
                                    gy1 = gSPtY[0];
                                    gx2 = gSPtX[1];
                                    gy2 = gSPtY[1];
                                } else {
                                    gbFirstDotsFly[0] = true;
                                    gbFirstDotsFly[1] = true;
                                    gSPtX[0] = gSPtX[2];
                                    gSPtY[0] = gSPtY[2];
                                    gSPtX[1] = gSPtX[3];
                                    gSPtY[1] = gSPtY[3];
                                    gSPtCnt = 3;
                                    gx1 = gSPtX[0];
                                    gy1 = gSPtY[0];
                                    gx2 = gSPtX[1];
                                    gy2 = gSPtY[1];
                                }
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }

            // Still buffering the first points: nothing is emitted on this packet.
            if (gFirstDotsCheckState == 0) return;
            else if (gFirstDotsCheckState == 1) {

                // Flushes each buffered first point not marked dropped, packed from its stored
                // values and timestamp; the state then moves to 2 so the flush happens once per
                // stroke.
                for (int i = 0; i < gFirstDotsCnt; i++) {
                    if (!gbFirstDotsFly[i]) {
                        int MS = (int) (gFirstDots[i].timelong % 1000);
                        long SS = gFirstDots[i].timelong / 1000;
                        int SBID = gSID * 1024 + gBID;
                        g_CompressData[0] = (byte) gFirstDots[i].Counter;
                        g_CompressData[1] = (byte) (SBID / 256);
                        g_CompressData[2] = (byte) gOID;
                        g_CompressData[3] = (byte) (SBID % 256);
                        g_CompressData[4] = (byte) gPID;
                        g_CompressData[5] = (byte) (gFirstDots[i].x % 256);
                        g_CompressData[6] = (byte) (gFirstDots[i].x / 256);
                        g_CompressData[7] = (byte) gFirstDots[i].fx;
                        g_CompressData[8] = (byte) (gFirstDots[i].y % 256);
                        g_CompressData[9] = (byte) (gFirstDots[i].y / 256);
                        g_CompressData[10] = (byte) gFirstDots[i].fy;
                        g_CompressData[11] = (byte) (gFirstDots[i].force % 256);
                        g_CompressData[12] = (byte) (gFirstDots[i].force / 256);
                        g_CompressData[13] = (byte) (SS % 256);
                        SS /= 256;
                        g_CompressData[14] = (byte) (SS % 256);
                        SS /= 256;
                        g_CompressData[15] = (byte) (SS % 256);
                        g_CompressData[16] = (byte) (SS / 256);
                        g_CompressData[17] = (byte) (MS % 256);
                        g_CompressData[18] = (byte) (MS / 256);
                        g_CompressData[19] = (byte) (gFirstDots[i].angle % 256);
                        g_CompressData[20] = (byte) (gFirstDots[i].angle / 256);
                        gPreStatus = status;
                        penStrokeDot(g_CompressData, bIsOnline, bOID4);
                    }
                }
                gFirstDotsCheckState = 2;
            }
            // Previously retained dot
            if (gbPt3Remain) {
                int MS = (int) (gPt3TimeLong % 1000);
                long SS = gPt3TimeLong / 1000;
                int SBID = gSID * 1024 + gBID;
                g_CompressData[0] = gPt3Counter;
                g_CompressData[1] = (byte) (SBID / 256);
                g_CompressData[2] = (byte) gOID;
                g_CompressData[3] = (byte) (SBID % 256);
                g_CompressData[4] = (byte) gPID;
                g_CompressData[5] = (byte) (gPt3X % 256);
                g_CompressData[6] = (byte) (gPt3X / 256);
                g_CompressData[7] = (byte) gPt3fx;
                g_CompressData[8] = (byte) (gPt3Y % 256);
                g_CompressData[9] = (byte) (gPt3Y / 256);
                g_CompressData[10] = (byte) gPt3fy;
                g_CompressData[11] = (byte) (gPt3Force % 256);
                g_CompressData[12] = (byte) (gPt3Force / 256);
                g_CompressData[13] = (byte) (SS % 256);
                SS /= 256;
                g_CompressData[14] = (byte) (SS % 256);
                SS /= 256;
                g_CompressData[15] = (byte) (SS % 256);
                g_CompressData[16] = (byte) (SS / 256);
                g_CompressData[17] = (byte) (MS % 256);
                g_CompressData[18] = (byte) (MS / 256);
                g_CompressData[19] = (byte) (gPt3Angle % 256);
                g_CompressData[20] = (byte) (gPt3Angle / 256);
                gPreStatus = "Pen Move";
                penStrokeDot(g_CompressData, bIsOnline, bOID4);
                gbPt3Remain = false; // 要立即注销这个数据点，免得后续再使用
            }
            // Packs and sends the current point, with any position the up handling chose.
            int MS = (int) (systemTime % 1000);
            long SS = systemTime / 1000;
            int SBID = gSID * 1024 + gBID;
            g_CompressData[0] = Counter;
            g_CompressData[1] = (byte) (SBID / 256);
            g_CompressData[2] = (byte) gOID;
            g_CompressData[3] = (byte) (SBID % 256);
            g_CompressData[4] = (byte) gPID;
            g_CompressData[5] = (byte) (gAbsXM % 256);
            g_CompressData[6] = (byte) (gAbsXM / 256);
            g_CompressData[7] = (byte) gAbsfx;
            g_CompressData[8] = (byte) (gAbsYM % 256);
            g_CompressData[9] = (byte) (gAbsYM / 256);
            g_CompressData[10] = (byte) gAbsfy;
            g_CompressData[11] = (byte) (Force % 256);
            g_CompressData[12] = (byte) (Force / 256);
            g_CompressData[13] = (byte) (SS % 256);
            SS /= 256;
            g_CompressData[14] = (byte) (SS % 256);
            SS /= 256;
            g_CompressData[15] = (byte) (SS % 256);
            g_CompressData[16] = (byte) (SS / 256);
            g_CompressData[17] = (byte) (MS % 256);
            g_CompressData[18] = (byte) (MS / 256);
            g_CompressData[19] = (byte) (Angle % 256);
            g_CompressData[20] = (byte) (Angle / 256);
            gPreStatus = status;
            penStrokeDot(g_CompressData, bIsOnline, bOID4);

        }
    }

    /**
     * Decides which of the four buffered opening points (down plus three) to drop or move, by
     * flagging gbFirstDotsFly and rewriting the window and float trail for the move filter. It may
     * also only set isNeedFiveCheck and leave the choice to the next point. Coordinates are
     * integer plus fraction/128.
     */
    private void CheckFirstPtValidate_SplitData_4P() {
        int[] tangle = new int[4];
        for (int i = 0; i < 4; i++) {
            pointX123[i] = gFirstDots[i].x + (float) gFirstDots[i].fx / 128;
            pointY123[i] = gFirstDots[i].y + (float) gFirstDots[i].fy / 128;
            tangle[i] = gFirstDots[i].angle;
            gbFirstDotsFly[i] = false;
        }

        // Turns at point 2 (path 1-2-3) and at points 2, 3 and 4 seen from various pairs; names
        // use 1-based point numbers.
        int Angle123 = AngleUtil.AngleDifferent(AngleUtil.PointsAngle(pointX123[0], pointY123[0], pointX123[1], pointY123[1]),
                AngleUtil.PointsAngle(pointX123[1], pointY123[1], pointX123[2], pointY123[2]));
        int Angle124 = AngleUtil.AngleDifferent(AngleUtil.PointsAngle(pointX123[0], pointY123[0], pointX123[1], pointY123[1]),
                AngleUtil.PointsAngle(pointX123[1], pointY123[1], pointX123[3], pointY123[3]));
        int Angle134 = AngleUtil.AngleDifferent(AngleUtil.PointsAngle(pointX123[0], pointY123[0], pointX123[2], pointY123[2]),
                AngleUtil.PointsAngle(pointX123[2], pointY123[2], pointX123[3], pointY123[3]));
        int Angle234 = AngleUtil.AngleDifferent(AngleUtil.PointsAngle(pointX123[1], pointY123[1], pointX123[2], pointY123[2]),
                AngleUtil.PointsAngle(pointX123[2], pointY123[2], pointX123[3], pointY123[3]));
        // All pairwise distances, each clamped from 0 to 0.000001 so the ratios below stay finite.
        double dist12 = Math.sqrt((pointX123[1] - pointX123[0]) * (pointX123[1] - pointX123[0])
                + (pointY123[1] - pointY123[0]) * (pointY123[1] - pointY123[0]));
        if (dist12 == 0) dist12 = 0.000001;
        double dist13 = Math.sqrt((pointX123[2] - pointX123[0]) * (pointX123[2] - pointX123[0])
                + (pointY123[2] - pointY123[0]) * (pointY123[2] - pointY123[0]));
        if (dist13 == 0) dist13 = 0.000001;
        double dist14 = Math.sqrt((pointX123[3] - pointX123[0]) * (pointX123[3] - pointX123[0])
                + (pointY123[3] - pointY123[0]) * (pointY123[3] - pointY123[0]));
        if (dist14 == 0) dist14 = 0.000001;

        double dist23 = Math.sqrt((pointX123[2] - pointX123[1]) * (pointX123[2] - pointX123[1])
                + (pointY123[2] - pointY123[1]) * (pointY123[2] - pointY123[1]));
        if (dist23 == 0) dist23 = 0.000001;
        double dist24 = Math.sqrt((pointX123[3] - pointX123[1]) * (pointX123[3] - pointX123[1])
                + (pointY123[3] - pointY123[1]) * (pointY123[3] - pointY123[1]));
        if (dist24 == 0) dist24 = 0.000001;

        double dist34 = Math.sqrt((pointX123[3] - pointX123[2]) * (pointX123[3] - pointX123[2])
                + (pointY123[3] - pointY123[2]) * (pointY123[3] - pointY123[2]));
        if (dist34 == 0) dist34 = 0.000001;

        // The fourth point swings back near the down while the middle pair is short and far from
        // both ends: the two middle points are dropped and the window becomes down plus fourth
        // point.
        if (Angle124 > 135 && Angle134 > 135 && dist14 < dist12 && dist14 < dist13
                && dist34 / dist23 >= 3 && dist24 / dist23 >= 3 && dist23 > 0.1 && dist24 > 0.1 && dist34 > 0.1) {
            gbFirstDotsFly[1] = true;
            gbFirstDotsFly[2] = true;
            gSPtX[1] = gSPtX[3];
            gSPtY[1] = gSPtY[3];
            gSPtCnt = 2;

            gx1 = gSPtX[0];
            gy1 = gSPtY[0];
            gx2 = gSPtX[3];
            gy2 = gSPtY[3];
            BLELogUtil.e("算法最终过滤", "算法排除点当前被排除的地点过滤掉");
            return;
        }
        double dtimes1312 = dist13 / dist12;
        double dtimes1412 = dist14 / dist12;
        double dtimes2312 = dist23 / dist12;
        double dtimes2412 = dist24 / dist12;

        double dtimes1334 = dist13 / dist34;
        double dtimes1434 = dist14 / dist34;
        double dtimes2334 = dist23 / dist34;
        double dtimes2434 = dist24 / dist34;

        // Two tight pairs far apart, each cross distance more than 8 times both pair lengths.
        // Example: (0,0), (0.5,0), (10,0), (10.5,0) gives pair lengths 0.5 and a gap of 9.5, so
        // the choice is deferred to the fifth point.
        if (dtimes1312 > gFlyDist && dtimes1412 > gFlyDist && dtimes2312 > gFlyDist && dtimes2412 > gFlyDist
                && dtimes1334 > gFlyDist && dtimes1434 > gFlyDist && dtimes2334 > gFlyDist && dtimes2434 > gFlyDist
                && dist12 > 0.001 && dist34 > 0.001 && dist23 > 3) {
            isNeedFiveCheck = true;
            BLELogUtil.e("算法最终过滤", "算法排除点当前被排除的地点过滤掉");
            return;
        }

        // The fourth point returns near the down with spacing comparable to the middle segment and
        // a first segment over 1.5: the down is the outlier.
        if (Angle124 > 135 && Angle134 > 135 && dist14 < dist12 && dist14 < dist13
                && dist34 / dist23 < 3 && dist24 / dist23 < 3 && dist23 / dist13 < 3 && dist12 > 1.5) {

            // The first three points share an X or Y, the last two coincide, or the turn is nearly
            // straight or nearly reversed: the down is simply dropped.
            if (pointX123[0] == pointX123[1] && pointX123[1] == pointX123[2]
                    || pointY123[0] == pointY123[1] && pointY123[1] == pointY123[2]
                    || pointX123[1] == pointX123[2] && pointY123[1] == pointY123[2]
                    || Angle123 < 20 || Angle123 > 160) {
                gbFirstDotsFly[0] = true;
                gSPtX[0] = gSPtX[1];
                gSPtY[0] = gSPtY[1];
                gSPtX[1] = gSPtX[2];
                gSPtY[1] = gSPtY[2];
                gSPtX[2] = gSPtX[3];
                gSPtY[2] = gSPtY[3];
                gSPtCnt = 3;
                if (gbFirstDotsUp) {
                    gx1 = gSPtX[0];
                    gy1 = gSPtY[0];
                    gx2 = gSPtX[1];
                    gy2 = gSPtY[1];
                    gx3 = gSPtX[2];
                    gy3 = gSPtY[2];
                } else {
                    gx1 = gSPtX[1];
                    gy1 = gSPtY[1];
                    gx2 = gSPtX[2];
                    gy2 = gSPtY[2];
                }
            } else { // 需求把首点拉一下的情况
                // Line y = a*x + b through points 2 and 3; a vertical pair uses a slope over
                // 0.000001. Ry is the line's y at the down's x and Rx the line's x at the down's
                // y.
                double a, b;
                if (pointX123[1] == pointX123[2])
                    a = (pointY123[2] - pointY123[1]) / 0.000001;
                else a = (pointY123[2] - pointY123[1]) / (pointX123[2] - pointX123[1]);
                b = pointY123[1] - a * pointX123[1];

                double Ry, Rx; // 取竖直线时的两种方法
                Ry = a * pointX123[0] + b;
                Rx = (pointY123[0] - b) / a;

                // The down moves along the axis with the smaller gap to the line. Example: line
                // through (1,1) and (3,2) with the down at (0,3) gives Rx = 5 and Ry = 0.5; 5 >
                // 2.5, so y becomes 0 with fraction 64.
                if (Math.abs(pointX123[0] - Rx) > Math.abs(pointY123[0] - Ry)) {
                    int iy = (int) Ry;
                    int fy = (int) ((Ry - (float) iy) * 128);
                    gFirstDots[0].y = iy;
                    gFirstDots[0].fy = fy;
                } else {
                    int ix = (int) Rx;
                    int fx = (int) ((Rx - (float) ix) * 128);
                    gFirstDots[0].x = ix;
                    gFirstDots[0].fx = fx;
                }

                float pointXX = gFirstDots[0].x + (float) gFirstDots[0].fx / 128;
                float pointYY = gFirstDots[0].y + (float) gFirstDots[0].fy / 128;
                double dist12C = Math.sqrt((pointX123[1] - pointXX) * (pointX123[1] - pointXX)
                        + (pointY123[1] - pointYY) * (pointY123[1] - pointYY));
                // A moved down still more than 3 times the middle segment away from point 2 is
                // dropped after all.
                if (dist12C / dist23 > 3) gbFirstDotsFly[0] = true;

            }

            // Trail points depend on whether the buffer ends with the up; the window is then
            // shifted down one slot.
            gSPtCnt = 3;
            if (gbFirstDotsUp) {
                gx1 = gSPtX[1];
                gy1 = gSPtY[1];
                gx2 = gSPtX[2];
                gy2 = gSPtY[2];
                gx3 = gSPtX[3];
                gy3 = gSPtY[3];
            } else {
                gx1 = gSPtX[2];
                gy1 = gSPtY[2];
                gx2 = gSPtX[3];
                gy2 = gSPtY[3];
            }
            gSPtX[0] = gSPtX[1];
            gSPtY[0] = gSPtY[1];
            gSPtX[1] = gSPtX[2];
            gSPtY[1] = gSPtY[2];
            gSPtX[2] = gSPtX[3];
            gSPtY[2] = gSPtY[3];
            BLELogUtil.e("算法最终过滤", "算法排除点当前被排除的地点过滤掉");
            return;
        } else {
            AngleUtil.AngleDifferent(tangle[0], tangle[1]);
            AngleUtil.AngleDifferent(tangle[1], tangle[2]);
            AngleUtil.AngleDifferent(tangle[2], tangle[0]);

            // Turn at point 2 and the first three segment lengths, recomputed for the three-point
            // rules.
            g2ndAngle = AngleUtil.AngleDifferent(AngleUtil.PointsAngle(pointX123[0], pointY123[0], pointX123[1], pointY123[1]),
                    AngleUtil.PointsAngle(pointX123[1], pointY123[1], pointX123[2], pointY123[2]));
            int countDiff = 1;
            double dist1 = Math.sqrt((pointX123[1] - pointX123[0]) * (pointX123[1] - pointX123[0])
                    + (pointY123[1] - pointY123[0]) * (pointY123[1] - pointY123[0]));
            double dist2 = Math.sqrt((pointX123[2] - pointX123[1]) * (pointX123[2] - pointX123[1])
                    + (pointY123[2] - pointY123[1]) * (pointY123[2] - pointY123[1]));
            double dist3 = Math.sqrt((pointX123[2] - pointX123[0]) * (pointX123[2] - pointX123[0])
                    + (pointY123[2] - pointY123[0]) * (pointY123[2] - pointY123[0]));
            if (dist1 == 0) dist1 = 0.000001; // 前两点
            if (dist2 == 0) dist2 = 0.000001; // 后两点
            if (dist3 == 0) dist3 = 0.000001;

            // countDiff is 1, so this division leaves dist1 unchanged.
            dist1 = dist1 / countDiff; // 注意这里是通量
            double d12Times = dist1 / dist2;
            double d23Times = dist3 / dist2;
            double d31Times = dist1 / dist3;
            double d32Times = dist2 / dist3;
            double dtimes1234 = dist12 / dist34;
            // The first segment is several times longer than the second and than the span 1→3,
            // under any of five turn and length limits: the down is the suspect.
            if (d12Times > 3 && d23Times > 3 && g2ndAngle > 45 && dist2 > 0.08 ||
                    (d12Times > 5 && d23Times > 5 && g2ndAngle > 30 && dist2 > 0.1) ||
                    (d12Times > 15 && d23Times > 15 && dist2 > 0.08) ||
                    (d12Times > 10 && d23Times > 10 && dist2 > 0.6) ||
                    (d12Times > 3 && d23Times > 3 && dtimes1234 > 3 && dist1 > 1.5 && dist2 < 0.6)) {
                //第一种判断，首先三个点不能重复，且前两点有一个点是长线，使之平滑地方
                if ((pointX123[0] == pointX123[1] && pointX123[1] == pointX123[2])
                        || (pointY123[0] == pointY123[1] && pointY123[1] == pointY123[2])
                        || (pointX123[1] == pointX123[2] && pointY123[1] == pointY123[2])
                        || g2ndAngle < 20 || g2ndAngle > 160) {
                    gbFirstDotsFly[0] = true;
                    if (gbFirstDotsUp) {
                        gx1 = gSPtX[1];
                        gy1 = gSPtY[1];
                        gx2 = gSPtX[2];
                        gy2 = gSPtY[2];
                        gx3 = gSPtX[3];
                        gy3 = gSPtY[3];
                    } else {
                        gx1 = gSPtX[2];
                        gy1 = gSPtY[2];
                        gx2 = gSPtX[3];
                        gy2 = gSPtY[3];
                    }
                    gSPtX[0] = gSPtX[1];
                    gSPtY[0] = gSPtY[1];
                    gSPtX[1] = gSPtX[2];
                    gSPtY[1] = gSPtY[2];
                    gSPtX[2] = gSPtX[3];
                    gSPtY[2] = gSPtY[3];
                    gSPtCnt = 3;
                } else {
                    double a, b;
                    if (pointX123[1] == pointX123[2])
                        a = (pointY123[2] - pointY123[1]) / 0.000001;
                    else a = (pointY123[2] - pointY123[1]) / (pointX123[2] - pointX123[1]);
                    b = pointY123[1] - a * pointX123[1];

                    double Ry, Rx; // 取竖直线时的两种方法
                    Ry = a * pointX123[0] + b;
                    Rx = (pointY123[0] - b) / a;

                    if (Math.abs(pointX123[0] - Rx) > Math.abs(pointY123[0] - Ry)) {
                        int iy = (int) Ry;
                        int fy = (int) ((Ry - (float) iy) * 128);
                        gFirstDots[0].y = iy;
                        gFirstDots[0].fy = fy;
                    } else {
                        int ix = (int) Rx;
                        int fx = (int) ((Rx - (float) ix) * 128);
                        gFirstDots[0].x = ix;
                        gFirstDots[0].fx = fx;
                    }

                    float pointXX = gFirstDots[0].x + (float) gFirstDots[0].fx / 128;
                    float pointYY = gFirstDots[0].y + (float) gFirstDots[0].fy / 128;
                    double dist12C = Math.sqrt((pointX123[1] - pointXX) * (pointX123[1] - pointXX)
                            + (pointY123[1] - pointYY) * (pointY123[1] - pointYY));
                    if (dist12C / dist23 > 3) gbFirstDotsFly[0] = true;

                    gSPtCnt = 3;
                    if (gbFirstDotsUp) {
                        gx1 = gSPtX[1];
                        gy1 = gSPtY[1];
                        gx2 = gSPtX[2];
                        gy2 = gSPtY[2];
                        gx3 = gSPtX[3];
                        gy3 = gSPtY[3];
                    } else {
                        gx1 = gSPtX[2];
                        gy1 = gSPtY[2];
                        gx2 = gSPtX[3];
                        gy2 = gSPtY[3];
                    }
                    gSPtX[0] = gSPtX[1];
                    gSPtY[0] = gSPtY[1];
                    gSPtX[1] = gSPtX[2];
                    gSPtY[1] = gSPtY[2];
                    gSPtX[2] = gSPtX[3];
                    gSPtY[2] = gSPtY[3];
                    BLELogUtil.e("算法最终过滤", "算法排除点当前被排除的地点过滤掉");
                    return;
                }
            }


            // Second-point rules: point 2 sticks out when the second segment is long compared with
            // both the first and the span 1→3.
            d12Times = dist2 / dist1;
            d23Times = dist2 / dist3;
            d31Times = dist1 / dist3;
            if ((d23Times > 3 && d31Times > 3 && g2ndAngle > 45) && dist3 > 0.08
                    || (d23Times > 15 && d31Times > 15) && dist3 > 0.06
                    || (d23Times > 100 && d31Times > 100) && dist3 > 0.03
                    || (dist1 > 1 && dist3 < dist2 && g2ndAngle > 150)
                    || (Math.max(d23Times, d31Times) * dist3 > 3.5) && dist3 > 2 && g2ndAngle > 45
                    || (Math.max(d23Times, d31Times) * dist3 > 6) && dist3 <= 0.03 && (dist1 > 3 && dist2 > 3)
                    ) gbFirstDotsFly[1] = true;
            // 以上如果没有过滤干净，则剩下的则由后面的用支持3点的程序过滤过滤
            if (!gbFirstDotsFly[0] && !gbFirstDotsFly[1]) {
                d12Times = dist1 / dist2;
                d32Times = dist3 / dist2;
                d23Times = dist2 / dist3;
                double d13Times = dist1 / dist3;
                g2ndAngle = AngleUtil.AngleDifferent(AngleUtil.PointsAngle(pointX123[0], pointY123[0], pointX123[1], pointY123[1]),
                        AngleUtil.PointsAngle(pointX123[1], pointY123[1], pointX123[2], pointY123[2]));
                if (g2ndAngle > 135) {   // 是锐角
                    if (d12Times > 3 && d23Times > 3 && dist2 > 0.08) gbFirstDotsFly[0] = true;
                    else if (d23Times > 3 && d13Times > 3 && dist3 > 0.08) gbFirstDotsFly[1] = true;
                }
            }
            // Third point: the segment 2→3 is long compared with 1→2, unless 2→3 and 3→4 have
            // similar length (ratio 0.66..1.5) and turn less than 20, in which case point 3 is
            // kept as a smooth continuation.
            d23Times = dist23 / dist12;
            double d13Times = dist13 / dist12;

            if (((d23Times > 3 && d13Times > 3 && Angle123 > 45 && dist23 > 1.5)
                    || (d23Times > 15 && d13Times > 15 && dist23 > 1.5))
                    && (!(dtimes2334 > 0.66) || !(dtimes2334 < 1.5) || Angle234 >= 20)) {
                gbFirstDotsFly[2] = true;

                gSPtCnt = 3;
                if (gbFirstDotsUp) {
                    gx1 = gSPtX[0];
                    gy1 = gSPtY[0];
                    gx2 = gSPtX[1];
                    gy2 = gSPtY[1];
                    gx3 = gSPtX[3];
                    gy3 = gSPtY[3];
                } else {
                    gx1 = gSPtX[1];
                    gy1 = gSPtY[1];
                    gx2 = gSPtX[3];
                    gy2 = gSPtY[3];
                }
                gSPtX[2] = gSPtX[3];
                gSPtY[2] = gSPtY[3];

            }
            // Applies each flag by closing the gap in the window and resetting the trail; with an
            // up in the buffer, gx3/gy3 is set as well.
            if (gbFirstDotsFly[0]) {
                gSPtX[0] = gSPtX[1]; // 后移一个点
                gSPtY[0] = gSPtY[1];
                gSPtX[1] = gSPtX[2];
                gSPtY[1] = gSPtY[2];
                gSPtX[2] = gSPtX[3];
                gSPtY[2] = gSPtY[3];
                gSPtCnt = 3;

                if (gbFirstDotsUp) {
                    gx1 = gSPtX[0];
                    gy1 = gSPtY[0];
                    gx2 = gSPtX[1];
                    gy2 = gSPtY[1];
                    gx3 = gSPtX[2];
                    gy3 = gSPtY[2];
                } else {
                    gx1 = gSPtX[1];
                    gy1 = gSPtY[1];
                    gx2 = gSPtX[2];
                    gy2 = gSPtY[2];
                }
            }
            if (gbFirstDotsFly[1]) {
                gSPtX[1] = gSPtX[2];
                gSPtY[1] = gSPtY[2];
                gSPtX[2] = gSPtX[3];
                gSPtY[2] = gSPtY[3];

                if (gbFirstDotsUp) {
                    gx1 = gSPtX[0];
                    gy1 = gSPtY[0];
                    gx2 = gSPtX[1];
                    gy2 = gSPtY[1];
                    gx3 = gSPtX[2];
                    gy3 = gSPtY[2];
                } else {
                    gx1 = gSPtX[1];
                    gy1 = gSPtY[1];
                    gx2 = gSPtX[2];
                    gy2 = gSPtY[2];
                }
                gSPtCnt = 3;
            }
            if (gbFirstDotsFly[2]) {
                gSPtX[2] = gSPtX[3];
                gSPtY[2] = gSPtY[3];
                gSPtCnt = 3;

                if (gbFirstDotsUp) {
                    gx1 = gSPtX[0];
                    gy1 = gSPtY[0];
                    gx2 = gSPtX[1];
                    gy2 = gSPtY[1];
                    gx3 = gSPtX[2];
                    gy3 = gSPtY[2];
                } else {
                    gx1 = gSPtX[1];
                    gy1 = gSPtY[1];
                    gx2 = gSPtX[2];
                    gy2 = gSPtY[2];
                }
            }

            // Nothing dropped: the window keeps points 2..4.
            if (!gbFirstDotsFly[0] && !gbFirstDotsFly[1] && !gbFirstDotsFly[2]) {
                gSPtCnt = 3;
                gSPtX[0] = gSPtX[1];
                gSPtY[0] = gSPtY[1];
                gSPtX[1] = gSPtX[2];
                gSPtY[1] = gSPtY[2];
                gSPtX[2] = gSPtX[3];
                gSPtY[2] = gSPtY[3];
                if (gbFirstDotsUp) {
                    gx1 = gSPtX[0];
                    gy1 = gSPtY[0];
                    gx2 = gSPtX[1];
                    gy2 = gSPtY[1];
                    gx3 = gSPtX[2];
                    gy3 = gSPtY[2];
                } else {
                    gx1 = gSPtX[1];
                    gy1 = gSPtY[1];
                    gx2 = gSPtX[2];
                    gy2 = gSPtY[2];
                }
            }

            // The buffer ends with the up: the last three kept points place the up as in the
            // normal up path, extrapolating past a far jump or pinning to the middle point on a
            // sharp turn.
            if (gbFirstDotsUp) {
                float x1 = pointX123[1];
                float y1 = pointY123[1];
                float x2 = pointX123[2];
                float y2 = pointY123[2];
                float x3 = pointX123[3];
                float y3 = pointY123[3];
                int UCounter = gFirstDots[3].Counter;
                int MCounter = gFirstDots[2].Counter;

                if (gbFirstDotsFly[2]) {
                    x1 = pointX123[0];
                    y1 = pointY123[0];
                    x2 = pointX123[1];
                    y2 = pointY123[1];
                    x3 = pointX123[3];
                    y3 = pointY123[3];
                    MCounter = gFirstDots[1].Counter;
                } else if (gbFirstDotsFly[1]) {
                    x1 = pointX123[0];
                    y1 = pointY123[0];
                    x2 = pointX123[2];
                    y2 = pointY123[2];
                    x3 = pointX123[3];
                    y3 = pointY123[3];
                    MCounter = gFirstDots[2].Counter;
                }

                int CounterDiff = 0;
                int angleDiff = AngleUtil.AngleDifferent(AngleUtil.PointsAngle(x1, y1, x2, y2),
                        AngleUtil.PointsAngle(x1, y1, x3, y3));

                dist1 = Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
                if (dist1 == 0) dist1 = 0.000001;

                dist2 = Math.sqrt((x3 - x2) * (x3 - x2) + (y3 - y2) * (y3 - y2));
                if (dist2 == 0) dist2 = 0.000001;
                double dtimes = dist2 / dist1;                          // 最后一段线的比值
                // Counter difference with a 247-step wrap, then fixed to 1, so the extrapolation
                // is one step.
                if (UCounter > MCounter) CounterDiff = UCounter - MCounter;
                else CounterDiff = 247 + UCounter - MCounter;

                CounterDiff = 1;

                dtimes = dtimes / CounterDiff;
                // Example: x1 = 5, x2 = 6 gives MUpX = 7; a negative result falls back to the
                // middle point.
                if (dtimes > 15 && angleDiff < 30 && dist1 > 0.1
                        || dtimes > 6 && angleDiff < 30 && dist2 > 3) {
                    float MUpX = (CounterDiff + 1) * x2 - CounterDiff * x1;
                    float MUpY = (CounterDiff + 1) * y2 - CounterDiff * y1;
                    if (MUpX < 0 || MUpY < 0) {
                        MUpX = x2;
                        MUpY = y2;
                    }
                    //摩尔码新系统启用，算法剔除过滤
                    int XM = (int) (MUpX * 100);
                    gAbsXM = XM / 100;
                    gAbsfx = (XM % 100) * 128 / 100;
                    int YM = (int) (MUpY * 100);
                    gAbsYM = YM / 100;
                    gAbsfy = (YM % 100) * 128 / 100;
                }
                if (angleDiff >= gThresholdUpAngle && CounterDiff == 1) {
                    float MUpX = x2;
                    float MUpY = y2;
                    //摩尔码新系统启用，算法剔除过滤
                    int XM = (int) (MUpX * 100);
                    gAbsXM = XM / 100;
                    gAbsfx = (XM % 100) * 128 / 100;
                    int YM = (int) (MUpY * 100);
                    gAbsYM = YM / 100;
                    gAbsfy = (YM % 100) * 128 / 100;
                }
            }
        }
    }

    /**
     * Three-point version, run when a down, one move and the up are buffered; slot 3 is flagged
     * first so it never goes out in the flush.
     */
    private void CheckFirstPtValidate_SplitData() {
        int[] tangle = new int[3];

        gbFirstDotsFly[3] = true;
        for (int i = 0; i < 3; i++) {
            pointX123[i] = gFirstDots[i].x + (float) gFirstDots[i].fx / 128;
            pointY123[i] = gFirstDots[i].y + (float) gFirstDots[i].fy / 128;
            tangle[i] = gFirstDots[i].angle;
            gbFirstDotsFly[i] = false;
        }

        g2ndAngle = AngleUtil.AngleDifferent(AngleUtil.PointsAngle(pointX123[0], pointY123[0], pointX123[1], pointY123[1]),
                AngleUtil.PointsAngle(pointX123[1], pointY123[1], pointX123[2], pointY123[2]));

        // countDiff is fixed to 1 after the wrap computation, so dist1 is not scaled.
        int countDiff = (247 + gFirstDots[1].Counter - gFirstDots[0].Counter) % 247;
        countDiff = 1;
        double dist1 = Math.sqrt((pointX123[1] - pointX123[0]) * (pointX123[1] - pointX123[0])
                + (pointY123[1] - pointY123[0]) * (pointY123[1] - pointY123[0])); // 前两点
        double dist2 = Math.sqrt((pointX123[2] - pointX123[1]) * (pointX123[2] - pointX123[1])
                + (pointY123[2] - pointY123[1]) * (pointY123[2] - pointY123[1])); // 后两点
        double dist3 = Math.sqrt((pointX123[2] - pointX123[0]) * (pointX123[2] - pointX123[0])
                + (pointY123[2] - pointY123[0]) * (pointY123[2] - pointY123[0]));
        if (dist1 == 0) dist1 = 0.000001;
        if (dist2 == 0) dist2 = 0.000001;
        if (dist3 == 0) dist3 = 0.000001;

        dist1 = dist1 / countDiff; // 注意这里是通量
        double d12Times = dist1 / dist2;
        double d23Times = dist3 / dist2;
        double d31Times = dist1 / dist3;
        double d32Times = dist2 / dist3;

        // The first segment is more than 3 times the second with a turn over 45, or more than 15
        // times: the down is dropped or pulled onto the line through points 2 and 3, and the pull
        // path ends the check.
        if (d12Times > 3 && d23Times > 3 && g2ndAngle > 45 && dist2 > 0.08
                || (d12Times > 15 && d23Times > 15 && dist2 > 0.08)) {
            if ((pointX123[0] == pointX123[1] && pointX123[1] == pointX123[2])
                    || (pointY123[0] == pointY123[1] && pointY123[1] == pointY123[2])
                    || (pointX123[1] == pointX123[2] && pointY123[1] == pointY123[2])
                    || g2ndAngle < 20 || g2ndAngle > 160) {
                gbFirstDotsFly[0] = true;
            } else { // 需求把首点拉一下的情况
                double a, b;
                if (pointX123[1] == pointX123[2])
                    a = (pointY123[2] - pointY123[1]) / 0.000001;
                else a = (pointY123[2] - pointY123[1]) / (pointX123[2] - pointX123[1]);
                b = pointY123[1] - a * pointX123[1];

                double Ry, Rx; // 取竖直线时的两种方法
                Ry = a * pointX123[0] + b;
                Rx = (pointY123[0] - b) / a;

                if (Math.abs(pointX123[0] - Rx) > Math.abs(pointY123[0] - Ry)) {
                    int iy = (int) Ry;
                    int fy = (int) ((Ry - (float) iy) * 128);
                    gFirstDots[0].y = iy;
                    gFirstDots[0].fy = fy;
                } else {
                    int ix = (int) Rx;
                    int fx = (int) ((Rx - (float) ix) * 128);
                    gFirstDots[0].x = ix;
                    gFirstDots[0].fx = fx;
                }

                float pointXX = gFirstDots[0].x + (float) gFirstDots[0].fx / 128;
                float pointYY = gFirstDots[0].y + (float) gFirstDots[0].fy / 128;
                double dist12C = Math.sqrt((pointX123[1] - pointXX) * (pointX123[1] - pointXX)
                        + (pointY123[1] - pointYY) * (pointY123[1] - pointYY));
                if (dist12C / dist2 > 3) gbFirstDotsFly[0] = true;
                BLELogUtil.e("算法最终过滤", "算法排除点当前被排除的地点过滤掉");
                return;
            }
        }

        d12Times = dist2 / dist1;
        d23Times = dist2 / dist3;
        d31Times = dist1 / dist3;
        double d13Times = dist3 / dist1;

        // The second point sticks out compared with both the first segment and the span.
        if ((d23Times > 3 && d31Times > 3 && g2ndAngle > 45) || (d23Times > 15 && d31Times > 15)) gbFirstDotsFly[1] = true;
        // 以上如果没有过滤干净，则剩下的则由后面的用支持3点的程序过滤
        if (!gbFirstDotsFly[0] && !gbFirstDotsFly[1]) {
            d12Times = dist1 / dist2;
            d32Times = dist3 / dist2;
            d23Times = dist2 / dist3;
            d13Times = dist1 / dist3;
            g2ndAngle = AngleUtil.AngleDifferent(AngleUtil.PointsAngle(pointX123[0], pointY123[0], pointX123[1], pointY123[1]),
                    AngleUtil.PointsAngle(pointX123[1], pointY123[1], pointX123[2], pointY123[2]));
            if (g2ndAngle > 135) {   // 是锐角
                if (d12Times > 3 && d23Times > 3) gbFirstDotsFly[0] = true;
                else if (d23Times > 3 && d13Times > 3 && dist3 > 0.08) gbFirstDotsFly[1] = true;
            }
        }

        double d21Times = dist2 / dist1;
        d31Times = dist3 / dist1;
        // The up is dropped when its segment is much longer than the first, but only if the buffer
        // really ends with an up.
        if (d21Times > 3 && d31Times > 3 && g2ndAngle > 45
                || d21Times > 15 && d31Times > 15) {
            if (gbFirstDotsUp) gbFirstDotsFly[2] = true;
        }

        // Applies the flags to the window.
        if (gbFirstDotsFly[0]) {
            gSPtX[0] = gSPtX[1]; // 后移一个点
            gSPtY[0] = gSPtY[1];
            gSPtX[1] = gSPtX[2];
            gSPtY[1] = gSPtY[2];
            gSPtCnt = 2;
        }
        if (gbFirstDotsFly[1]) {
            gSPtX[1] = gSPtX[2];
            gSPtY[1] = gSPtY[2];
            gSPtCnt = 2;
        }
        if (gbFirstDotsFly[2]) {
            if (gbFirstDotsUp) gSPtCnt = 2;
        }
        // Nothing flagged and the buffer ends with an up: a straight window drops the up only on a
        // long jump; a bent one always drops it.
        if (!gbFirstDotsFly[0] && !gbFirstDotsFly[1] && !gbFirstDotsFly[2]) {
            if (gbFirstDotsUp) {
                double dtimes = 0;
                gSPtCnt = 3;
                gAngleDiff[0] = AngleUtil.AngleDifferent(AngleUtil.PointsAngle(gSPtX[0], gSPtY[0], gSPtX[1], gSPtY[1]),
                        AngleUtil.PointsAngle(gSPtX[1], gSPtY[1], gSPtX[2], gSPtY[2]));
                dist1 = Math.sqrt((gSPtX[1] - gSPtX[0]) * (gSPtX[1] - gSPtX[0]) + (gSPtY[1] - gSPtY[0]) * (gSPtY[1] - gSPtY[0])); // 前两点
                if (dist1 == 0) dist1 = 0.000001;
                dist2 = Math.sqrt((gSPtX[2] - gSPtX[1]) * (gSPtX[2] - gSPtX[1]) + (gSPtY[2] - gSPtY[1]) * (gSPtY[2] - gSPtY[1])); // 后两点
                dist2 = dist2 / gMCounterDiff; // 注意这里是通量
                if (dist2 == 0) dist2 = 0.000001;
                dtimes = dist2 / dist1; // 两段线的比值

                if (gAngleDiff[0] < gThresholdAngle) {   // 如果两段线是偏直线的
                    if (dtimes < gThresholdTimes || dist2 < gThresholdDist)
                        if (dtimes > gThresholdTimes * 2 && dist1 > 0.1) {
                            gbFirstDotsFly[2] = true;
                            gSPtCnt = 2;
                            BLELogUtil.e("算法最终过滤", "算法排除点当前被排除的地点过滤掉");
                            return;
                        } else gbFirstDotsFly[2] = false;
                    else {
                        gbFirstDotsFly[2] = true;
                        gSPtCnt = 2;
                        BLELogUtil.e("算法最终过滤", "算法排除点当前被排除的地点过滤掉");
                        return;  // 这一个点是一定会被剔除的
                    }

                } else {               // 大角度的情况直接剔除第三点
                    gbFirstDotsFly[2] = true;
                    gSPtCnt = 2;
                }

            }

        }
    }

    /**
     * Unpacks the 21-byte layout into a Dot: 16-bit X and Y, 7-bit fractions turned into
     * hundredths, 16-bit force and angle, and seconds plus milliseconds. Example: fraction byte 64
     * becomes 64*100/128 = 50.
     */
    private void penStrokeDot(byte[] data, Boolean bIsOnline, Boolean bOID4) {
        Dot dot = new Dot();

        // Reverses the section*1024 + book packing.
        int SBID = (data[1] & 0xff) * 256 + (data[3] & 0xff);
        dot.SectionID = (SBID) / 1024;
        dot.OwnerID = (data[2] & 0xff);
        dot.BookID = (SBID) % 1024;
        dot.Counter = (data[0] & 0xff);
        dot.PageID = (data[4] & 0xff);
        dot.x = (data[5] & 0xff) + (data[6] & 0xff) * 256;
        dot.fx = (data[7] & 0xff) * 100 / 128; // 获取小数部分的数据
        dot.y = (data[8] & 0xff) + (data[9] & 0xff) * 256;

        dot.fy = (data[10] & 0xff) * 100 / 128; // 获取小数部分的数据
        // Force is rebuilt little-endian: high byte shifted by 8 plus low byte.
        dot.force = (data[12] & 0xff);
        dot.force <<= 8;
        dot.force += (data[11] & 0xff);

        int Angle = (data[19] & 0xff) | ((data[20] << 8) & 0xff00);
        dot.angle = Angle;

        if ((dot.PageID < 0) || (dot.BookID < 0)) {
            BLELogUtil.e("算法最终过滤", "算法排除点当前被排除的地点过滤掉");
            return;
        }


        // Remap for formats 0 and 2: the combined page number becomes a grid cell that shifts the
        // coordinates. Example: book 0, page 75 gives row 1, column 1, so x += 221 and y += 217;
        // format 2 then splits the result back into book, page and in-cell position.
        if (gXYDataFormat == 0 || gXYDataFormat == 2) {
            int TotalPageID = dot.BookID * 256 + dot.PageID;
            int Row = TotalPageID / 74;
            int Column = TotalPageID % 74;
            dot.x += Column * 221;
            dot.y += Row * 217;
            dot.BookID = 0;
            dot.PageID = 0;

            if (gXYDataFormat == 2) {
                Column = dot.x / 315;
                Row = dot.y / 309;
                TotalPageID = Row * 52 + Column;
                dot.BookID = TotalPageID / 256;
                dot.PageID = TotalPageID % 256;
                dot.x %= 315;
                dot.y %= 309;
            }
        }

        // Rebuilds milliseconds from four seconds bytes and two millisecond bytes. Example: 210,
        // 4, 0, 0 and 55, 2 give 1234*1000 + 567 = 1234567.
        dot.timelong = ((long) (data[13] & 0xff) + ((data[14] & 0xff) << 8) + ((data[15] & 0xff) << 16)
                + ((data[16] & 0xff) << 24)) * 1000 + (data[17] & 0xff)
                + ((data[18] & 0xff) << 8);

        // Raw force is mapped through PenUtils.outputForce with the current sensitivity setting
        // before filtering.
        dot.force = PenUtils.outputForce(PenUtils.mPenSensitivity, dot.force);

        lastLong = dot.timelong;
        sendCorrectDot(bIsOnline, dot, Angle); // 接下来会通过send函数进行数据过滤

    }

    /** 新算法集合 */
    private boolean isDrawStoke; //  是否是正在在画笔划

    /**
     * Tilt offset split into integer units (goxa, goya) and hundredths (goxb, goyb); color holds
     * the high nibble of the last header's byte 1.
     */
    private int goxa, goxb, goya, goyb, color;
    private Dot TemtlastDot;
    private long lastLong;

    /**
     * Drops any dot whose counter matches one of the last 20 accepted, then either sends the raw
     * dot (original mode) or applies the tilt offset and routes it through sendDot. Both queues
     * gain the dot before routing, so setUpDot sees the current dot in cumulativeDot.
     */
    private void sendCorrectDot(Boolean bIsOnline, Dot dot, int angle) {
        isQueueHave = false;
        for (Dot q : weightRemovalQueue) {
            if (q.Counter == dot.Counter) {
                isQueueHave = true;
                BLELogUtil.i("排重  最终 发送的数据 ", "排除掉了! " + dot.Counter);
                break;
            }
        }
        if (isQueueHave) {
            return;
        }
        //    存储已处理的这个大小的数据 用来过滤重复点
        if (weightRemovalQueue.size() >= 20) {
            // Caps the duplicate window at 20 and cumulativeDot at 31 dots.
            weightRemovalQueue.poll();
        }
        //    存储已处理的这个大小的数据 用来累积
        if (cumulativeDot.size() > 30) { //        保持queue大小小于某个数
            cumulativeDot.remove(0);

        }

        weightRemovalQueue.offer(dot);
        cumulativeDot.add(dot);
        // Original mode skips tilt correction and all filters: the first dot after a reset is the
        // down, a zero-force dot the up, anything else a move.
        if (IsOpenOriginal) { //    原始笔尖数据，如果这么开启，重上往下一定是第1个点为down,最后一个为up
            if (openOriginal == 0) {
                dot.type = Dot.DotType.PEN_DOWN;
                openOriginal += 1;
            } else {
                if (dot.force == 0) {
                    dot.type = Dot.DotType.PEN_UP;
                    openOriginal = 0;
                } else {
                    openOriginal += 1;
                    dot.type = Dot.DotType.PEN_MOVE;
                }
            }
            sendPointDot(dot, bIsOnline);
            return;
        } else {

            BLELogUtil.i(TAG, "最终 当前点的数据 未进入优化算法: " + dot.toString());
            CountDot++;
            if (!firstDot && dot.force > 0 || lastDot != null && lastDot.force == 1 && dot.force > 10) {//  第一点
                // Pen types 18, 19 and 51 use the New offset variants; types 2, -1 and all others
                // use the plain ones.
                if (PenUtils.penDotType == 18 || PenUtils.penDotType == 19 || PenUtils.penDotType == 51 ||
                        PenUtils.penDotType == 2 || PenUtils.penDotType == -1) {
                    if (PenUtils.penDotType == 2 || PenUtils.penDotType == -1)
                        goxa = (int) (gAngleOffsetX = AngleUtil.AngleToOffsetX(angle));
                    else goxa = (int) (gAngleOffsetX = AngleUtil.AngleToOffsetNewX(angle));

                    if (PenUtils.penDotType == 2 || PenUtils.penDotType == -1)
                        goya = (int) (gAngleOffsetY = AngleUtil.AngleToOffsetY(angle));
                    else goya = (int) (gAngleOffsetY = AngleUtil.AngleToOffsetNewY(angle));
                } else {
                    goxa = (int) (gAngleOffsetX = AngleUtil.AngleToOffsetX(angle));
                    goya = (int) (gAngleOffsetY = AngleUtil.AngleToOffsetY(angle));
                }

                gCurAngle = angle;
                gPAngle = angle;
            } else { //   非第一个点
                // Later dots recompute the offset only on a jump of more than 45 from the angle in
                // use while the previous steady angle is within 5; gPAngle follows readings within
                // 10.
                int AngleDiff = AngleUtil.AngleDifferent(angle, gCurAngle);
                int PreAngleDiff = AngleUtil.AngleDifferent(angle, gPAngle);
                if (AngleDiff > 45 && PreAngleDiff < 5) //    判断方向角度的变化，当前变化较大则过滤，前帧较小则保留
                {
                    if (PenUtils.penDotType == 18 || PenUtils.penDotType == 19 || PenUtils.penDotType == 51 ||
                            PenUtils.penDotType == -1 || PenUtils.penDotType == 2) {
                        if (PenUtils.penDotType == 2 || PenUtils.penDotType == -1)
                            goxa = (int) (gAngleOffsetX = AngleUtil.AngleToOffsetX(angle));
                        else goxa = (int) (gAngleOffsetX = AngleUtil.AngleToOffsetNewX(angle));
                        if (PenUtils.penDotType == 2 || PenUtils.penDotType == -1)
                            goya = (int) (gAngleOffsetY = AngleUtil.AngleToOffsetY(angle));
                        else goya = (int) (gAngleOffsetY = AngleUtil.AngleToOffsetNewY(angle));
                    } else {
                        goxa = (int) (gAngleOffsetX = AngleUtil.AngleToOffsetX(angle));
                        goya = (int) (gAngleOffsetY = AngleUtil.AngleToOffsetY(angle));
                    }
                    gCurAngle = angle;
                }
                if (PreAngleDiff < 10) gPAngle = angle;
            }
            // Subtracts the offset with a borrow between whole units and hundredths. Example:
            // offset 2.5 and x = 100, fx = 20 give x = 98, fx = -30, then fx = 70 and x = 97, i.e.
            // 97.70.
            goxa = (int) gAngleOffsetX;
            goxb = (int) ((gAngleOffsetX - goxa) * 100);
            goya = (int) gAngleOffsetY;
            goyb = (int) ((gAngleOffsetY - goya) * 100);
            dot.x -= goxa;
            dot.fx -= goxb;
            if (dot.fx < 0) {
                dot.fx += 100;
                dot.x--;
                // A borrow below zero clamps the coordinate to 0.
                if (dot.x < 0) dot.x = 0;
            } else if (dot.fx >= 100) {
                dot.fx -= 100;
                dot.x++;
            }
            dot.y -= goya;
            dot.fy -= goyb;
            if (dot.fy < 0) {
                dot.fy += 100;
                dot.y--;
                if (dot.y < 0) dot.y = 0;
            } else if (dot.fy >= 100) {
                dot.fy -= 100;
                dot.y++;
            }
            BLELogUtil.i(TAG, "penDotType的值 =  " + PenUtils.penDotType);
            BLELogUtil.i(TAG, "最终 当前点的数据 经过了修正后: " + dot.toString());
            // A dot with either coordinate at 0, including one clamped above, is dropped.
            if (dot.x == 0 || dot.y == 0) {
                BLELogUtil.i("排除 最终发送的数据 ", " dot.x == 0 || dot.y == 0 排除掉了!" + dot.Counter);
                return;
            }

            // Float coordinates used by the distance and smoothing code.
            dot.ab_x = joiningTogether(dot.x, dot.fx);
            dot.ab_y = joiningTogether(dot.y, dot.fy);

            sendDot(dot, bIsOnline);
        }
    }

    /**
     * 将 int 和 float 拼接成保留两位小数的 float 类型
     *
     * @param x  整数部分
     * @param fx 小数部分
     * @return 保留两位小数的 float 类型数据
     */
    public static float joiningTogether(int x, int fx) {
        // Joins whole units and hundredths into one float. Example: 12 and 5 give 12.05, within
        // float precision.
        int temporary = x;
        float point = fx;
        point = (float) (point / 100.0);
        point = point + temporary;
        return point;
    }


    private void sendDot(Dot dot, boolean bIsOnline) {

        // Negative coordinates clamp to 0. Pressed dots open or extend a stroke; force 0 ends it.
        if (dot.x < 0) dot.x = 0;
        if (dot.y < 0) dot.y = 0;
        if (dot.force > 0) { // 有力度，压着笔尖
            if (!firstDot) {
                // On the filtered path the first pressed dot is only remembered as the down
                // candidate; it goes out once the third dot arrives.
                if (isSplitFiltration) {  // 需要进行优化算法的处理
                    gLastDot[0] = dot;
                    downDotIndex = CountDot; // 记录down点的标志。用于判断于down点的距离
                    firstDot = true; // 判断down点
                } else {
                    setDownDot(dot, bIsOnline);
                }
            } else {
                if (isSplitFiltration) { // 本线程的优化算法
                    // The second dot is likewise only remembered; from the third onward
                    // optimizationMoveDot decides what to send.
                    if (downDotIndex + 1 == CountDot) {
                        gLastDot[1] = dot;
                    }
                    // 当点超过3个或者以上的情况下，进入计算。从而屏蔽 点停顿或者飞点
                    else if (downDotIndex + 2 <= CountDot) {
                        // Any exception in the filter falls back to sending the dot as a plain
                        // move.
                        try {
                            optimizationMoveDot(dot, bIsOnline); //  经过了筛选或者不需要进行筛选的点的数据
                        } catch (Exception e) {
                            e.printStackTrace();
                            BLELogUtil.e("异常报错", "最终 数据" + dot.Counter + "  异常报错  ");
                            setMoveDot(dot, bIsOnline);
                        }
                    }

                } else { // 原来的通用算法
                    setMoveDot(dot, bIsOnline);
                }
            }

        } else {  // 抬起笔尖
            setUpDot(dot, bIsOnline);
        }
    }


    /**
     * 这个地方就是优化算法了
     * 单笔画判断 现在这个地方只能接受他判断后的点 才代表可以发送了
     *
     * @param dot
     * @param bIsOnline
     */
    private void optimizationMoveDot(Dot dot, boolean bIsOnline) {
        // Third dot of the stroke: picks the down and the first moves from the three candidates by
        // the two step lengths and the turn between them.
        if (downDotIndex + 2 == CountDot) {
            gLastDot[2] = dot;
            double dist12 = Math.sqrt((gLastDot[1].ab_x - gLastDot[0].ab_x) * (gLastDot[1].ab_x - gLastDot[0].ab_x)
                    + (gLastDot[1].ab_y - gLastDot[0].ab_y) * (gLastDot[1].ab_y - gLastDot[0].ab_y));
            double dist23 = Math.sqrt((gLastDot[2].ab_x - gLastDot[1].ab_x) * (gLastDot[2].ab_x - gLastDot[1].ab_x)
                    + (gLastDot[2].ab_y - gLastDot[1].ab_y) * (gLastDot[2].ab_y - gLastDot[1].ab_y));
            BLELogUtil.i("前面三个点", "最终 数据" + dot.Counter + " / dist12 = " + dist12 + " / dist23 = " + dist23 + " / getAngleByThreeP() = " + getAngleByThreeP());
            moveDotQueueDits.add(dist12);
            moveDotQueueDits.add(dist23);

            // Nearly straight: a first step over 0.3, or the slow-write state, makes the second
            // dot the down and drops the first; otherwise both go out. A jump to the third dot
            // after a short first step holds the third dot back.
            if (getAngleByThreeP() < 20 && getAngleByThreeP() != Double.NaN) {
                if (dist12 > 0.3 || Constants.isTurtleSpeedWrite == PenCommAgent.SLOW_WRITE_STATE) {
                    setDownDot(gLastDot[1], bIsOnline);
                } else {
                    setDownDot(gLastDot[0], bIsOnline);
                    setMoveDot(gLastDot[1], bIsOnline);
                }
                if (dist23 > 0.5 && dist12 < 0.5) {
                    if (oldLastDot == null) setMoveDot(gLastDot[1], bIsOnline);
                } else {
                    setMoveDot(dot, bIsOnline); // 前三个点补发上
                }
            } else if (dist23 > 0.5 && dist12 < 0.5) {
                BLELogUtil.e("计算Move", "头部  dist23 被干掉的第三点" + dot.Counter + " / dist23 = " + dist23 + " / dist12= " + dist12);
                setDownDot(gLastDot[0], bIsOnline);
                setMoveDot(gLastDot[1], bIsOnline);
            } else if (dist12 > 0.5 && dist23 > 0.5) {
                BLELogUtil.e("计算Move", "头部 被干掉的第二点" + gLastDot[1].Counter + " dist12 = " + dist12 + " / dist23 = " + dist23);
                setDownDot(gLastDot[0], bIsOnline);
                setMoveDot(gLastDot[2], bIsOnline);
            } else {
                // Only the first step long: the first dot is dropped and the second becomes the
                // down.
                if (dist12 > 0.5 && dist23 < 0.5) {
                    BLELogUtil.e("计算Move", "头部 被干掉的第一点" + gLastDot[0].Counter + " dist12 = " + dist12 + " / dist12 = " + dist12);
                    setDownDot(gLastDot[1], bIsOnline);
                } else {
                    setDownDot(gLastDot[0], bIsOnline);
                    setMoveDot(gLastDot[1], bIsOnline);
                }
                setMoveDot(dot, bIsOnline); // 前三个点补发上
            }

        } else {
            // From the fourth dot on, the window is the last two dots sent as moves plus this one.
            if (downDotIndex + 2 < CountDot) {

                gLastDot[0] = oldLastDot;
                gLastDot[1] = lastDot;
                gLastDot[2] = dot;

                double dist12 = Math.sqrt((joiningTogether(gLastDot[1].x, gLastDot[1].fx) - joiningTogether(gLastDot[0].x, gLastDot[0].fx)) *
                        (joiningTogether(gLastDot[1].x, gLastDot[1].fx) - joiningTogether(gLastDot[0].x, gLastDot[0].fx)) +
                        (joiningTogether(gLastDot[1].y, gLastDot[1].fy) - joiningTogether(gLastDot[0].y, gLastDot[0].fy)) *
                                (joiningTogether(gLastDot[1].y, gLastDot[1].fy) - joiningTogether(gLastDot[0].y, gLastDot[0].fy)));
                double dist23 = Math.sqrt((joiningTogether(gLastDot[2].x, gLastDot[2].fx) - joiningTogether(gLastDot[1].x, gLastDot[1].fx)) *
                        (joiningTogether(gLastDot[2].x, gLastDot[2].fx) - joiningTogether(gLastDot[1].x, gLastDot[1].fx)) +
                        (joiningTogether(gLastDot[2].y, gLastDot[2].fy) - joiningTogether(gLastDot[1].y, gLastDot[1].fy)) *
                                (joiningTogether(gLastDot[2].y, gLastDot[2].fy) - joiningTogether(gLastDot[1].y, gLastDot[1].fy)));

                moveDotQueueDits.add(dist23);
                double angleByThreeP = getAngleByThreeP();
                BLELogUtil.i(TAG, "第四点开始  数据" + dot.Counter + " / dist12 = " + dist12 + " / dist23 = " + dist23 + " / isMoveCumulative = " + isMoveCumulative);

                if (dot.force == 1 && Constants.isTurtleSpeedWrite == PenCommAgent.SLOW_WRITE_STATE && !isDrawStoke) { //  自学者模式下且处于抬笔尖状态（非画笔划）

                    if (moveDotQueueDits.size() > 13 && dist23 < Constants.getXdistPerunit() && getMoveDotQueueDits() < 0.9) {
                        BLELogUtil.e("计算Move", " 这种情况下不要up点 dist23 = " + dist23 + " / counter = " + dot.Counter);
                        dot.x = lastDot.x;
                        dot.fx = lastDot.fx;
                        dot.y = lastDot.y;
                        dot.fy = lastDot.fy;
                        dot.ab_x = lastDot.ab_x;
                        dot.ab_y = lastDot.ab_y;

                    } else { //  去掉假抬笔 （一笔落在纸上不抬起直接到另一笔）


                        if (lastDot.force == 1 && getAngleByThreeP() > 20 && dist23 > 0.2 && dist23 < 3 && dist23 / dist12 >= 2) {
                            dot.x = lastDot.x;
                            dot.fx = lastDot.fx;
                            dot.y = lastDot.y;
                            dot.fy = lastDot.fy;
                            dot.ab_x = lastDot.ab_x;
                            dot.ab_y = lastDot.ab_y;
                            BLELogUtil.e("计算Move", "两个up点夹角不对  比值不对 getAngleByThreeP() = " + getAngleByThreeP() + " / dist23 = " + dist23 + " / dist12 = " + dist12);
                        }

                    }
                }
                // One dot after entering the pause state is always sent, and the state is cleared.
                if (isMoveCumulative) {  //  先判断点有没有正在累积的状态，如果有则取消累积状态
                    isMoveCumulative = false;
                } else { //  情况不是累积状态
                    // A step longer than 40 units is dropped.
                    if (dist23 > gFlyDist * 5) {
                        BLELogUtil.e("计算Move", " lastDot.Counter = " + lastDot.Counter + " / dist23 = " + dist23 + " / dot.Counter = " + dot.Counter);
                        return;
                    } else if (dist12 < 0.1 && dist23 > 0.8) { //   前三个点有停住现象
                        if (!isMoveCumulative) { //    如果不是在累积状态那么现在进入累积状态
                            if (angleByThreeP > 40) {  //   线角度  超过了一定限度
                                isMoveCumulative = true;
                                BLELogUtil.e("计算Move", " isMoveCumulative为false 非前三点 第四点距离第三点太远了 dist12 =  " + dist12 + " / dist23 = " + dist23 + " / dot.Counter = " + dot.Counter);
                                //  当前点不累积，等待下个点进入累积
                                return;
                            }
                        }
                    } else {

                        if (dot.Counter > 1 && (dot.Counter - lastDot.Counter) == 2 && dist23 > 1 && isMoveCumulative) {
                            BLELogUtil.e("计算Move", " 不是连续数据  lastDot.Counter = " + lastDot.Counter + " / dist23 = " + dist23 + " / dot.Counter = " + dot.Counter);
                            isMoveCumulative = true;
                            return;
                        } else if (dot.Counter == 1 && lastDot.Counter == 246 && dist23 > 1 && isMoveCumulative) {
                            BLELogUtil.e("计算Move", " 不是连续数据  lastDot.Counter = " + lastDot.Counter + " / dist23 = " + dist23 + " / dot.Counter = " + dot.Counter);
                            isMoveCumulative = true;
                            return;
                        } else if (dot.Counter == 0 && lastDot.Counter == 245 && dist23 > 1 && isMoveCumulative) {
                            BLELogUtil.e("计算Move", " 不是连续数据  lastDot.Counter = " + lastDot.Counter + " / dist23 = " + dist23 + " / dot.Counter = " + dot.Counter);
                            isMoveCumulative = true;
                            //  当前点不累积，等待下个点进入累积
                            return;
                        }
                    }
                }
                // Accepted; setMoveDot shifts lastDot/oldLastDot so this dot becomes the next
                // window's middle.
                setMoveDot(dot, bIsOnline);

            }

        }

    }

    /*   是否当前正在执行累积   */
    private boolean isMoveCumulative;

    /**
     * Sums the last five stored step lengths; both callers require more than 13 entries, which
     * keeps the index non-negative.
     */
    private double getMoveDotQueueDits() {
        double sumDouble = 0;
        for (int i = moveDotQueueDits.size() - 1; i >= moveDotQueueDits.size() - 5; i--) {
            sumDouble += moveDotQueueDits.get(i);
        }
        return sumDouble;
    }

    /**
     * 结束笔划
     *
     * @param dot
     * @param bIsOnline
     */
    private void setUpDot(Dot dot, boolean bIsOnline) {
        //  首先判断这次的点是否真的达到了定义的数量
        if (cumulativeDot.size() < 4) {
            // A stroke of fewer than 4 dots in cumulativeDot (which already holds this up) is
            // replayed as a down and moves before the up.
            BLELogUtil.i(" 数量不够进入这里", "数量 = " + cumulativeDot.size());
            for (int i = 0; i < cumulativeDot.size(); i++) {
                if (i == 0) {
                    setDownDot(cumulativeDot.get(0), bIsOnline);
                } else {
                    setMoveDot(cumulativeDot.get(i), bIsOnline);
                }
            }
        }
        // Only an open stroke is closed; an up with no open stroke emits nothing beyond the replay
        // above.
        if (firstDot) {

            // Drawing mode sends the up unchanged.
            if (isDrawStoke) {

                //    当前如果是一个笔划的最后一个点  那么需要直接进行发送
                firstDot = false;

                dot.type = Dot.DotType.PEN_UP;
                lastDot = dot;
                sendPointDot(dot, bIsOnline);
            } else if (isSplitFiltration) {
                if (oldLastDot != null && lastDot != null) {
                    gLastDot[0] = oldLastDot;
                    gLastDot[1] = lastDot;
                    gLastDot[2] = dot;
                    double dist12 = Math.sqrt((gLastDot[1].ab_x - gLastDot[0].ab_x) * (gLastDot[1].ab_x - gLastDot[0].ab_x)
                            + (gLastDot[1].ab_y - gLastDot[0].ab_y) * (gLastDot[1].ab_y - gLastDot[0].ab_y));
                    double dist23 = Math.sqrt((gLastDot[2].ab_x - gLastDot[1].ab_x) * (gLastDot[2].ab_x - gLastDot[1].ab_x)
                            + (gLastDot[2].ab_y - gLastDot[1].ab_y) * (gLastDot[2].ab_y - gLastDot[1].ab_y));
                    if (moveDotQueueDits.size() > 13 && Constants.isTurtleSpeedWrite == PenCommAgent.SLOW_WRITE_STATE && getMoveDotQueueDits() < 1.5) {
                        dot.x = lastDot.x;
                        dot.fx = lastDot.fx;
                        dot.y = lastDot.y;
                        dot.fy = lastDot.fy;
                        dot.ab_x = lastDot.ab_x;
                        dot.ab_y = lastDot.ab_y;
                        BLELogUtil.e("计算Move", " up中  --- > 这种情况下不要up点 dist23 = " + dist23 + " / counter = " + dot.Counter);
                    } else if (getAngleByThreeP() < 20) {  // 在up的时候可能会发现线角相同从而根据距离算法存在突变
                        if (dist23 / dist12 >= 2 && gLastDot[1].force == 1) {
                            BLELogUtil.e("计算Move", " up点的距离不满足 dist23/dist12 = " + dist23 / dist12 + "  dist23 = " + dist23 + " / dist12 = " + dist12 + " / counter = " + dot.Counter);
                            dot.x = lastDot.x;
                            dot.fx = lastDot.fx;
                            dot.y = lastDot.y;
                            dot.fy = lastDot.fy;
                            dot.ab_x = lastDot.ab_x;
                            dot.ab_y = lastDot.ab_y;
                        }

                    } else {
                        if (gLastDot[1].force == 1 && ((getAngleByThreeP() > 20) || dist23 > gFlyDist)) { //  当前计算的点和持续点距离差太多，则使用持续点
                            BLELogUtil.e("计算Move", " up点的距离 getAngleByThreeP() = " + getAngleByThreeP() + " / dist23 = " + dist23);
                            dot.x = lastDot.x;
                            dot.fx = lastDot.fx;
                            dot.y = lastDot.y;
                            dot.fy = lastDot.fy;
                            dot.ab_x = lastDot.ab_x;
                            dot.ab_y = lastDot.ab_y;
                        }

                    }

                }
                firstDot = false;
                dot.type = Dot.DotType.PEN_UP;
                lastDot = dot;
                // Sent through the smoothing queues so the dots they hold are flushed ahead of the
                // up.
                sendCountPointDot(dot, bIsOnline);
            } else {
                // Ratio of the up step to the last move step; it is only logged.
                distence = Math.max(Math.abs((dot.x + dot.fx / 100) - (lastDot.x + lastDot.fx / 100)),
                        Math.abs((dot.y + dot.fy / 100) - (lastDot.y + lastDot.fy / 100))) + 1;


                double DistMDiff = distence / lastDistence;
                if (DistMDiff > 5 && lastDistence < 40) {
                    BLELogUtil.e("计算Move", " up点的距离 DistMDiff = " + DistMDiff + " / lastDistence = " + lastDistence);
                }

                // Plain path: with two earlier dots the angle and jump rule snaps the up; with
                // only one, a jump over 0.8 does.
                gLastDot[1] = lastDot;
                gLastDot[2] = dot;
                double bx = gLastDot[1].x + gLastDot[1].fx / 100.0f;
                double by = gLastDot[1].y + gLastDot[1].fy / 100.0f;
                double cx = gLastDot[2].x + gLastDot[2].fx / 100.0f;
                double cy = gLastDot[2].y + gLastDot[2].fy / 100.0f;
                double dist23 = Math.sqrt((cx - bx) * (cx - bx) + (cy - by) * (cy - by));

                if (oldLastDot != null && lastDot != null) {
                    gLastDot[0] = oldLastDot;
                    gLastDot[1] = lastDot;
                    gLastDot[2] = dot;
                    double ax = gLastDot[0].x + gLastDot[0].fx / 100.0f;
                    double ay = gLastDot[0].y + gLastDot[0].fy / 100.0f;
                    bx = gLastDot[1].x + gLastDot[1].fx / 100.0f;
                    by = gLastDot[1].y + gLastDot[1].fy / 100.0f;
                    cx = gLastDot[2].x + gLastDot[2].fx / 100.0f;
                    cy = gLastDot[2].y + gLastDot[2].fy / 100.0f;
                    double dist12 = Math.sqrt((bx - ax) * (bx - ax) + (by - ay) * (by - ay));
                    dist23 = Math.sqrt((cx - bx) * (cx - bx) + (cy - by) * (cy - by));

                    if (lastDot.force == 1 && ((getAngleByThreeP() > 20) || dist23 > gFlyDist)) { //  当前计算的点和持续点距离差太多，则使用持续点
                        BLELogUtil.e("计算Move", " up点的距离 getAngleByThreeP() = " + getAngleByThreeP() + " / dist23 = " + dist23);
                        dot.x = lastDot.x;
                        dot.fx = lastDot.fx;
                        dot.y = lastDot.y;
                        dot.fy = lastDot.fy;
                    }
                } else if (dist23 > 0.8) { //  当前计算的点和持续点距离差太多，则使用持续点
                    BLELogUtil.e("计算Move", " up点的距离 dist23 = " + dist23);
                    dot.x = lastDot.x;
                    dot.fx = lastDot.fx;
                    dot.y = lastDot.y;
                    dot.fy = lastDot.fy;
                }
                firstDot = false;
                dot.type = Dot.DotType.PEN_UP;
                lastDot = dot;
                // sendPointDot receives a PEN_UP and resets the stroke state.
                sendPointDot(dot, bIsOnline);
            }


        }
    }

    private void setMoveDot(Dot dot, boolean bIsOnline) {
        // Moves on a page or book other than the stroke's down are dropped.
        if (gCurPageID != dot.PageID || gCurBookID != dot.BookID) {
            return;
        }
        gCurBookID = dot.BookID;
        gCurPageID = dot.PageID;

        dot.type = Dot.DotType.PEN_MOVE;
        // fx/100 is integer division and adds nothing for fractions 0..99, so this is the larger
        // integer-coordinate difference plus 1. Example: (10,5) to (12,6) gives 3.
        lastDistence = Math.max(Math.abs((dot.x + dot.fx / 100) - (lastDot.x + lastDot.fx / 100)),
                Math.abs((dot.y + dot.fy / 100) - (lastDot.y + lastDot.fy / 100))) + 1;

        // Shifts the two-dot history used by the move and up filters.
        oldLastDot = lastDot; // 记录上上个点
        lastDot = dot; // 存储上个点
        // Drops one stored step length per move once 20 are stored.
        if (moveDotQueueDits.size() >= 20) {
            moveDotQueueDits.remove(0);//    只记录20个距离
        }
        if (isSplitFiltration) {
            sendCountPointDot(dot, bIsOnline);
        } else {
            sendPointDot(dot, bIsOnline);
        }

    }

    /**
     * 开始笔划
     *
     * @param dot
     * @param bIsOnline
     */
    private void setDownDot(Dot dot, boolean bIsOnline) {
        // Opens the stroke: sets the page and book that later moves must match and resets the step
        // baseline to 1.
        firstDot = true;
        gCurBookID = dot.BookID;
        gCurPageID = dot.PageID;
        dot.type = Dot.DotType.PEN_DOWN;
        lastDot = dot;
        lastDistence = 1;

        if (isSplitFiltration) {
            sendCountPointDot(dot, bIsOnline);
        } else {
            sendPointDot(dot, bIsOnline);
        }
    }

    /**
     * 如果中间没有 up 点 则发送
     *
     * @param dot
     * @param bIsOnline
     */
    private void sendCountPointDot(Dot dot, boolean bIsOnline) {

        // Smoothing entry for the filtered path: pen types 18, 19 and 51 with is8ClockAlgorithm go
        // through three stages, all others through one; float coordinates are filled in when both
        // are still 0.
        if (dot.type != null || dot.force != 0) {
            if (PenUtils.penDotType == 18 || PenUtils.penDotType == 19 || PenUtils.penDotType == 51) {
                if (PenUtils.is8ClockAlgorithm) {
                    mGoMigration1(dot, bIsOnline);
                } else {
                    if (dot.ab_x == 0f && dot.ab_y == 0f) {
                        // 生成一个带两位小数点的float数字出来
                        float dotX = joiningTogether(dot.x, dot.fx);
                        float dotY = joiningTogether(dot.y, dot.fy);
                        dot.ab_x = dotX;
                        dot.ab_y = dotY;
                    }
                    threePointCenter(dot, bIsOnline);
                }
            } else {
                if (dot.ab_x == 0f && dot.ab_y == 0f) {
                    // 生成一个带两位小数点的float数字出来
                    float dotX = joiningTogether(dot.x, dot.fx);
                    float dotY = joiningTogether(dot.y, dot.fy);
                    dot.ab_x = dotX;
                    dot.ab_y = dotY;
                }
                threePointCenter(dot, bIsOnline);
            }
        }
    }


    /**
     * Straight-line distance between the float coordinates of two dots.
     */
    public double getDotDist(Dot dot, Dot oldLastDot) {
        double dist12 = Math.sqrt((dot.ab_x - oldLastDot.ab_x) * (dot.ab_x - oldLastDot.ab_x)
                + (dot.ab_y - oldLastDot.ab_y) * (dot.ab_y - oldLastDot.ab_y));
        return dist12;
    }

    /**
     * Minimum move, in coordinate units, before a pressed move enters the second smoothing stage.
     */
    public static double migrationDou = 0.1;

    private void mGoMigration1(Dot dot, boolean bIsOnline) {

        if (dot.type == Dot.DotType.PEN_DOWN) {
            migrationDotMigration = new ArrayList<>();
            migrationDotMigration.add(dot);
            mGoMigration2(dot, bIsOnline);
        } else if (dot.type == Dot.DotType.PEN_MOVE && dot.force > 1) {
            migrationDotMigration.add(dot);
            double dist12 = Math.sqrt((dot.ab_x - oldLastDot.ab_x) * (dot.ab_x - oldLastDot.ab_x)
                    + (dot.ab_y - oldLastDot.ab_y) * (dot.ab_y - oldLastDot.ab_y));
            if (dist12 > migrationDou) {
                mGoMigration2(dot, bIsOnline);
            }
        } else if (dot.type == Dot.DotType.PEN_MOVE && dot.force == 1) {
            mGoMigration2(dot, bIsOnline);
        } else if (dot.type == Dot.DotType.PEN_UP) {
            mGoMigration2(dot, bIsOnline);
        }
    }

    private List<Dot> migrationDotQueue, migrationDotQueue2, migrationDotQueue3, migrationDotQueue4, migrationDotMigration;

    /**
     * Keeps a three-dot window; once full, the middle dot becomes (d1 + 2*d2 + d3)/4 and the
     * oldest goes to the next stage. Example: x = 10, 12, 20 makes the middle 13.5. An up flushes
     * the rest, then itself.
     */
    private void mGoMigration2(Dot dot, boolean bIsOnline) {
        if (PenUtils.penDotType == 18 || PenUtils.penDotType == 19 || PenUtils.penDotType == 51) {
            if (PenUtils.is8ClockAlgorithm) {
                if (dot.type == Dot.DotType.PEN_DOWN) {
                    migrationDotQueue2 = new ArrayList<>();
                    migrationDotQueue2.add(dot);
                } else if (dot.type == Dot.DotType.PEN_MOVE) {
                    migrationDotQueue2.add(dot);
                    if (migrationDotQueue2.size() == 3) {
                        Dot dot1 = migrationDotQueue2.get(0);
                        Dot dot2 = migrationDotQueue2.get(1);
                        Dot dot3 = migrationDotQueue2.get(2);

                        float center1X = (dot1.ab_x + dot2.ab_x) / 2;
                        float center1y = (dot1.ab_y + dot2.ab_y) / 2;

                        float center2X = (dot3.ab_x + dot2.ab_x) / 2;
                        float center2y = (dot3.ab_y + dot2.ab_y) / 2;

                        dot2.ab_x = (center1X + center2X) / 2;
                        dot2.ab_y = (center1y + center2y) / 2;

                        threePointCenter2(dot1, bIsOnline);
                        migrationDotQueue2.remove(0);
                    }
                } else if (dot.type == Dot.DotType.PEN_UP) {
                    if (migrationDotQueue2 != null && migrationDotQueue2.size() > 0) {
                        for (Dot dot1 : migrationDotQueue2) {
                            threePointCenter2(dot1, bIsOnline);
                        }

                    }
                    threePointCenter2(dot, bIsOnline);
                }
            } else {
                threePointCenter(dot, bIsOnline);
            }
        } else {
            threePointCenter(dot, bIsOnline);
        }
    }


    /**
     * Same window, but the middle is replaced by the plain average of its neighbours. Example: 10,
     * 12, 20 gives 15.
     */
    private void threePointCenter2(Dot dot, boolean bIsOnline) {
        if (dot.type == Dot.DotType.PEN_DOWN) {
            migrationDotQueue3 = new ArrayList<>();
            migrationDotQueue3.add(dot);
        } else if (dot.type == Dot.DotType.PEN_MOVE) {
            migrationDotQueue3.add(dot);
            if (migrationDotQueue3.size() == 3) {
                Dot dot1 = migrationDotQueue3.get(0);
                Dot dot2 = migrationDotQueue3.get(1);
                Dot dot3 = migrationDotQueue3.get(2);

                dot2.ab_x = (dot1.ab_x + dot3.ab_x) / 2;
                dot2.ab_y = (dot1.ab_y + dot3.ab_y) / 2;

                threePointCenter(dot1, bIsOnline);
                migrationDotQueue3.remove(0);
            }
        } else if (dot.type == Dot.DotType.PEN_UP) {
            if (migrationDotQueue3 != null && migrationDotQueue3.size() > 0) {
                for (Dot dot1 : migrationDotQueue3) {
                    threePointCenter(dot1, bIsOnline);
                }
            }
            threePointCenter(dot, bIsOnline);
        }
    }

    /**
     * 三点平滑后发送
     *
     * @param dot
     * @param bIsOnline
     */
    private void threePointCenter(Dot dot, boolean bIsOnline) {
        // Final stage, same weighting as stage two; the oldest dot is delivered. Each down starts
        // a new list, and an up delivers the remaining dots before itself.
        if (dot.type == Dot.DotType.PEN_DOWN) {
            migrationDotQueue = new ArrayList<>();
            migrationDotQueue.add(dot);
        } else if (dot.type == Dot.DotType.PEN_MOVE) {
            migrationDotQueue.add(dot);
            if (migrationDotQueue.size() == 3) {
                Dot dot1 = migrationDotQueue.get(0);
                Dot dot2 = migrationDotQueue.get(1);
                Dot dot3 = migrationDotQueue.get(2);

                float center1X = (dot1.ab_x + dot2.ab_x) / 2;
                float center1y = (dot1.ab_y + dot2.ab_y) / 2;

                float center2X = (dot3.ab_x + dot2.ab_x) / 2;
                float center2y = (dot3.ab_y + dot2.ab_y) / 2;

                dot2.ab_x = (center1X + center2X) / 2;
                dot2.ab_y = (center1y + center2y) / 2;

                sendPointDot(dot1, bIsOnline);
                migrationDotQueue.remove(0);
            }
        } else if (dot.type == Dot.DotType.PEN_UP) {
            if (migrationDotQueue != null && migrationDotQueue.size() > 0) {
                for (Dot dot1 : migrationDotQueue) {
                    sendPointDot(dot1, bIsOnline);
                }
            }
            sendPointDot(dot, bIsOnline);
        }
    }


    private void sendPointDot(Dot dot, boolean bIsOnline) {


        // A pen-up resets the stroke state here, before the duplicate check, so even a dropped
        // duplicate up closes the stroke.
        if (dot.type == Dot.DotType.PEN_UP) {
            CountDot = 0;
            firstDot = false;
            moveDotQueueDits.clear();
            cumulativeDot.clear();
            weightRemovalQueue.clear();
        }

        // 生成一个带两位小数点的float数字出来
        if (dot.ab_x == 0f && dot.ab_y == 0f) {
            dot.ab_x = joiningTogether(dot.x, dot.fx);
            dot.ab_y = joiningTogether(dot.y, dot.fy);
        }
        BLELogUtil.i(TAG, ((Looper.getMainLooper() == Looper.myLooper()) + " /最终发送的数据 :" + dot.toString()) + ",bIsOnline:" + bIsOnline);
        isQueueHave = false;
        // Drops a dot whose counter matches one of the last 10 delivered; this window persists
        // across strokes.
        for (Dot q : weightRemovalQueue2) {
            if (q.Counter == dot.Counter) {
                isQueueHave = true;
                BLELogUtil.i("排重  最终 发送的数据 ", "排除掉了! " + dot.Counter);
                break;
            }
        }
        if (isQueueHave) {
            return;
        }
        if (weightRemovalQueue2.size() >= 10) {
            weightRemovalQueue2.poll();
        }
        weightRemovalQueue2.offer(dot);
        // The online flag picks the live callback or the offline-strokes callback.
        if (bIsOnline) {
            penSignal.onReceiveDot(dot);
        } else
            penSignal.onReceiveOfflineStrokes(dot);
    }

    /**
     * Appends "0" to a one-character string and returns others unchanged. Example: "5" becomes
     * "50".
     */
    public static String addZero2(String str) {
        String outputStr = str;
        if (str.length() == 1) {
            outputStr = str + "0";
        }
        return outputStr;
    }

    /**
     * 获取ab和bc夹角的大小
     */

    public double getAngleByThreeP() {
        // Angle in degrees between segments a→b and b→c of gLastDot: 0 for straight continuation,
        // 180 for a full reversal. Example: (0,0), (1,0), (2,1) gives cos = 1/√2, i.e. 45.
        // Coincident points make the cosine 0/0, so the result is NaN and every comparison with it
        // is false.
        float ax = joiningTogether(gLastDot[0].x, gLastDot[0].fx);
        float ay = joiningTogether(gLastDot[0].y, gLastDot[0].fy);
        float bx = joiningTogether(gLastDot[1].x, gLastDot[1].fx);
        float by = joiningTogether(gLastDot[1].y, gLastDot[1].fy);
        float cx = joiningTogether(gLastDot[2].x, gLastDot[2].fx);
        float cy = joiningTogether(gLastDot[2].y, gLastDot[2].fy);
        double AB = Math.sqrt(Math.pow(bx - ax, 2) + Math.pow(by - ay, 2));
        double BC = Math.sqrt(Math.pow(cx - bx, 2) + Math.pow(cy - by, 2));
        double cosValue = ((bx - ax) * (cx - bx) + (by - ay) * (cy - by)) / (AB * BC);
        return Math.acos(cosValue) * 180 / Math.PI;
    }

    /**
     * 获取ab和bc夹角的大小
     */

    public double getAngleByThreeP(Dot dot0, Dot dot1, Dot dot2) {
        // Same computation as above for three given dots, read from x plus fx/100.
        float ax = joiningTogether(dot0.x, dot0.fx);
        float ay = joiningTogether(dot0.y, dot0.fy);
        float bx = joiningTogether(dot1.x, dot1.fx);
        float by = joiningTogether(dot1.y, dot1.fy);
        float cx = joiningTogether(dot2.x, dot2.fx);
        float cy = joiningTogether(dot2.y, dot2.fy);
        double AB = Math.sqrt(Math.pow(bx - ax, 2) + Math.pow(by - ay, 2));
        double BC = Math.sqrt(Math.pow(cx - bx, 2) + Math.pow(cy - by, 2));
        double cosValue = ((bx - ax) * (cx - bx) + (by - ay) * (cy - by)) / (AB * BC);
        return Math.acos(cosValue) * 180 / Math.PI;
    }

    /**
     * When on, sendCorrectDot sends dots without tilt correction or filtering.
     */
    public void setOpenOriginal(boolean open) {
        IsOpenOriginal = open;
    }

    /**
     * openOriginal counts dots of the current raw stroke; 0 means the next dot is labelled the
     * down.
     */
    private boolean IsOpenOriginal = false;
    private int openOriginal;

    public void setDrawStoke(boolean drawStoke) {
        isDrawStoke = drawStoke;
    }

}
