/*
 * Defines the view and presenter roles for scale setup: the view shows status marks, the setup
 * button and two dialogs, and the presenter reacts to taps and dialog answers.
 */
package com.tellalio.android.argus.scale.setup;

import com.tellalio.android.argus.common.BasePresenter;

public interface ScaleSetupContract {

    interface View {
        /**
         * Adapt to state
         */
        void setLocationPermissionGranted(boolean isEnabled);

        void setBluetoothEnabled(boolean isEnabled);

        void setSetupButtonVisible(boolean visible);

        void showEnableBluetoothMessage();

        void showEnableLocationMessage();

        /**
         * Null object whose methods all do nothing; the presenter switches to it on detach so
         * later view calls have no effect.
         */
        View NULL = new View() {
            @Override
            public void setLocationPermissionGranted(final boolean isEnabled) {

            }

            @Override
            public void setBluetoothEnabled(final boolean isEnabled) {

            }

            @Override
            public void setSetupButtonVisible(final boolean visible) {

            }

            @Override
            public void showEnableBluetoothMessage() {

            }

            @Override
            public void showEnableLocationMessage() {

            }
        };
    }

    interface Presenter extends BasePresenter {
        /**
         * Runs the checks and shows at most one dialog per call.
         */
        void onSetup();

        void onLearnMore();

        void onLocationDialogAccepted();

        void onBluetoothDialogAccepted();
    }
}
