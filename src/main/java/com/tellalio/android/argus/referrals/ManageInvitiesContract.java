/*
 * Declares both sides of the invites screen. The presenter receives lifecycle events and the two
 * button actions. It drives the view by toggling the expiration and send-invites sections and the
 * progress indicator, by filling two lists of reward text, and by showing the already-premium
 * message or an expiration date. View.NULL can stand in for the real view once that view is
 * released.
 */
package com.tellalio.android.argus.referrals;

import java.util.Date;
import java.util.List;

/**
 * A screen listing the premium months earned by invites, and its presenter.
 */
public interface ManageInvitiesContract {

    interface View {
        void setPremiumExpirationVisible(boolean visible);

        void setSendInvitesVisible(boolean visible);

        void showProgressVisible(boolean visible);

        /**
         * Rewards arrive already as display strings rather than model objects.
         */
        void showRewardHistory(List<String> rewards);

        void showCurrentRewards(List<String> rewards);

        void showAlreadyPremiumMessage();

        void showPremiumExpirationDate(Date expirationDate);

        /** Absorbs the calls that arrive after the screen is gone. */
        View NULL = new View() {
            @Override
            public void setPremiumExpirationVisible(boolean visible) {
            }

            @Override
            public void setSendInvitesVisible(boolean visible) {
            }

            @Override
            public void showProgressVisible(boolean visible) {
            }

            @Override
            public void showRewardHistory(List<String> rewards) {
            }

            @Override
            public void showCurrentRewards(List<String> rewards) {
            }

            @Override
            public void showAlreadyPremiumMessage() {
            }

            @Override
            public void showPremiumExpirationDate(Date expirationDate) {
            }
        };
    }

    interface Presenter {
        void onCreate();

        void onDestroy();

        void onResume();

        void onPause();

        void onSendInvites();

        void onActivateEarnedPremium();
    }
}
