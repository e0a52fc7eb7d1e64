/*
 * Groups four public int fields, SA, SB, SC and SD, with an index; it holds no logic, and toString
 * prints all five.
 */
package com.midera.tqlpencomm;

public class ElementCode {
    public int SA;    //点码
    public int SB;
    public int SC;
    public int SD;
    public int index;

    @Override
    public String toString() {
        return "ElementCode{" +
                "SA=" + SA +
                ", SB=" + SB +
                ", SC=" + SC +
                ", SD=" + SD +
                ", index=" + index +
                '}';
    }
}
