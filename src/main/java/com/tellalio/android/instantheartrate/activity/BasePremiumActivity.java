/*
 * Base screen that closes itself as soon as the user turns out to be premium. It learns this
 * either from a pushed PremiumStatusHandler update or from the profile fetched at creation.
 * Subclasses read isPremium, call refreshUserStatus to ask for a fresh status, and build their
 * product list with getProducts. The observer registered in onCreate is removed in onDestroy.
 */
package com.tellalio.android.instantheartrate.activity;

import android.os.Bundle;

import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.PremiumStatusHandler;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.common.BaseCommonActivity;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.LooperAwareObservable;

import java.util.ArrayList;
import java.util.HashMap;

public class BasePremiumActivity extends BaseCommonActivity implements PremiumStatusHandler.PremiumWatcher,
        UserProfileRetriever.UserRetrieveListener {

    protected ArrayList<String> products = new ArrayList<>();
    private static final String PRODUCT_IDS = "productIds";
    protected boolean isPremium;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        products = new ArrayList<>();
        PremiumStatusHandler.addPremiumObserver(this);
        final UserProfileRetriever userProfileRetriever = new UserProfileRetriever();
        userProfileRetriever.setRetrieveListener(this);
        // The subscription is handed to disposeOnDestroy so the profile lookup ends with the
        // screen; its answer arrives in onRetrieved.
        disposeOnDestroy(userProfileRetriever.retrieveFromProfileRepository());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PremiumStatusHandler.removePremiumObserver(this);
    }

    @Override
    public void update(LooperAwareObservable<PremiumStatus> observable, PremiumStatus message) {
        // Non-premium updates are ignored, so isPremium is never reset to false here.
        if (PremiumStatus.isPremium(message)) {
           isPremium = PremiumStatus.isPremium(message);
            finish();
        }
    }

    /**
     * Asks the backend for the premium status again; the observers, this screen among them, hear
     * the answer.
     */
    protected void refreshUserStatus() {
        disposeOnDestroy(new PremiumStatusHandler().checkAndSetUserStatus().subscribe((status, throwable) -> { }));
    }

    @Override
    public void onRetrieved(UserProfile profile) {
        if (profile != null) {
            // The status comes from the static UserProfile.Companion accessor, not from the
            // profile argument; a null profile leaves isPremium unchanged.
            isPremium = PremiumStatus.isPremium(UserProfile.Companion.getPremiumStatus());
        }
    
        if (isPremium) {
            finish();
        }
    }

    /**
     * Appends to the shared products list instead of replacing it. With productIds "a,b,c" only
     * "a" and "b" are added, and with "a" only "a". When no map is returned, the two built-in ids
     * below are used.
     */
    protected ArrayList<String> getProducts() {
        HashMap<String, String> productsHashMap = AZB.GetProductIds();
        if (productsHashMap != null) {
            String[] productList = productsHashMap.get(PRODUCT_IDS).split(",");
            if (productList.length > 1) {
                products.add(productList[0]);
                products.add(productList[1]);
            } else {
                products.add(productList[0]);
            }
        } else {
            products.add("com.fitnessbuddy.premium.glucosebuddy.1m.10usd.int");
            products.add("com.fitnessbuddy.premium.glucosebuddy.1y.40usd.int");
        }
        return products;
    }
}
