/*
 * Base list entry for the adapter library's multi-type and expandable interfaces, holding an int
 * item type, an untyped data payload, and selected and expand flags. The IExpandable methods are
 * fixed: level 0, isExpanded false whatever expand holds, setExpanded does nothing, and
 * getSubItems returns null, so callers must null-check it.
 */
package com.belritra.okmusi.entity;

import com.chad.library.adapter.base.entity.IExpandable;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.List;

public class BaseMultiEntity implements MultiItemEntity, Serializable, IExpandable {

    protected int itemType;

    /**
     * Java serialization of the entity fails with NotSerializableException if the object stored
     * here is not Serializable.
     */
    protected Object data;

    protected boolean selected;

    protected boolean expand;

    public BaseMultiEntity(int itemType) {
        this.itemType = itemType;
    }

    public BaseMultiEntity(int itemType, Object data) {
        this.itemType = itemType;
        this.data = data;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public BaseMultiEntity() {
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    @Override
    public int getLevel() {
        return 0;
    }

    @Override
    public boolean isExpanded() {
        return false;
    }

    @Override
    public void setExpanded(boolean expanded) {

    }

    @Override
    public List getSubItems() {
        return null;
    }
}
