/*
 * List footer entry whose only state is the item type passed in.
 */
package com.belritra.okmusi.entity;

public class FooterEntity extends BaseMultiEntity{

    public FooterEntity(int itemType) {
        super();
        this.itemType = itemType;
    }
}
