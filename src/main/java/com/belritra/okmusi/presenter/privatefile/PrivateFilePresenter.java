/*
 * Ties a private-file view to the shared base presenter by passing the view object to the base
 * constructor, and overrides the base class's response callback.
 */
package com.belritra.okmusi.presenter.privatefile;

import com.brimevia.lib.bean.ResponseBean;
import com.brimevia.lib.presenter.base.KyoBasePresenter;

/**
 *  私有文件逻辑处理类
 */

public class PrivateFilePresenter<V> extends KyoBasePresenter {
    public PrivateFilePresenter(Object mView) {
        super(mView);
    }

    @Override
    public void onDataResponse(int requestCode, ResponseBean responseBean) {
        if (view instanceof PrivateFileView){

        }
    }
}
