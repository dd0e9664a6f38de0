/*
 * Declares the invite-a-friend screen's contract. The presenter handles creation, destruction and
 * the tap on the invite action. It fills the view with the invite's image URL, title and subtitle,
 * sets the background colour, shows or hides the progress indicator and toggles the invite button.
 * A no-op View is provided for use after release.
 */
package com.tellalio.android.argus.referrals;

/**
 * The invite-a-friend screen and its presenter.
 */
public interface SendReferralContract {

    interface View {
        void showProgress(boolean show);

        void showInviteData(String imageUrl, String title, String subtitle);

        void setBackgroundColor(int color);

        void setInviteButtonVisible(boolean visible);

        /** Absorbs the calls that arrive after the screen is gone. */
        View NULL = new View() {
            @Override
            public void showProgress(boolean show) {
            }

            @Override
            public void showInviteData(String imageUrl, String title, String subtitle) {
            }

            @Override
            public void setBackgroundColor(int color) {
            }

            @Override
            public void setInviteButtonVisible(boolean visible) {
            }
        };
    }

    interface Presenter {
        void onCreate();

        void onDestroy();

        void onSendInvitation();
    }
}
