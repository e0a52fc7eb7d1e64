/*
 * Carries one pen dot as a mutable record: the book and page it lies on, pressure, a dot type
 * code, stroke colour and width, the dx, dfx, dy and dfy values, timing, seal flags, the id of the
 * bound page row, and two pairs of float screen coordinates. Values enter through one of the two
 * full constructors or through the setters, and leave through the getters or toString; nothing is
 * computed inside the class. isDelete, pointX, pointY, timeBetweenStartRecordTime and creatTime
 * are public, so callers may skip the accessors, and both routes read and write the same field.
 */
package com.midera.tqlpencomm;

public class DotBean {
    /**
     * Defaults to false, and no constructor sets it, so only setDelete or a direct write changes
     * it.
     */
    public boolean isDelete;
    private int bookId;
    private int pageId;
    private int pressValue;
    private int dotType;//1.按下 2.滑动 3.停止
    private String lineColor;
    private int lineWidth;
    private int dx;
    private int dfx;
    private int dy;
    private int dfy;
    private int recordId;//按钮或开关标识
    /**
     * Public, and also reachable through a Long getter and through both a Long and a long setter
     * further down.
     */
    public long timeBetweenStartRecordTime;//startTime - stopTime 时间差
    public long creatTime;//点记录创建时间
    //点的屏幕计算坐标
    public float pointX;
    /**
     * pointX and pointY are set only by the 20-argument constructor or by their setters; the
     * 16-argument and no-argument constructors leave both at 0.0f.
     */
    public float pointY;
    private int isSeal = 0; //0-未盖章 1-已盖章
    /**
     * Stays -1 only after the no-argument constructor; both full constructors overwrite it, as
     * they do isSeal and isSinglePageSeal.
     */
    private int bindPageTableId = -1;  // 绑定相应笔记的主键id
    private int isSinglePageSeal = 0; //0-未盖章 1-已盖章
    /**
     * No constructor sets penWidth, so it stays 0.0f until setPenWidth is called.
     */
    private float penWidth;
    private float gpointX;//屏幕点坐标 （手写时）
    private float gpointY;

    /**
     * Leaves every field at its initial value: numbers 0, lineColor null, isDelete false,
     * bindPageTableId -1.
     */
    public DotBean() {
    }

    /**
     * Sets the first sixteen fields in declaration order; pointX, pointY, gpointX, gpointY,
     * penWidth and isDelete keep their defaults.
     */
    public DotBean( int bookId,  int pageId,  int pressValue,  int dotType,  String lineColor,  int lineWidth,
           int dx,  int dfx,  int dy,  int dfy,  int recordId,  long timeBetweenStartRecordTime,
            long creatTime,  int isSeal,  int bindPageTableId, int isSinglePageSeal) {
        this.bookId = bookId;
        this.pageId = pageId;
        this.pressValue = pressValue;
        this.dotType = dotType;
        this.lineColor = lineColor;
        this.lineWidth = lineWidth;
        this.dx = dx;
        this.dfx = dfx;
        this.dy = dy;
        this.dfy = dfy;
        this.recordId = recordId;
        this.timeBetweenStartRecordTime = timeBetweenStartRecordTime;
        this.creatTime = creatTime;
        this.isSeal = isSeal;
        this.bindPageTableId = bindPageTableId;
        this.isSinglePageSeal = isSinglePageSeal;
    }

    /**
     * Takes the same sixteen values plus four floats in the order gpointX, gpointY, pointX,
     * pointY, so the handwriting pair comes before the computed pair. Because all four are float,
     * swapping them at a call site still compiles. penWidth and isDelete are still left at their
     * defaults.
     */
    public DotBean( int bookId,  int pageId,  int pressValue,  int dotType,  String lineColor,  int lineWidth,
           int dx,  int dfx,  int dy,  int dfy,  int recordId,  long timeBetweenStartRecordTime,
            long creatTime,  int isSeal,  int bindPageTableId, int isSinglePageSeal,float gpointX,
                   float gpointY,float pointX,float pointY) {
        this.bookId = bookId;
        this.pageId = pageId;
        this.pressValue = pressValue;
        this.dotType = dotType;
        this.lineColor = lineColor;
        this.lineWidth = lineWidth;
        this.dx = dx;
        this.dfx = dfx;
        this.dy = dy;
        this.dfy = dfy;
        this.recordId = recordId;
        this.timeBetweenStartRecordTime = timeBetweenStartRecordTime;
        this.creatTime = creatTime;
        this.isSeal = isSeal;
        this.bindPageTableId = bindPageTableId;
        this.isSinglePageSeal = isSinglePageSeal;
        this.gpointX=gpointX;
        this.gpointY=gpointY;
        this.pointX=pointX;
        this.pointY=pointY;
    }
    public float getGpointX() {
        return gpointX;
    }

