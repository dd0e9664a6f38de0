package com.tellalio.android.argus.post_premium_purchase;

import com.tellalio.android.argus.api.model.UserProfile;

/**
 * The celebration screen shown after premium is unlocked, and its presenter.
 */
public interface PostPremiumContract {

    interface View {
        void loadAvater(UserProfile userProfile);

        void loadAnimation(UserProfile userProfile);
    }

    interface Presenter {
        void onCreate();

        void onDestroy();
    }
}
