/*
 * Wrapper holding a list of PlayListBean under data; the getter returns the list that was set.
 */
package com.belritra.okmusi.api;

import java.util.List;

public class PlayListBeans {


    private List<PlayListBean> data;

    public List<PlayListBean> getData() {
        return data;
    }

    public void setData(List<PlayListBean> data) {
        this.data = data;
    }
}
