/*
 * Wraps RateUsController, building it with the application context, the custom dialog presenter
 * and show criteria backed by rate-us shared preferences, and forwards every public call to it.
 * The no-argument constructor uses defaults; the map constructor passes cm_rater to both the
 * presenter and the controller so configured texts are used.
 */
package com.tellalio.android.argus.calories.rate;

import android.content.Context;

import com.tellalio.android.argus.rate.RateUsController;
import com.tellalio.android.argus.rate.RateUsSharedPreferences;
import com.tellalio.android.argus.rate.TechnicalSupportPresenter;
import com.tellalio.android.argus.utils.AppContextProvider;

import java.util.Map;

public class CMRateUsController {
    private final RateUsController controller;

    public CMRateUsController() {
        Context context = AppContextProvider.getContext();
        controller = new RateUsController(context, new CustomRateUsDialogPresenter(),
                new CalorieMamaDialogShowCriteria(new RateUsSharedPreferences(context)));
    }

    /**
     * cm_rater must be non-null, because the presenter calls containsKey on it.
     */
    public CMRateUsController(Map<String, Object> cm_rater) {
        Context context = AppContextProvider.getContext();
        controller = new RateUsController(context, new CustomRateUsDialogPresenter(cm_rater),
                new CalorieMamaDialogShowCriteria(new RateUsSharedPreferences(context)), cm_rater);
    }

    public void showRateUsDialog(TechnicalSupportPresenter.Screen screen) {
        controller.showRateUsDialog(screen);
    }

    public void showRateUsDialog(TechnicalSupportPresenter.Screen screen, Map<String, Object> cm_rater) {
        controller.showRateUsDialog(screen, cm_rater);
    }

    public boolean shouldShowRateUsDialog() {
        return controller.shouldShowRateUsDialog();
    }

    /**
     * Forwards the upload event; CalorieMamaDialogShowCriteria reads the resulting count from
     * preferences.
     */
    public void reportFoodPhotoUploadedEvent() {
        controller.reportFoodPhotoUploadedEvent();
    }

    public void onDestroy() {
        controller.onDestroy();
    }
}
