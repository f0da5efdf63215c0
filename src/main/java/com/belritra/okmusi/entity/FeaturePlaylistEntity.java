/*
 * Featured playlist block with a main URL string and a list of FeaturePlaylistItem entries.
 */
package com.belritra.okmusi.entity;

import java.util.List;

public class FeaturePlaylistEntity extends BaseMultiEntity {


    private String main_url;
    private List<FeaturePlaylistItem> playlist;

    public String getMain_url() {
        return main_url;
    }

    public void setMain_url(String main_url) {
        this.main_url = main_url;
    }

    public List<FeaturePlaylistItem> getPlaylist() {
        return playlist;
    }

    public void setPlaylist(List<FeaturePlaylistItem> playlist) {
        this.playlist = playlist;
    }

    /**
     * Fixed at 4, so setItemType and the itemType field have no effect on the type the adapter
     * sees.
     */
    @Override
    public int getItemType() {
        return 4;
    }
}
