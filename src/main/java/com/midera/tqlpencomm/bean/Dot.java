/*
 * Represents one sampled pen point: page identity fields, integer coordinates with hundredths
 * parts fx/fy, force, angle, a stroke phase in DotType, and a draw colour that defaults to black.
 * The full constructor derives ab_x and ab_y from the coordinate pairs with toAbsolute. The
 * no-argument constructor leaves them at 0.
 */
package com.midera.tqlpencomm.bean;

import android.graphics.Color;

import java.io.Serializable;

public class Dot implements Serializable, Cloneable {
    public int Counter;
    public int SectionID;
    public int OwnerID;
    public int BookID;
    public int PageID;
    public long timelong;
    public int x;
    public int y;
    public int fx;
    public int fy;
    public float ab_x = 0;
    public float ab_y = 0;
    public int force;
    public DotType type;
    public int angle;
    public int color = Color.BLACK; // 颜色值 (黑色)

    public void setColor(int c) {
        color = c;
    }

    public Dot() {
    }

    /**
     * Joins the integer part and the hundredths part, then scales by 15; for x=10, fx=50 this
     * gives (10 + 0.5) * 15 = 157.5. The division is done in float, so fx=7 adds 0.07 rather than
     * being truncated to 0.
     */
    public static float toAbsolute(int x, int fx) {
        float mx = (float) x + (float) fx / 100;
        mx *= 15;
        return mx;
    }

    public Dot(int counter, int sectionID, int ownerID, int bookID, int pageID, long timelong, int x, int y, int fx, int fy,
               int force, int angle, DotType _type) {
        this.Counter = counter;
        this.SectionID = sectionID;
        this.OwnerID = ownerID;
        this.BookID = bookID;
        this.PageID = pageID;
        this.timelong = timelong;
        this.x = x;
        this.y = y;
        this.fx = fx;
        this.fy = fy;
        this.force = force;
        this.angle = angle;
        this.type = _type;
        this.ab_x = toAbsolute(x, fx);
        this.ab_y = toAbsolute(y, fy);
    }

    public enum DotType {
        PEN_DOWN, PEN_MOVE, PEN_UP,
    }

    @Override
    public String toString() {
        // The printed timelong adds a fixed 1262275200 seconds, converted to milliseconds, to the
        // stored value; the field itself is not changed.
        return "{Counter:" + Counter + ", SectionID:" + SectionID + ", OwnerID:" + OwnerID + ", BookID:" + BookID + ", PageID:" + PageID + ", timelong:"
                + (timelong + 1262275200 * 1000L) + ", x:" + x + ", y:" + y + ", fx:" + fx + ", fy:" + fy + ", ab_x:" + ab_x + ", ab_y:" + ab_y + ", force:" + force + ", type:" + type
                + ", angle:" + angle + "}";
    }

    public String getTypeStr() {
        String str = "";
        if (type == DotType.PEN_DOWN)
            str = "PEN_DOWN";
        else if (type == DotType.PEN_MOVE)
            str = "PEN_MOVE";
        else if (type == DotType.PEN_UP)
            str = "PEN_UP";
        return str;
    }

    @Override
    protected Object clone() {
        Object object = null;
        try {
            // Object.clone makes a shallow field-by-field copy; if it throws, the stack trace is
            // printed and null is returned.
            object = super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return object;
    }

}
