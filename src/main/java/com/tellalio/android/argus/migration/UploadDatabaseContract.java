/*
 * Declares the view and presenter roles of the database upload screen. View.NULL implements every
 * view callback as an empty method, so a presenter can hold it in place of a real view and make
 * calls without null checks.
 */
package com.tellalio.android.argus.migration;

import com.tellalio.android.argus.common.BasePresenter;

public interface UploadDatabaseContract {

    interface View {
        void showLoading();

        void navigateToMain();

        void showRetryView();

        void showError(String message);

        View NULL = new View() {
            @Override
            public void showLoading() {
            }

            @Override
            public void navigateToMain() {
            }

            @Override
            public void showRetryView() {
            }

            @Override
            public void showError(String message) {
            }
        };

    }

    interface Presenter extends BasePresenter {
        void onSkip();

        void onRetry();
    }
}
