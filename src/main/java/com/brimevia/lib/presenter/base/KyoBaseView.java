package com.brimevia.lib.presenter.base;

/**
 * Marker for the view interfaces that presenters report to.
 */
public interface KyoBaseView {
}
