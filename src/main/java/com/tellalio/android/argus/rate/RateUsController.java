/*
 * Connects the rate-us preference store, the show criteria and the dialog presenter. Callers
 * report events, which RateUsSharedPreferences persists, and then ask shouldShowRateUsDialog,
 * which delegates to the criteria. Unless a constructor supplies its own criteria, they are built
 * on that same preference store. showRateUsDialog then asks the presenter to show the dialog and
 * records in the store that it was shown. onDestroy drops every collaborator, so it must be the
 * last call on an instance.
 */
package com.tellalio.android.argus.rate;

import android.content.Context;

import com.tellalio.android.argus.main_menu.BasicInterstitialAdController;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * Displays the "Rate Us" dialog and provides the criteria for the dialog show conditions.
 *
 */
public class RateUsController {

    private static final String LOG_TAG = RateUsController.class.getSimpleName();
    private static final int INTERSTITIAL_QUARANTINE_MINUTES = 5;

    private RateUsSharedPreferences rateUsSharedPreferences;
    private RateUsDialogPresenter rateUsDialogPresenter;
    /**
     * Replaced by the last two constructors. Otherwise it is a TellalioDialogShowCriteria reading
     * the same preference instance the report methods write to.
     */
    private DialogShowCriteria criteria;
    private BasicInterstitialAdController interstitialAdController;

    /**
     * Texts taken from the "rater1" entry by showRateUsDialog(screen, raterData). They persist on
     * this controller between calls.
     */
    private String title;
    private String leftBtn;
    private String rightBtn;

    public RateUsController(Context context) {
        this(context, new RateUsDialogPresenter());
    }

    public RateUsController(Context context, HashMap<String, Object> raterData) {
        this(context, new RateUsDialogPresenter(), raterData);
    }

    /**
     * @param rateUsDialogPresenter presents the data to the user and handles the choice.
     */
    public RateUsController(Context context, RateUsDialogPresenter rateUsDialogPresenter) {
        this.rateUsSharedPreferences = new RateUsSharedPreferences(context);
        this.rateUsDialogPresenter = rateUsDialogPresenter;
        this.criteria = new TellalioDialogShowCriteria(rateUsSharedPreferences);
        this.interstitialAdController = new BasicInterstitialAdController(context);
    }


    public RateUsController(Context context, RateUsDialogPresenter rateUsDialogPresenter, HashMap<String, Object> raterData) {
        this.rateUsSharedPreferences = new RateUsSharedPreferences(context);
        this.rateUsDialogPresenter = rateUsDialogPresenter;
        this.criteria = new TellalioDialogShowCriteria(rateUsSharedPreferences);
        this.interstitialAdController = new BasicInterstitialAdController(context);
    }

    /**
     * @param criteria customized dialog show criteria.
     */
    public RateUsController(Context context, RateUsDialogPresenter rateUsDialogPresenter, DialogShowCriteria criteria) {
        // Runs the two-argument constructor first, so the preferences and the ad controller exist,
        // then replaces the default criteria it created.
        this(context, rateUsDialogPresenter);
        this.criteria = criteria;
    }

    public RateUsController(Context context, RateUsDialogPresenter rateUsDialogPresenter,
                            DialogShowCriteria criteria, Map<String, Object> raterData) {
        this(context, rateUsDialogPresenter);
        this.criteria = criteria;
    }

    public boolean shouldShowRateUsDialog() {
        return criteria.shouldShowRateDialog();
    }

    public boolean shouldShowRateUsDialogForAgus() {
        return criteria.shouldShowRateUsDialogForArgus();
    }

    public void showRateUsDialog(TechnicalSupportPresenter.Screen screen) {
        // Showing comes before recording, so if showDialog throws, the dialog-shown flag stays
        // unset.
        rateUsDialogPresenter.showDialog(screen);
        rateUsSharedPreferences.rateDialogShowed();
    }

    public void showRateUsDialog(TechnicalSupportPresenter.Screen screen, Map<String, Object> raterData) {
        // raterData must be non-null, and the nested values must be HashMaps with non-null text
        // and button entries, or toString throws. Without "two_step_rater" or "rater1", the fields
        // keep earlier values, which are null on a fresh controller.
        if (raterData.containsKey("two_step_rater")) {
            HashMap twoStepRater = (HashMap) raterData.get("two_step_rater");
            if (twoStepRater.containsKey("rater1")) {
                HashMap rater1 = (HashMap) twoStepRater.get("rater1");
                this.title = rater1.get("text").toString();
                this.leftBtn = rater1.get("leftButtonText").toString();
                this.rightBtn = rater1.get("rightButtonText").toString();

            }
        }
        rateUsDialogPresenter.showDialog(screen, title, leftBtn, rightBtn, raterData);
        rateUsSharedPreferences.rateDialogShowed();
    }

    public void reportSignificantEvent(String eventName) {
        rateUsSharedPreferences.reportSignificantEvent(eventName);
    }

    public void reportApplicatoinOpenEvent() {
        rateUsSharedPreferences.reportApplicationOpenEvent();
    }

    public void reportFoodPhotoUploadedEvent() {
        rateUsSharedPreferences.reportFoodPhotoUploadedEvent();
    }

    /**
     * Compares the time elapsed since the last interstitial against 300000 ms. For example, one
     * shown 240000 ms ago gives true and one shown 360000 ms ago gives false.
     */
    private boolean wasInterstitialAdVisibleRecently() {
        // 300000 ms = 5 minutes
        return (System.currentTimeMillis() - interstitialAdController.getLastIntestitialAdShownTimestamp()) <= 300000L;
    }

    /**
     * After this, every method except onDestroy throws NullPointerException, because each one
     * dereferences a field cleared here.
     */
    public void onDestroy() {
        rateUsSharedPreferences = null;
        rateUsDialogPresenter = null;
        criteria = null;
        interstitialAdController = null;
    }

}
