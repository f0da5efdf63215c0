/*
 * The one-argument constructor leaves size at 0. setSize can change it later, so one header object
 * can be updated in place as its section's count changes.
 */
package com.belritra.okmusi.entity;

/**
 * Section header row; its view type is the section type and size the count shown beside it.
 */
public class HeaderEntity extends BaseMultiEntity {

    private int size;

    public HeaderEntity(int type) {
        super(type);
    }

    public HeaderEntity(int type, int size) {
        super(type);
        this.size = size;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
