package com.tellalio.android.argus.common;

/**
 * Life of a presenter: the screen calls onViewReady once its views exist and detachView when it
 * goes away, after which the presenter must not touch the view.
 */
public interface BasePresenter {

    void onViewReady();

    void detachView();
}