    public void setGpointX(float gpointX) {
        this.gpointX = gpointX;
    }

    public float getGpointY() {
        return gpointY;
    }

    public void setGpointY(float gpointY) {
        this.gpointY = gpointY;
    }

    public float getPenWidth() {
        return penWidth;
    }

    public void setPenWidth(float penWidth) {
        this.penWidth = penWidth;
    }

    public int getIsSinglePageSeal() {
        return isSinglePageSeal;
    }

    public void setIsSinglePageSeal(int isSinglePageSeal) {
        this.isSinglePageSeal = isSinglePageSeal;
    }

    /**
     * Has the same name as the public field it reads; Java keeps fields and methods in separate
     * namespaces, so both compile.
     */
    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    public float getPointX() {
        return pointX;
    }

    public void setPointX(float pointX) {
        this.pointX = pointX;
    }

    public float getPointY() {
        return pointY;
    }

    public void setPointY(float pointY) {
        this.pointY = pointY;
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public int getPageId() {
        return pageId;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public int getPressValue() {
        return pressValue;
    }

    public void setPressValue(int pressValue) {
        this.pressValue = pressValue;
    }

    public int getDotType() {
        return dotType;
    }

    public void setDotType(int dotType) {
        this.dotType = dotType;
    }

    public String getLineColor() {
        return lineColor;
    }

    public void setLineColor(String lineColor) {
        this.lineColor = lineColor;
    }

    public int getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    public int getDx() {
        return dx;
    }

    public void setDx(int dx) {
        this.dx = dx;
    }

    public int getDfx() {
        return dfx;
    }

    public void setDfx(int dfx) {
        this.dfx = dfx;
    }

    public int getDy() {
        return dy;
    }

    public void setDy(int dy) {
        this.dy = dy;
    }

    public int getDfy() {
        return dfy;
    }

    public void setDfy(int dfy) {
        this.dfy = dfy;
    }

    public int getRecordId() {
        return recordId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    /**
     * Autoboxes the primitive field, so the result is never null.
     */
    public Long getTimeBetweenStartRecordTime() {
        return timeBetweenStartRecordTime;
    }

    /**
     * Unboxes its argument, so passing null throws NullPointerException.
     */
    public void setTimeBetweenStartRecordTime(Long timeBetweenStartRecordTime) {
        this.timeBetweenStartRecordTime = timeBetweenStartRecordTime;
    }

    public Long getCreatTime() {
        return creatTime;
    }

    public void setCreatTime(Long creatTime) {
        this.creatTime = creatTime;
    }



    /**
     * A long or int argument matches this overload without boxing, and a Long argument matches the
     * one above, so each call resolves to exactly one of them.
     */
    public void setTimeBetweenStartRecordTime(long timeBetweenStartRecordTime) {
        this.timeBetweenStartRecordTime = timeBetweenStartRecordTime;
    }

    public void setCreatTime(long creatTime) {
        this.creatTime = creatTime;
    }

    public int getIsSeal() {
        return isSeal;
    }

    public void setIsSeal(int isSeal) {
        this.isSeal = isSeal;
    }

    public int getBindPageTableId() {
        return bindPageTableId;
    }

    /**
     * The value is stored in bindPageTableId whatever the parameter is called.
     */
    public void setBindPageTableId(int bindBookTableId) {
        this.bindPageTableId = bindBookTableId;
    }

    @Override
    public String toString() {
        // Prints every field, the public ones included; lineColor is wrapped in single quotes, so
        // a null colour shows as 'null'.
        return "DotBean{" +
                "bookId=" + bookId +
                ", pageId=" + pageId +
                ", pressValue=" + pressValue +
                ", dotType=" + dotType +
                ", lineColor='" + lineColor + '\'' +
                ", lineWidth=" + lineWidth +
                ", dx=" + dx +
                ", dfx=" + dfx +
                ", dy=" + dy +
                ", dfy=" + dfy +
                ", recordId=" + recordId +
                ", timeBetweenStartRecordTime=" + timeBetweenStartRecordTime +
                ", creatTime=" + creatTime +
                ", pointX=" + pointX +
                ", pointY=" + pointY +
                ", isDelete=" + isDelete +
                ", isSeal=" + isSeal +
                ", bindPageTableId=" + bindPageTableId +
                ", isSinglePageSeal=" + isSinglePageSeal +
                ", penWidth=" + penWidth +
                ", gpointX=" + gpointX +
                ", gpointY=" + gpointY +
                '}';
    }
}
