/*
 * Defines the two sides of the resync screen: the presenter's user actions, plus onViewReady and
 * detachView from BasePresenter, and the view's rendering calls.
 */
package com.tellalio.android.argus.migration.resync_settings;

import com.tellalio.android.argus.common.BasePresenter;

public class ResyncContract {

    public interface Presenter extends BasePresenter {
        void onSyncStarted();

        void onExitScreen();
    }

    public interface View {

        /**
         * No-op view that the presenter swaps in on detach, so late callbacks can call any view
         * method without a null check.
         */
        View NULL = new View() {
            @Override
            public void showProgressVisible(boolean isVisible) {}

            @Override
            public void showButtonVisible(boolean isVisible) {}

            @Override
            public void setStatus(int statusResId, boolean isGood) {}

            @Override
            public void showInProgressWarning() {}

            @Override
            public void setFinishButtonVisible(boolean isVisible) {}

            @Override
            public void finish() {}
        };

        void showProgressVisible(boolean isVisible);

        void showButtonVisible(boolean isVisible);

        void setStatus(int statusResId, boolean isGood);

        void showInProgressWarning();

        void setFinishButtonVisible(boolean isVisible);

        /**
         * Declared here so the presenter can close the screen; the activity's public finish
         * override satisfies it.
         */
        void finish();
    }
}
