/*
 * Sends analytics events through a Facebook AppEventsLogger created from the given context.
 * Callers either use fixed events with preset parameters or pass a map whose "event" key names the
 * event and whose other entries become string parameters.
 */
package com.tellalio.android.argus.events;

import android.content.Context;
import android.os.Bundle;

import com.tellalio.android.argus.api.model.Article;
import com.tellalio.android.argus.utils.TextUtils;
import com.facebook.appevents.AppEventsLogger;

import java.util.Map;

public class FBLogEventsHelper {
    private final AppEventsLogger eventLogger;

    public FBLogEventsHelper(Context context) {
        this.eventLogger = AppEventsLogger.newLogger(context);
    }

    private static final String SELECTION_SCREEN = "Selection Screen";
    private static final String PREMIUM_SELECT = "AA_Application Premium Select";
    private static final String BLOG_CATEGORY_FORMAT = "Blog-App-Heart-Health-%s";
    private static final String UNKNOWN_CATEGORY = "category-unknown";
    private static final String PREMIUM_SELECTED = "Premium selected";
    private static final String SOUNDSCAPES = "Sleep - Soundscapes";
    private static final String EVENT = "event";
    private static final String SCREEN = "screen";
    private static final String START_TIME = "startTime";
    // FB GOOGLE_FIT
    public static final String EVENT_GOOGLE_FIT_CONNECT = "GoogleFit Connect";
    public static final String EVENT_GOOGLE_FIT_DISCONNECT = "GoogleFit Disconnect";
    public static final String EVENT_GOOGLE_FIT_OPEN = "Google Fit Menu Opened";
    public static final String PARAM_GOOGLE_FIT_SCREEN_FROM = "More Tab";

    public void logBlogArticleOpened(Article article) {
        Bundle params = new Bundle();
        // Example: category "Nutrition" gives "Blog-App-Heart-Health-nutrition", and an empty one
        // gives "Blog-App-Heart-Health-category-unknown".
        params.putString(SELECTION_SCREEN, String.format(BLOG_CATEGORY_FORMAT, getCategory(article.category)));

        eventLogger.logEvent(PREMIUM_SELECT, params);
    }

    private String getCategory(String category) {
        return TextUtils.isEmpty(category) ? UNKNOWN_CATEGORY : category.toLowerCase();
    }

    public void logEvents(Map<String, Object> event) {
        Bundle params = new Bundle();

        for (String key : event.keySet()) {
            // Matching is by substring and case, so keys such as "eventType" are dropped too while
            // "Event" is kept; every kept value must be non-null because toString is called on it.
            if (!key.contains(EVENT)) {
                params.putString(key, event.get(key).toString());
            }
        }

        // Without an "event" key nothing is logged and the built parameters are discarded.
        if (event.containsKey(EVENT)) {
            eventLogger.logEvent(event.get(EVENT).toString(), params);
        }
    }

    public void logPremiumOpenedFromSoundscapes() {
        Bundle params = new Bundle();
        params.putInt(PREMIUM_SELECTED, 1);
        params.putString(SELECTION_SCREEN, SOUNDSCAPES);
        params.putString(SCREEN, "Soundscapes");
        // Epoch milliseconds at the moment of logging.
        params.putLong(START_TIME, System.currentTimeMillis());

        eventLogger.logEvent(PREMIUM_SELECT, params);
    }

    public void logEvent(String event) {
        eventLogger.logEvent(event);
    }

    public void logEvent(String event, Map<String, Object> params) {
        // Writes into the caller's map, so it must be mutable and any earlier "event" entry is
        // replaced; logEvents then leaves this key out of the parameters.
        params.put(EVENT, event);
        logEvents(params);
    }
}
