/*
 * Banner data holder carrying a list of BroadcastEntity items and one BroadcastRectBean, plus two
 * static helpers that return fixed lists. With no constructor of its own it takes the no-argument
 * BaseMultiEntity constructor, so its item type starts at 0.
 */
package com.belritra.okmusi.entity;

import java.util.ArrayList;
import java.util.List;

public class BannerEntity extends BaseMultiEntity {

    private List<BroadcastEntity> Broadcasts;

    private BroadcastRectBean BroadcastRect;

    /**
     * Returns the stored list itself, so changes a caller makes to it are seen by this entity.
     */
    public List<BroadcastEntity> getBroadcasts() {
        return Broadcasts;
    }

    public void setBroadcasts(List<BroadcastEntity> broadcasts) {
        Broadcasts = broadcasts;
    }

    public BroadcastRectBean getBroadcastRect() {
        return BroadcastRect;
    }

    public void setBroadcastRect(BroadcastRectBean broadcastRect) {
        BroadcastRect = broadcastRect;
    }

    /**
     * Each call builds a new ArrayList holding the same five image URL strings in the same order,
     * so a caller may change the result without affecting later calls.
     */
    public static List<String> getBannerList(){
        List<String> list = new ArrayList<>();

        // Each entry is joined from literal pieces with +, so it is one constant string with
        // nothing inserted between the pieces.
        list.add("https://ss1.bdstatic.com/70cFuXSh_Q1YnxGkpoWK1HF6hhy/it" +
                "/u=1072081890,2667793517&fm=26&gp=0.jpg");
        list.add("https://ss0.baidu.com/7Po3dSag_xI4khGko9WTAnF6hhy" +
                "/zhidao/pic/item/1e30e924b899a901b3a772b01f950a7b0308f5a2.jpg");
        list.add("https://gimg2.baidu.com/image_search/src=http%3A%2F" +
                "%2Fgss0.baidu.com%2F-vo3dSag_xI4khGko9WTAnF6hhy%2Fzhidao%2Fpic%2F" +
                "item%2F279759ee3d6d55fb4f4071446b224f4a21a4ddca.jpg&refer=http%3A%2F" +
                "%2Fgss0.baidu.com&app=2002&size=f9999,10000&q=a80&n=0&g=0n&fmt=jpeg" +
                "?sec=1613640169&t=aa062de9d49836b5ac07e5803bc120d8");
        list.add("https://ss2.bdstatic.com/70cFvnSh_Q1YnxGkpoWK1HF6hhy" +
                "/it/u=3533451242,1646723338&fm=26&gp=0.jpg");
        list.add("https://gimg2.baidu.com/image_search/src=http%3A%2F%2Fgss0.baidu.com" +
                "%2F-vo3dSag_xI4khGko9WTAnF6hhy%2Flvpics%2Fh%3D800%2Fsign%3D5b5b03c3097b02" +
                "0813c932e152d8f25f%2F2934349b033b5bb5fcb70b9835d3d539b600bc77.jpg&refer" +
                "=http%3A%2F%2Fgss0.baidu.com&app=2002&size=f9999,10000&q=a80&n=0&g=0n" +
                "&fmt=jpeg?sec=1613640191&t=e38f9a4338ee5232deefc87c7758973b");
        return list ;
    }


    /**
     * Builds a new list of five fixed text strings on every call, in the same way as
     * getBannerList.
     */
    public static List<String> getBroadcastList(){
        List<String> list = new ArrayList<>();
        list.add("消息1阿斯顿撒多撒");
        list.add("消息1阿斯顿撒多撒多撒多撒多" +
                "撒大所多33");
        list.add("消息1阿斯顿撒多撒多撒多撒多所多撒多撒多撒大所多" +
                "撒多撒多撒多撒大所多111");
        list.add("消息1阿斯顿撒多撒多撒大所多" +
                "撒多撒多撒多撒大所多222");
        list.add("消息1阿斯顿撒多撒多撒多撒大所多" +
                "撒多撒多撒多撒大所多444");
        return list ;
    }
}
