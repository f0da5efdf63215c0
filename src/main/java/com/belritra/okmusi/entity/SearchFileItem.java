/*
 * Wraps a library row as a LibraryFileItem with a list type the caller chooses. The type is
 * assigned after the super call, so it replaces any type the parent set.
 */
package com.belritra.okmusi.entity;

import com.belritra.okmusi.DataBaseManager;

public class SearchFileItem extends LibraryFileItem {

    public SearchFileItem(DataBaseManager.LibraryItem libraryItem,int itemType) {
        super(libraryItem);

        this.itemType = itemType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
