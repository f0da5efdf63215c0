/*
 * Callback through which presenters receive parsed replies, tagged by an int.
 */
package com.brimevia.lib.presenter.base;

import com.brimevia.lib.bean.ResponseBean;

/**
 * Receives the parsed reply of every request sent through an HttpEntity.
 */
public interface BaseResponse {
    void onDataResponse(int what, ResponseBean responseBean);
}
