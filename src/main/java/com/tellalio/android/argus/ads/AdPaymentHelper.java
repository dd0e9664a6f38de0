/*
 * Connects an ads container to purchases and analytics for one activity. The constructors store
 * the collaborators and create a Facebook event logger and a PremiumLogger. initialize sets up
 * ads, and onUserUpdated syncs app settings through an Rx Single, sets up ads again and loads an
 * ad. That ad's listener sends purchases to the payment view model and events to the two loggers.
 * Subscriptions collect in a CompositeDisposable until onDestroy cancels them, clears the activity
 * and releases the container, while pause and resume pass straight through.
 */
package com.tellalio.android.argus.ads;

import android.app.Activity;
import android.os.Bundle;

import com.tellalio.android.argus.SchedulersHelper;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.settings.VersionRetriever;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.framework.DisposableActivity;
import com.facebook.appevents.AppEventsLogger;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class AdPaymentHelper {

    final private AdsContainer adsContainer;
    final PaymentViewModel paymentViewModel;
    /**
     * Not final because onDestroy sets it to null; the listener callbacks read this field when
     * they fire, so after onDestroy they pass null.
     */
    Activity activity;
    final AppEventsLogger mEventsLogger;
    final PremiumLogger premiumLogger;
    /**
     * Stays empty with the three-argument constructor, which makes initialize and onUserUpdated
     * use the no-argument setupAds; it must not be null, since both call length() on it.
     */
    private String appName = "";
    /**
     * Holds every settings-sync subscription so onDestroy can cancel any that are still pending.
     */
    private final CompositeDisposable compositeDisposable;



    public AdPaymentHelper(AdsContainer adsContainer, DisposableActivity activity,
                           PaymentViewModel paymentViewModel) {
        this.adsContainer = adsContainer;
        this.activity = activity;
        this.paymentViewModel = paymentViewModel;
        this.mEventsLogger = AppEventsLogger.newLogger(activity);
        premiumLogger = new PremiumLogger();

        compositeDisposable = new CompositeDisposable();

    }

    public AdPaymentHelper(AdsContainer adsContainer, DisposableActivity activity,
                           String appName,
                           PaymentViewModel paymentViewModel) {
        this.adsContainer = adsContainer;
        this.activity = activity;
        this.appName = appName;
        this.paymentViewModel = paymentViewModel;
        this.mEventsLogger = AppEventsLogger.newLogger(activity);
        premiumLogger = new PremiumLogger();

        compositeDisposable = new CompositeDisposable();

    }


    public void initialize(){
        if(appName.length() > 0){
            adsContainer.setupAds(appName);
        }
        else{
            adsContainer.setupAds();
        }
    }

    public void onUserUpdated(final UserProfile userProfile) {
        onUserUpdated(userProfile, null);
    }

    /**
     * onFinish may be null and runs only after loadAd on the success path; a failed sync is only
     * logged by Log::e, and then neither the ad load nor onFinish happens.
     */
    public void onUserUpdated(final UserProfile userProfile, final Runnable onFinish ) {
        Disposable disposable = AZB.syncAppSettingsIfNeeded(VersionRetriever.getVersionCode())
                .compose(SchedulersHelper.ioSingle())
                .subscribe(
                        appSettingsResponse -> {
                            // Setup runs again inside the success callback, after the sync
                            // finishes and before loadAd, choosing the overload the same way
                            // initialize does.
                            if(appName.length() > 0){
                                adsContainer.setupAds(appName);
                            }
                            else{
                                adsContainer.setupAds();
                            }

                            adsContainer.loadAd(userProfile, new AdsListener() {
                                @Override
                                public void purchaseProduct(String productId) {
                                    // The empty second argument is passed as is for every product.
                                    paymentViewModel.purchaseProduct(productId, "", activity);
                                }

                                @Override
                                public void logEvent(String eventName, Bundle params) {
                                    mEventsLogger.logEvent(eventName, params);
                                }

                                @Override
                                public void logPremiumEvent() {
                                    premiumLogger.logEvent(activity);
                                }
                            });
                            if (onFinish != null) onFinish.run();
                        },
                        Log::e
                );
        // Each call adds one more subscription, and they pile up until onDestroy; once the
        // composite is disposed, RxJava disposes any later addition at once.
        compositeDisposable.add(disposable);
    }

    /**
     * Disposing first stops a pending sync callback from reaching the container after release.
     */
    public void onDestroy() {
        compositeDisposable.dispose();

        activity = null;

        adsContainer.release();
    }


    /**
     * Passes the selected page position to the container.
     */
    public void changePage(int position){
        AdsContainer container = adsContainer;
        if (null != container){
            container.changePage(position);
        }
    }

    public void onPause() {
        adsContainer.pause();
    }

    public void onResume() {
        adsContainer.resume();
    }
}
