/*
 * Base for presenters: binds a fresh HttpEntity to the presenter and gives empty lifecycle hooks
 * for subclasses to override.
 */
package com.brimevia.lib.presenter.base;

import com.brimevia.lib.utils.http.HttpEntity;

/**
 * Base presenter. Each presenter owns its HttpEntity, so the replies to its requests come back to
 * its own onDataResponse; the shared HttpEntity.getInstance() would hand them to whichever
 * presenter set itself last.
 */
public abstract class KyoBasePresenter implements BaseResponse {
    protected Object view;
    protected HttpEntity httpEntity;

    public KyoBasePresenter(Object view) {
        this.view = view;
        httpEntity = new HttpEntity();
        // Registered in the constructor, before any subclass can send a request through
        // httpEntity.
        httpEntity.setBaseResponse(this);
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}
