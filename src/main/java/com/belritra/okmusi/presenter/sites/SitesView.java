/*
 * Callbacks that a sites screen implements: one for an added site and one for site details.
 */
package com.belritra.okmusi.presenter.sites;

import com.brimevia.lib.presenter.base.KyoBaseView;

public interface SitesView<R> extends KyoBaseView {
    void onAddedSites(R r);
    void onSitesDetail(R r);
}
