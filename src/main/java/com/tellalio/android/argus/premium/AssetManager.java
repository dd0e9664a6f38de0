/*
 * Sends one Facebook app event recording a premium selection, adding the screen, selection screen
 * and chosen premium as bundle parameters when each is non-empty.
 */
package com.tellalio.android.argus.premium;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

public class AssetManager {

    private static final String SELECTION_SCREEN = "Selection Screen";
    private static final String PREMIUM_SELECTED = "Premium Selected";
    private static final String FACEBOOK_EVENT_PREMIUM_SELECT = "AA_Application Premium Select";


    public static void logEvent(Context context,
                                String selectedPremium,
                                String selectionScreen,
                                String screen) {
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        Bundle params = new Bundle();
        // Each argument must be non-null because length() is called on it. An empty string just
        // leaves that key out, so if all three are empty the event is logged with no parameters.
        if (screen.length() > 0) {
            params.putString("screen", screen);
        }
        if (selectionScreen.length() > 0) {
            params.putString(SELECTION_SCREEN, selectionScreen);
        }
        if (selectedPremium.length() > 0) {
            params.putString(PREMIUM_SELECTED, selectedPremium);
        }
        logger.logEvent(FACEBOOK_EVENT_PREMIUM_SELECT, params);
    }


}
