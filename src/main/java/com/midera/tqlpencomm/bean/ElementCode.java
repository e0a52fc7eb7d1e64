/*
 * Plain holder for four integer fields SA to SD plus an index, with a one-line toString.
 */
package com.midera.tqlpencomm.bean;

public class ElementCode {

    public int SA;
    public int SB;
    public int SC;
    public int SD;

    public int index;

    @Override
    public String toString() {
        return "SA=" + SA + ", SB=" + SB + ", SC=" + SC + ", SD=" + SD + ", index=" + index;
    }

}
