/*
 * Pair of plain int offsets with no checks. Nothing keeps start at or below end, or both inside
 * the text, so whoever applies the range has to check it.
 */
package com.belritra.okmusi.entity;

/**
 * A range of text to colour: start inclusive, end exclusive.
 */
public class ColorIndexEntity {

    private int start;

    private int end;

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }
}
