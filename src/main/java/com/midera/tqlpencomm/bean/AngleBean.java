/*
 * Holds a current angle, a previous angle and a difference as plain float fields. Nothing here
 * computes the difference, so callers set all three, and toString prints them on one line ending
 * in a newline.
 */
package com.midera.tqlpencomm.bean;

public class AngleBean {

    private float curAngle;  //目前角
    private float preAngle;  //上一个角
    private float DifferentAngle;  //差值角

    public float getCurAngle() {
        return curAngle;
    }

    public void setCurAngle(float curAngle) {
        this.curAngle = curAngle;
    }

    public float getPreAngle() {
        return preAngle;
    }

    public void setPreAngle(float preAngle) {
        this.preAngle = preAngle;
    }

    public float getDifferentAngle() {
        return DifferentAngle;
    }

    public void setDifferentAngle(float differentAngle) {
        DifferentAngle = differentAngle;
    }


    @Override
    public String toString() {
        return "目:" + curAngle + "上:" + preAngle + ",差:" + DifferentAngle + "\n";
    }
}
