package com.tellalio.android.argus.referrals;

/**
 * The welcome page shown to a user who came through a friend's invite, and its presenter.
 */
public interface UserInvitedContract {

    interface View {
        /** Closes the page. */
        void finish();
    }

    interface Presenter {
        void onPageClosed();

        void onDestroy();
    }
}
