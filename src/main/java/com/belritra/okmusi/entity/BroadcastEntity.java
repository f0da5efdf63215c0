/*
 * Single broadcast entry with an id, a picture, a text and a BehaviorBean giving its click type,
 * URL and data. Its item type starts at 0 through the no-argument BaseMultiEntity constructor.
 */
package com.belritra.okmusi.entity;

public class BroadcastEntity extends BaseMultiEntity{

    private String id;

    private String Picture;

    private String Text;

    private BehaviorBean Behavior;

    public String getPicture() {
        return Picture;
    }

    public void setPicture(String picture) {
        Picture = picture;
    }

    public String getText() {
        return Text;
    }

    public void setText(String text) {
        Text = text;
    }

    public BehaviorBean getBehavior() {
        return Behavior;
    }

    public void setBehavior(BehaviorBean behavior) {
        Behavior = behavior;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
