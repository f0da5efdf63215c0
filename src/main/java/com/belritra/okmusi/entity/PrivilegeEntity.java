/*
 * Holds a pair of tip strings with an int color for each, as one multi-type list item through
 * BaseMultiEntity. The fields are plain mutable state behind getters and setters, and neither
 * constructor checks its input.
 */
package com.belritra.okmusi.entity;

public class PrivilegeEntity extends BaseMultiEntity {
    private String firstTip;
    private String secondTip;
    private int firstColor;
    private int secondColor;

    public String getFirstTip() {
        return firstTip;
    }

    public void setFirstTip(String firstTip) {
        this.firstTip = firstTip;
    }

    public String getSecondTip() {
        return secondTip;
    }

    public void setSecondTip(String secondTip) {
        this.secondTip = secondTip;
    }

    public int getFirstColor() {
        return firstColor;
    }

    public void setFirstColor(int firstColor) {
        this.firstColor = firstColor;
    }

    public int getSecondColor() {
        return secondColor;
    }

    public void setSecondColor(int secondColor) {
        this.secondColor = secondColor;
    }

    /**
     * Colors are not set here, so both stay at the int default of 0 until setFirstColor or
     * setSecondColor is called.
     */
    public PrivilegeEntity(String firstTip, String secondTip) {
        this.firstTip = firstTip;
        this.secondTip = secondTip;
    }

    public PrivilegeEntity(String firstTip, String secondTip, int firstColor, int secondColor) {
        this.firstTip = firstTip;
        this.secondTip = secondTip;
        this.firstColor = firstColor;
        this.secondColor = secondColor;
    }

}
