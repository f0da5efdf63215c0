/*
 * Callback that a search screen implements to receive suggestion replies of type R.
 */
package com.belritra.okmusi.presenter.search;

import com.brimevia.lib.presenter.base.KyoBaseView;

public interface SearchView<R> extends KyoBaseView {
    void onSearchAssociateResponse(R r);
}
