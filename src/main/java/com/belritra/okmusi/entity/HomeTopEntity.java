/*
 * Fixes the row type at 1 and carries an optional banner. The banner is null until it is set, so
 * the row's binding has to cope with no banner.
 */
package com.belritra.okmusi.entity;

/**
 * Top row of the home list (view type 1), holding the banner placed there, if any.
 */
public class HomeTopEntity extends BaseMultiEntity {

    private BannerEntity bannerEntity;

    public HomeTopEntity() {
        super(1);
    }

    public BannerEntity getBannerEntity() {
        return bannerEntity;
    }

    public void setBannerEntity(BannerEntity bannerEntity) {
        this.bannerEntity = bannerEntity;
    }
}
