package com.tellalio.android.instantheartrate.fragment;

import java.util.HashMap;

/**
 * Told by a premium page when its purchase button is pressed.
 */
public interface GetPremiumHealthBundle {

    /**
     * @param productId     the product the page offers
     * @param adaptyPaywall the page's analytics data, or null
     */
    void onPremiumClick(String productId, HashMap<String, Object> adaptyPaywall);
}
