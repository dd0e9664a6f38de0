/*
 * Holds the context and view only from construction until onDestroy(), which drops both.
 */
package com.tellalio.android.argus.referrals;

import android.content.Context;

import com.tellalio.android.argus.preferences.IHRPreferencesImpl;

/**
 * Closing the welcome page marks it visited, so {@link ReferralsManager#shouldShowReferralScreen()}
 * does not show it again.
 */
public class UserInvitedPresenter implements UserInvitedContract.Presenter {

    private Context context;
    private UserInvitedContract.View view;

    public UserInvitedPresenter(Context context, UserInvitedContract.View view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void onPageClosed() {
        // After onDestroy() the view is null, so a late close neither writes the preference nor
        // touches the view.
        if (view == null) {
            return;
        }
        new IHRPreferencesImpl(context).setReferralWelcomeVisited(true);
        view.finish();
    }

    @Override
    public void onDestroy() {
        context = null;
        view = null;
    }
}
