/*
 * Wrapper holding a list of RemoteMusicBeans under data, stored and returned as given.
 */
package com.belritra.okmusi.api;

import java.util.List;

public class RemoteMusicsBeans {


    private List<RemoteMusicBeans> data;

    public List<RemoteMusicBeans> getData() {
        return data;
    }

    public void setData(List<RemoteMusicBeans> data) {
        this.data = data;
    }
}
