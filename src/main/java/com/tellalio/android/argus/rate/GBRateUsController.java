/*
 * Sets up the rate-us flow with the application context. It combines a RateUsController with the
 * custom rate-us presenter and the stricter show criteria, all sharing one preferences instance.
 * The optional configuration map goes to both the presenter and the controller. It also decides
 * which controller overload is used to show the dialog.
 */
package com.tellalio.android.argus.rate;

import android.content.Context;

import com.tellalio.android.argus.utils.AppContextProvider;

import java.util.Map;

public class GBRateUsController {
    private final RateUsController controller;
    private final Map<String, Object> rater;

    public GBRateUsController() {
        this(null);
    }

    /**
     * The application context is used instead of an activity, so the controller and preferences do
     * not depend on any one screen's lifetime.
     */
    public GBRateUsController(Map<String, Object> config) {
        Context context = AppContextProvider.getContext();
        this.controller = new RateUsController(context, new CustomRateUsDialogPresenter(config),
                new GlucoseBuddyDialogShowCriteria(new RateUsSharedPreferences(context)), config);
        this.rater = config;
    }

    /**
     * A null map takes the default dialog path; any non-null map takes the configured one.
     */
    public void showRateUsDialog(TechnicalSupportPresenter.Screen screen) {
        if(rater == null)
        {
            controller.showRateUsDialog(screen);
        }
        else
        {
            controller.showRateUsDialog(screen, rater);
        }

    }

    public boolean shouldShowRateUsDialog() {
        return controller.shouldShowRateUsDialog();
    }

    public void onDestroy() {
        controller.onDestroy();
    }
}
