/*
 * Holds a tip text, an int resource and optional subtitle entries as one BaseMultiEntity list
 * item.
 */
package com.belritra.okmusi.entity;

import java.util.List;

public class SingleDownloadTitleEntity extends BaseMultiEntity {
    private String tip;
    private int res;
    private List<OriginDownloadData.DataBean.SubtitlesBean> subtitles;

    public SingleDownloadTitleEntity(int type, String tip, int res, List<OriginDownloadData.DataBean.SubtitlesBean> subtitles) {
        // Only this constructor passes a type up to BaseMultiEntity; the subtitles list is kept as
        // given.
        super(type);
        this.tip = tip;
        this.res = res;
        this.subtitles = subtitles;
    }

    /**
     * Uses BaseMultiEntity's no-arg constructor and leaves subtitles null.
     */
    public SingleDownloadTitleEntity(String tip, int res) {
        this.tip = tip;
        this.res = res;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public int getRes() {
        return res;
    }

    public void setRes(int res) {
        this.res = res;
    }

    public List<OriginDownloadData.DataBean.SubtitlesBean> getSubtitles() {
        return subtitles;
    }

    public void setSubtitles(List<OriginDownloadData.DataBean.SubtitlesBean> subtitles) {
        this.subtitles = subtitles;
    }
}
