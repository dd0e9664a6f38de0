/*
 * Holds a remotely downloaded JSON settings document and answers feature and experiment questions
 * from it. downloadAppSettings fetches the JSON through AzbService. storeSettingsAsync writes it
 * to private SharedPreferences and replaces the in-memory cache, and getAPPSettings serves that
 * cache or rebuilds it from the stored text. Nearly every getter then looks up one top-level
 * entry, an object with a "value" member and often a "variant", and returns part of it. Several
 * pick a per-locale sub-object first, and some report the variant to Facebook app events and
 * CleverTapEventsLogger. Most returned maps and lists are the objects held inside the cache
 * itself.
 */
package com.tellalio.android.argus.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.tellalio.android.argus.TellalioEventBus;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.azb.AzbService;
import com.tellalio.android.argus.azb.AzbServiceImpl;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.tellalio.android.argus.utils.azb_models.AZBRecipeDatabaseDescription;
import com.tellalio.android.argus.utils.azb_models.ChatCountryCode;
import com.tellalio.android.argus.utils.azb_models.DiabetesPlanData;
import com.tellalio.android.argus.utils.azb_models.ProviderCodeData;
import com.tellalio.android.argus.workoutplan.model.PremiumFeatureItem;
import com.facebook.appevents.AppEventsLogger;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.annotations.CheckReturnValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

import org.json.JSONObject;

public class AZB {
    /**
     * Prefix of the Facebook app event names used for variant reporting; for the premium-url entry
     * the event is named "Aazbvariant - premium-url".
     */
    public static final String AAZB_VARIANT = "Aazbvariant";
    public static final String KEY_AZB = "AZB ";

    private final static String KEY_PREMIUM_URL = "premium-url";
    private final static String KEY_POST_PURCHASE_URL = "post_purchase_url";
    private final static String kEY_DETAILS = "details";
    private final static String KEY_HEADER = "header";
    private final static String KEY_FB_ONBOARDING_FLOW = "fb_onboarding_flow";
    private final static String KEY_PREMIUM_UNLOCK = "premium-unlock";
    /**
     * Member inside each top-level entry that carries its payload; getters read
     * appSettings[name]["value"].
     */
    public static final String KEY_VALUE = "value";
    public static final String KEY_DATA = "data";
    public static final String KEY_SETTINGS = "settings";
    public static final String KEY_PREMIUM_TRIAL = "premium-trial";
    public static final String KEY_CONFIGURATION = "configuration";
    public static final String KEY_LAST_CHANCE = "onboarding-last-chance";
    public static final String KEY_INSIGHT_REPORT_FREEREPORTS_CONFIG = "insight_report_freereports_config";

    public static final String KEY_TWO_STEP_RATER = "two_step_rater";
    public static final String KEY_TWO_STEP_RATER_V1 = "two_step_rater_v1";
    public static final String KEY_LASTCHANCE = "last-chance";
    public static final String KEY_LASTCHANCE_PREMIUM_OVERRIDE = "Premium-Last-Chance-Override";
    public static final String KEY_LASTCHANCE_COUNTER = "last-chance-countdownscreen";
    public static final String KEY_COUNTDOWN_LAST_CHANCE = "countdown-last-chance";
    /**
     * Optional member of a top-level entry holding the experiment variant; some getters report it
     * to the loggers, others copy it into their result under "variant".
     */
    public static final String KEY_VARIANT = "variant";
    public static final String KEY_PLAN_SETTINGS = "plan-settings";

    private static final String KEY_HOLIDAY_PROMOTION = "holiday-promotion-page";
    private static final String KEY_WELCOME_POPUP = "welcome_popup";
    private final static String KEY_KEYS = "keys";
    private static final String KEY_URL = "url";
    private static final String KEY_LESSON_NOTIFICATIONS = "lesson_notifications";
    private static final String KEY_IHR_ONBOARDING_STARTERKIT = "ihr_onboarding_starterkit";


    private final static String KEY_ONBOARDING_FLOW = "onboarding-flow";
    public static final String KEY_ONBOARDING_SKIP = "onboarding-age-gender-skip";
    private static final String KEY_CHAT_COUNTRY_CODES = "chat-country-codes";
    public static final String KEY_STARTERKIT = "starterkit";
    public static final String KEY_NEW_MEMBER_OFFER = "new_member_offer";
    private static final String KEY_CUSTOM_WORKOUT_POPUP = "custom_workout_popup";
    public static final String KEY_SMART_SCALE_WEIGHT_DETAIL_BANNER_SET = "smart_scale_weight_detail_banner_set";
    public static final String KEY_INSIGHT_BANNER_SET = "insight_banner_set";
    public static final String KEY_FB_EXERCISE_LIST_BANNER_SET = "FB - exercise_list_banner_set";
    private static final String KEY_SHOW_CHAT_BUBBLE = "show-chat-bubble";
    public static final String KEY_REGISTRATION_GIFT = "RegistrationGift";
    private static final String KEY_REFERRAL_SETTINGS = "referral-settings";
    private static final String KEY_CHAT_BUBBLE_URL = "chat-bubble-url";
    private static final String KEY_CHAT_BUTTON_URL = "button-url";
    private static final String KEY_BACKGROUND_URL = "background-url";
    private static final String KEY_EDU_PLANS_PREMIUM = "edu_plan_premium";
    private static final String KEY_PREMIUM_BANNERS = "premium-banners";
    public static final String KEY_POST_PREMIUM = "post-premium-url";
    private static final String KEY_ONBOARDING = "Onboarding";
    public static final String KEY_PREMIUM_PROGRAM_FEATURES = "premium_program_features";
    public static final String KEY_DAILY_INSIGHTS_PREMIUM_CONVERSION = "daily_insights_premium_conversion";
    public static final String KEY_DAILY_INSIGHTS_CTA = "daily_insights_cta";
    public static final String KEY_PURCHASE_CANCELLED_POPUP = "purchase_cancelled_popup";
    public static final String KEY_NEXT_LESSON_BUTTON = "next_lesson_button";
    public static final String KEY_LAST_CHANCE_TRIAL = "last_chance_trial";


    /**
     * The meal_plans entry's value holds the test, recipe_database and plan_database sub-objects,
     * each with url and version; the subkey name also becomes the description's type.
     */
    private static final String KEY_MEAL_PLANS = "meal_plans";
    private static final String KEY_MEAL_PLAN_TEST_DATABASE = "test";
    private static final String KEY_MEAL_PLAN_RECIPE_DATABASE = "recipe_database";
    private static final String KEY_MEAL_PLAN_PLAN_DATABASE = "plan_database";

    private static final String KEY_MEAL_PLAN_URL = "url";
    private static final String KEY_MEAL_PLAN_version = "version";
    private static final String KEY_OVERRIDE_PROVIDER_CODE_PURCHASE = "override-provider-code-purchase";
    private static final String KEY_PROVIDER_CODE_ENABLED = "provider-code-enabled";
    private static final String KEY_PROVIDER_CODE_LOCATION_REQUEST = "provider-code-location-request";
    private static final String KEY_PLAN_ID = "planid";
    private static final String KEY_A1C_ENABLED = "a1c-enabled";

    private static final String KEY_DIABETES_SURVEY = "diabetes_survey";

    /**
     * SharedPreferences file and key under which the raw settings JSON string is persisted between
     * launches.
     */
    public final static String SHARED_PREFERENCES_APP_SETTINGS = "app_settings";
    public final static String KEY_APP_SETTINGS_JSON = "app_settings_json";
    private final static String KEY_PRODUCT_ID = "productID";
    public final static String KEY_DISPLAY = "display";
    private final static String KEY_CALORIE_DETAIL_BANNER = "calories-detail-share-banner";

    public final static String KEY_LC_ONBOARDING_CONVERSATION = "onboarding-conversation";
    public final static String KEY_LC_STORE_ITEMS = "lifecoin_store_items";
    public final static String KEY_LC_DAILY_REWARD_CONFIG = "daily-reward-config";
    public final static String KEY_LC_DAILY_REWARD_TYPE = "daily-reward-type";
    public final static String KEY_LC_WELLNESS_CONVERSATION = "corporate-wellness-conversation";


    private final static String KEY_PARAMS = "params";
    private final static String KEY_4THTAB = "4thTab";
    private final static String KEY_SECONDTAB = "secondTab";
    private final static String KEY_WITH_ARGUS_INSTALLED = "btnWithArgusInstalled";
    public static final String KEY_BUTTON_MSG = "btnMsg";
    public static final String KEY_ALERT_MSG = "alertMsg";
    private final static String KEY_ADS = "ads";
    private final static String KEY_AD_UNITS = "adUnits";
    private final static String LOG_TAG = "AZB";
    /**
     * Fetches the settings JSON for downloadAppSettings; one instance serves the whole class.
     */
    private static final AzbService service = new AzbServiceImpl();
    /**
     * True from the call to downloadAppSettings until the fetch fails or storeSettingsAsync has
     * stored the JSON; while it is set, syncAppSettingsIfNeeded starts no new download. It is
     * volatile, so a value written inside the Rx callbacks is seen by callers on other threads.
     */
    private static volatile boolean settingsDownloading = false;
    /**
     * Parsed settings as nested maps and lists. Only getAPPSettings and storeSettingsAsync assign
     * it, and it stays null until one of them has parsed a document, so every getter returns its
     * fallback until then.
     */
    private static Map cachedSettings = null;
    /**
     * getWebMenuTab binds the web tab entry with this shared mapper; the other methods fetch the
     * same shared instance into a local variable.
     */
    private static ObjectMapper mapper = ObjectMapperProvider.getSharedJsonInstance();

    /**
     * Top-level setting name of the web menu tab entry, checked by hasMenuData and bound by
     * getWebMenuTab.
     */
    private static final String ARGUS_WEB_TAB = "menu-cell-50";

    /**
     * Sends one variant event through CleverTapEventsLogger. Callers pass "AZB " plus the setting
     * name, so variant B of premium-url is logged with key "AZB premium-url" and value "B".
     */
    public static void logCleverTapEvent(String key, String variant) {

        new CleverTapEventsLogger().logAZBVariantsEvent(key, variant);
    }

    /**
     * Returns premium-url.value[locale].4thTab.btnWithArgusInstalled, or the same path under
     * premium-url.value when no locale entry matches; null when settings or any level is missing.
     * The variant is reported to both loggers only while SessionController has no default session.
     */
    public static HashMap<String, Object> Get4thTab() {

        HashMap<String, Object> AP = null;
        Map<String, Object> appSettings = getAPPSettings();

        if (appSettings == null)
            return null;

        if (appSettings.containsKey(KEY_PREMIUM_URL)) {
            HashMap<String, Object> premium = (HashMap<String, Object>) appSettings.get(KEY_PREMIUM_URL);
            if (premium.containsKey(KEY_VARIANT) && (SessionController.getDefaultSession() == null)) {
                Bundle logBundle = new Bundle();
                AppEventsLogger logger = AppEventsLogger.newLogger(AppContextProvider.getContext());
                logBundle.putString("variant", premium.get(KEY_VARIANT).toString());
                logger.logEvent(AAZB_VARIANT + " - " + KEY_PREMIUM_URL, logBundle);
                logCleverTapEvent("AZB " + KEY_PREMIUM_URL, premium.get(KEY_VARIANT).toString());
            }
            if (premium.containsKey(KEY_VALUE)) {

                HashMap map = (HashMap) premium.get(KEY_VALUE);
                // A matching locale entry replaces the whole value map rather than being merged,
                // so a locale entry without 4thTab gives null instead of falling back to the
                // unlocalized 4thTab.
                if (getLocalizedObjectForObject(map) != null)
                    map = getLocalizedObjectForObject(map);
                if (map.containsKey(KEY_4THTAB)) {
                    map = (HashMap<String, Object>) map.get(KEY_4THTAB);
                    if (map.containsKey(KEY_WITH_ARGUS_INSTALLED)) {
                        AP = (HashMap<String, Object>) map.get(KEY_WITH_ARGUS_INSTALLED);
                    }
                }
            }
        }

        return AP;
    }

    /**
     * Reads override-provider-code-purchase.value as a flag, false when settings, the entry or its
     * value is missing. The value must be a JSON boolean; a number or string there fails the cast
     * with ClassCastException.
     */
    public static boolean getProviderCodePurchase() {
        boolean val = false;
        Map<String, Object> appSettings = getAPPSettings();
        if (appSettings == null)
            return val;
        if (appSettings.containsKey(KEY_OVERRIDE_PROVIDER_CODE_PURCHASE)) {
            HashMap<String, Object> data = (HashMap<String, Object>) appSettings.get(KEY_OVERRIDE_PROVIDER_CODE_PURCHASE);
            if (data.containsKey(KEY_VALUE)) {
                val = (boolean) data.get(KEY_VALUE);
            }
        }
        return val;
    }

    /**
     * Same flag lookup for provider-code-location-request, defaulting to false.
     */
    public static boolean getProviderCodeLocationRequest() {
        boolean val = false;
        Map<String, Object> appSettings = getAPPSettings();
        if (appSettings == null)
            return val;
        if (appSettings.containsKey(KEY_PROVIDER_CODE_LOCATION_REQUEST)) {
            HashMap<String, Object> data = (HashMap<String, Object>) appSettings.get(KEY_PROVIDER_CODE_LOCATION_REQUEST);
            if (data.containsKey(KEY_VALUE)) {
                val = (boolean) data.get(KEY_VALUE);
            }
        }
        return val;
    }

    /**
     * Same flag lookup for a1c-enabled, but the default is true, so the feature stays on until
     * settings explicitly say false.
     */
    public static boolean getA1CEnabledValue() {
        boolean val = true;
        Map<String, Object> appSettings = getAPPSettings();
        if (appSettings == null)
            return val;
        if (appSettings.containsKey(KEY_A1C_ENABLED)) {
            HashMap<String, Object> data = (HashMap<String, Object>) appSettings.get(KEY_A1C_ENABLED);
            if (data.containsKey(KEY_VALUE)) {
                val = (boolean) data.get(KEY_VALUE);
            }
        }
        return val;
    }


    /**
     * Setting name read by getNextLessonBtn; it differs from the public KEY_NEXT_LESSON_BUTTON
     * constant, which this getter does not use.
     */
    private final static String KEY_NEXT_LESSON_BTN = "next_lesson_btn";

    /**
     * Reads next_lesson_btn.value as a flag that defaults to true when settings, the entry or its
     * value is missing.
     */
    public static boolean getNextLessonBtn() {
        boolean val = true;
        Map<String, Object> appSettings = getAPPSettings();
        if (appSettings == null)
            return val;
        if (appSettings.containsKey(KEY_NEXT_LESSON_BTN)) {
            HashMap<String, Object> data = (HashMap<String, Object>) appSettings.get(KEY_NEXT_LESSON_BTN);
            if (data.containsKey(KEY_VALUE)) {
                val = (boolean) data.get(KEY_VALUE);
            }
        }
        return val;
    }

    /**
     * Returns premium-url.value.params from the unlocalized value, or null when any level is
     * absent. Unlike Get4thTab, no locale entry is consulted and no variant is reported.
     */
    public static HashMap<String, String> GetProductIds() {

        HashMap<String, String> productIds = null;
        Map<String, Object> appSettings = getAPPSettings();

        if (appSettings == null)
            return null;

        if (appSettings.containsKey(KEY_PREMIUM_URL)) {

            if (appSettings.containsKey(KEY_PREMIUM_URL)) {
                HashMap<String, Object> premium = (HashMap<String, Object>) appSettings.get(KEY_PREMIUM_URL);
                if (premium.containsKey(KEY_VALUE)) {
                    HashMap<String, Object> map = (HashMap<String, Object>) premium.get(KEY_VALUE);
                    if (map.containsKey(KEY_PARAMS))
                        productIds = (HashMap<String, String>) map.get(KEY_PARAMS);
                }
            }
        }
        return productIds;
    }


    /**
     * Returns last_chance_trial.value as it is, or null when settings, the entry or its value is
     * absent. The getters from here down to getGBMemberOffers use this same two-level lookup for
     * their own entries.
     */
    public static HashMap<String, Object> getLastChanceTrial() {
        HashMap<String, Object> remoteParameters = null;
        Map<String, Object> appSettings = getAPPSettings();

        if (appSettings == null)
            return null;

        if (appSettings.containsKey(KEY_LAST_CHANCE_TRIAL) && appSettings.containsKey(KEY_LAST_CHANCE_TRIAL)) {
            HashMap<String, Object> array = (HashMap<String, Object>) appSettings.get(KEY_LAST_CHANCE_TRIAL);
            if (array.containsKey(KEY_VALUE)) {
                remoteParameters = (HashMap<String, Object>) array.get(KEY_VALUE);
            }
        }
        return remoteParameters;
    }

    /**
     * Same lookup for the RegistrationGift entry; setting names are plain map keys, so the
     * capitalisation must match exactly.
     */
    public static HashMap<String, Object> getRegistrationGift() {
        HashMap<String, Object> remoteParameters = null;
        Map<String, Object> appSettings = getAPPSettings();

        if (appSettings == null)
            return null;

        if (appSettings.containsKey(KEY_REGISTRATION_GIFT) && appSettings.containsKey(KEY_REGISTRATION_GIFT)) {
            HashMap<String, Object> array = (HashMap<String, Object>) appSettings.get(KEY_REGISTRATION_GIFT);
            if (array.containsKey(KEY_VALUE)) {
                remoteParameters = (HashMap<String, Object>) array.get(KEY_VALUE);
            }
        }
        return remoteParameters;
    }

    /**
     * Same pattern as getLastChanceTrial, for the referral invite screen (imageUrl, title, subtitle,
     * backGroundColor). Null when the settings hold none.
     */
    public static HashMap<String, Object> getReferralSettings() {
        HashMap<String, Object> remoteParameters = null;
        Map<String, Object> appSettings = getAPPSettings();

        if (appSettings == null)
            return null;

        if (appSettings.containsKey(KEY_REFERRAL_SETTINGS)) {
            HashMap<String, Object> array = (HashMap<String, Object>) appSettings.get(KEY_REFERRAL_SETTINGS);
            if (array.containsKey(KEY_VALUE)) {
                remoteParameters = (HashMap<String, Object>) array.get(KEY_VALUE);
            }
        }
        return remoteParameters;
    }

    /**
     * Returns premium-trial.value, the trial feature map, without any locale lookup.
     */
    public static HashMap<String, Object> getPremiumTrialFeatures() {
        HashMap<String, Object> premiumFeatures = null;
        Map<String, Object> appSettings = getAPPSettings();

        if (appSettings == null)
            return null;

        if (appSettings.containsKey(KEY_PREMIUM_TRIAL)) {
            HashMap<String, Object> array = (HashMap<String, Object>) appSettings.get(KEY_PREMIUM_TRIAL);
            if (array.containsKey(KEY_VALUE)) {
                premiumFeatures = (HashMap<String, Object>) array.get(KEY_VALUE);
            }
        }
        return premiumFeatures;
    }

    /**
     * Returns purchase_cancelled_popup.value, or null.
     */
    public static HashMap<String, Object> getPremiumCancelledPopup() {
        HashMap<String, Object> remoteParameters = null;
        Map<String, Object> appSettings = getAPPSettings();

        if (appSettings == null)
            return null;

        if (appSettings.containsKey(KEY_PURCHASE_CANCELLED_POPUP)) {
            HashMap<String, Object> array = (HashMap<String, Object>) appSettings.get(KEY_PURCHASE_CANCELLED_POPUP);
            if (array.containsKey(KEY_VALUE)) {
                remoteParameters = (HashMap<String, Object>) array.get(KEY_VALUE);
            }
        }
        return remoteParameters;
    }

    /**
     * Returns new_member_offer.value, or null.
     */
    public static HashMap<String, Object> getGBMemberOffers() {
        HashMap<String, Object> remoteParameters = null;
        Map<String, Object> appSettings = getAPPSettings();

        if (appSettings == null)
            return null;

        if (appSettings.containsKey(KEY_NEW_MEMBER_OFFER)) {
            HashMap<String, Object> array = (HashMap<String, Object>) appSettings.get(KEY_NEW_MEMBER_OFFER);
            if (array.containsKey(KEY_VALUE)) {
                remoteParameters = (HashMap<String, Object>) array.get(KEY_VALUE);
            }
        }
        return remoteParameters;
    }

    /**
     * Unwraps welcome_popup.value.welcome_popup: the same name appears both as the top-level entry
     * and again inside its value. Null when either level is missing.
     */
    public static HashMap<String, String> GetWelcomePopupData() {
        HashMap<String, String> remoteParameters = null;
        Map<String, Object> appSettings = getAPPSettings();

        if (appSettings == null)
            return null;

        if (appSettings.containsKey(KEY_WELCOME_POPUP) && appSettings.containsKey(KEY_WELCOME_POPUP)) {
            HashMap<String, Object> array = (HashMap<String, Object>) appSettings.get(KEY_WELCOME_POPUP);
            if (array.containsKey(KEY_VALUE)) {
                array = (HashMap<String, Object>) array.get(KEY_VALUE);

                if (array.containsKey(KEY_WELCOME_POPUP))
                    remoteParameters = (HashMap<String, String>) array.get(KEY_WELCOME_POPUP);

            }
        }
        return remoteParameters;
    }

    /**
     * Returns holiday-promotion-page.value, or null.
     */
    public static HashMap<String, Object> GetHolidayPromotion() {
        HashMap<String, Object> remoteParameters = null;
        Map<String, Object> appSettings = getAPPSettings();

        if (appSettings == null)
            return null;

        if (appSettings.containsKey(KEY_HOLIDAY_PROMOTION) && appSettings.containsKey(KEY_HOLIDAY_PROMOTION)) {
            HashMap<String, Object> array = (HashMap<String, Object>) appSettings.get(KEY_HOLIDAY_PROMOTION);
            if (array.containsKey(KEY_VALUE)) {
                remoteParameters = (HashMap<String, Object>) array.get(KEY_VALUE);
            }

        }
        return remoteParameters;
    }

    /**
     * Walks 4thTab.ads.adUnits inside an already localized premium map, as GetADUnits passes it,
     * and returns that list or null. A non-list adUnits fails the ArrayList cast, which is caught
     * and logged and gives null. A non-object 4thTab or ads is cast outside the try and throws to
     * the caller.
     */
    public static ArrayList<HashMap<String, Object>> GetLocalizedADUnits(HashMap<String, Object> pPremium) {
        if (pPremium.containsKey(KEY_4THTAB)) {
            HashMap<String, Object> pAd = (HashMap<String, Object>) pPremium.get(KEY_4THTAB);
            if (pAd.containsKey(KEY_ADS)) {
                HashMap<String, Object> pValue = (HashMap<String, Object>) pAd.get(KEY_ADS);
                if (pValue.containsKey(KEY_AD_UNITS)) {
                    try {
                        return (ArrayList<HashMap<String, Object>>) pValue.get(KEY_AD_UNITS);
                    } catch (Exception pE) {
                        Log.wtf(LOG_TAG, "Error getting GetADUnits", pE);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Linear search for the first unit whose "id" equals id while ignoring case, so "Banner1"
     * matches "banner1". Units without an id compare as "-2", so they match only a caller id of
     * "-2". Returns -1 when nothing matches; a non-string id fails the String cast.
     */
    private static int getIndexOfAdUnit(String id, ArrayList<HashMap<String, Object>> units) {
        for (HashMap<String, Object> value : units) {
            String vid = "-2";
            if (value.containsKey("id"))
                vid = (String) value.get("id");

            if (vid.equalsIgnoreCase(id))
                return units.indexOf(value);
        }

        return -1;
    }

    /**
     * Returns premium-url.value.4thTab.ads.adUnits after overlaying locale units: each unit in the
     * locale entry's own 4thTab.ads.adUnits replaces the base unit with the same id. For example,
     * base [{id:a},{id:b}] with locale units [{id:b,…}] gives [{id:a},{id:b,…localized}]. Null
     * when settings or any level is missing.
     */
    public static ArrayList<HashMap<String, Object>> GetADUnits() {
        ArrayList<HashMap<String, Object>> adsTabs = null;
        Map<String, Object> appSettings = getAPPSettings();
        if (appSettings == null)
            return null;
        if (appSettings.containsKey(KEY_PREMIUM_URL)) {
            HashMap<String, Object> array = (HashMap<String, Object>) appSettings
                                                    .get(KEY_PREMIUM_URL);

            if (array.containsKey(KEY_VALUE)) {
                array = (HashMap<String, Object>) array.get(KEY_VALUE);

                if (array.containsKey(KEY_4THTAB)) {
                    HashMap<String, Object> pAd = (HashMap<String, Object>) array.get(KEY_4THTAB);
                    if (pAd.containsKey(KEY_ADS)) {
                        HashMap<String, Object> pValue = (HashMap<String, Object>) pAd.get(KEY_ADS);
                        if (pValue.containsKey(KEY_AD_UNITS)) {
                            try {
                                // This list is the one stored in cachedSettings, so the set calls
                                // below rewrite the cache in place, and later calls see units that
                                // are already localized.
                                adsTabs = (ArrayList<HashMap<String, Object>>) pValue.get(KEY_AD_UNITS);
                                // b serves only as a presence test; the locale entry is looked up
                                // again to supply the overlay.
                                HashMap<String, Object> b = getLocalizedObjectForObject(array);
                                if (b != null) {
                                    ArrayList<HashMap<String, Object>> localized = GetLocalizedADUnits(getLocalizedObjectForObject(array));
                                    if (localized != null) {
                                        for (HashMap<String, Object> u : localized) {
                                            // A localized unit without an id searches for -1,
                                            // which matches only a base unit whose id is literally
                                            // "-1".
                                            String id = "-1";
                                            if (u.containsKey("id"))
                                                id = (String) u.get("id");

                                            int pos = getIndexOfAdUnit(id, adsTabs);
                                            // A localized unit whose id is absent from the base
                                            // list is dropped rather than appended, so this loop
                                            // leaves the list length unchanged.
                                            if (pos > -1)
                                                adsTabs.set(pos, u);
                                        }
                                    }
                                }
                            } catch (Exception pE) {
                                Log.wtf(LOG_TAG, "Error getting GetADUnits", pE);
                            }
                        }
                    }
                }
            }
        }
        return adsTabs;
    }

    /**
     * Returns premium-url.value.url with a trailing "&" added, so callers can append query
     * parameters directly: "…?src=app" becomes "…?src=app&", while a URL already ending in "&" is
     * left alone. Null when any level is missing. The variant is reported on every call whenever
     * the entry has one, regardless of session and even when the url is absent.
     */
    public static String GetPremiumUrl() {
        String primiumUrl = null;
        // getAPPSettings is called several times here; after the first successful load, each call
        // returns the same cached map.
        if (getAPPSettings() != null) {
            if (getAPPSettings().containsKey(KEY_PREMIUM_URL)) {
                HashMap<String, Object> remoteSettingsArray = (HashMap<String, Object>) getAPPSettings().get(KEY_PREMIUM_URL);
                if (remoteSettingsArray.containsKey(KEY_VALUE)) {
                    HashMap<String, Object> remoteParameters = (HashMap<String, Object>) remoteSettingsArray.get(KEY_VALUE);
                    if (remoteParameters.containsKey(KEY_URL)) {
                        primiumUrl = (String) remoteParameters.get(KEY_URL);
                    }
                }
                if (remoteSettingsArray.containsKey(KEY_VARIANT)) {
                    Bundle logBundle = new Bundle();
                    AppEventsLogger logger = AppEventsLogger.newLogger(AppContextProvider.getContext());
                    logBundle.putString("variant", remoteSettingsArray.get(KEY_VARIANT).toString());
                    logger.logEvent("Aazbvariant - " + KEY_PREMIUM_URL, logBundle);
                    logCleverTapEvent("AZB " + KEY_PREMIUM_URL, remoteSettingsArray.get(KEY_VARIANT).toString());
                }
            }
        }
        if (primiumUrl != null && !primiumUrl.endsWith("&"))
            primiumUrl += "&";
        return primiumUrl;
    }

    /**
     * Prefers premium-url.value.post_purchase_url. Only when premium-url.value exists but lacks
     * that member does it fall back to post-premium-url.value.post_purchase_url. Without a
     * premium-url entry and its value, nothing is read from post-premium-url.
     */
    public static String GetPostPurchasePremiumUrl() {
        String postPurchaseUrl = null;
        if (getAPPSettings() != null) {
            if (getAPPSettings().containsKey(KEY_PREMIUM_URL)) {
                HashMap<String, Object> remoteSettingsArray = (HashMap<String, Object>) getAPPSettings().get(KEY_PREMIUM_URL);
                if (remoteSettingsArray.containsKey(KEY_VALUE)) {
                    HashMap<String, Object> remoteParameters = (HashMap<String, Object>) remoteSettingsArray.get(KEY_VALUE);
                    if (remoteParameters.containsKey(KEY_POST_PURCHASE_URL)) {
                        postPurchaseUrl = (String) remoteParameters.get(KEY_POST_PURCHASE_URL);
                    } else if (getAPPSettings().containsKey(KEY_POST_PREMIUM)) {
                        // remoteSettingsArray is reassigned here. The variant check below
                        // therefore reads post-premium-url's variant when this fallback was taken
                        // and premium-url's otherwise. In both cases the event is named after
                        // post_purchase_url.
                        remoteSettingsArray = (HashMap<String, Object>) getAPPSettings().get(KEY_POST_PREMIUM);
                        if (remoteSettingsArray.containsKey(KEY_VALUE)) {
                            remoteParameters = (HashMap<String, Object>) remoteSettingsArray.get(KEY_VALUE);
                            if (remoteParameters.containsKey(KEY_POST_PURCHASE_URL)) {
                                postPurchaseUrl = (String) remoteParameters.get(KEY_POST_PURCHASE_URL);
                            }
                        }
                    }
                }
                if (remoteSettingsArray.containsKey(KEY_VARIANT)) {
                    Bundle logBundle = new Bundle();
                    AppEventsLogger logger = AppEventsLogger.newLogger(AppContextProvider.getContext());
                    logBundle.putString("variant", remoteSettingsArray.get(KEY_VARIANT).toString());
                    logger.logEvent("Aazbvariant - " + KEY_POST_PURCHASE_URL, logBundle);
                    logCleverTapEvent("AZB " + KEY_POST_PURCHASE_URL, remoteSettingsArray.get(KEY_VARIANT).toString());
                }

            }

        }

        return postPurchaseUrl;
    }

    /**
     * Picks the sub-map for the device's primary configuration locale: first by the full
     * Locale.toString form, then by the language part before the first underscore. For en_US it
     * tries "en_US" and then "en"; for a plain "fr" locale it tries only "fr". Returns null when
     * neither key is present, which callers take as "use the unlocalized map". A matching key
     * whose value is not an object fails the cast.
     */
    public static HashMap<String, Object> getLocalizedObjectForObject(HashMap<String, Object> localizedDictionary) {

        Locale currentLocale = AppContextProvider.getContext().getResources().getConfiguration().locale;
        String countryCode = currentLocale.toString();
        if (localizedDictionary.containsKey(countryCode)) {
            return (HashMap<String, Object>) localizedDictionary.get(countryCode);
        } else if (countryCode.indexOf("_") > 0) {
            String[] separate = countryCode.split("_");
            if (localizedDictionary.containsKey(separate[0]))
                return (HashMap<String, Object>) localizedDictionary.get(separate[0]);
        }

        return null;
    }

    /**
     * Returns the purchase product id
     */
    public static String getProductId() {


        Map<String, Object> appSettings = getAPPSettings();

        if (appSettings == null)
            return null;

        if (appSettings.containsKey(KEY_PREMIUM_URL)) {

            HashMap<String, Object> premium = (HashMap<String, Object>) appSettings.get(KEY_PREMIUM_URL);
            if (premium.containsKey(KEY_VALUE)) {

                HashMap<String, Object> valueData = (HashMap<String, Object>) premium.get(KEY_VALUE);
                // Reads productID only from the unlocalized premium-url.value.4thTab; a productID
                // placed under a locale entry is not seen here.
                if (valueData.containsKey("4thTab")) {
                    HashMap<String, Object> data = (HashMap<String, Object>) valueData.get("4thTab");
                    if (data.containsKey("productID"))
                        return (String) data.get("productID");
                }
            }
        }
        return null;
    }

    /**
     * Returns chat-bubble-url.value.planid as text, so a JSON number 42 becomes "42" through
     * toString. Null when any level is missing; a planid that is present but JSON null throws
     * NullPointerException on toString.
     */
    public static String getPlanId() {

        Map<String, Object> appSettings = getAPPSettings();

        if (appSettings == null)
            return null;

        if (appSettings.containsKey(KEY_CHAT_BUBBLE_URL)) {
            HashMap<String, Object> data = (HashMap<String, Object>) appSettings.get(KEY_CHAT_BUBBLE_URL);
            if (data.containsKey(KEY_VALUE)) {
                HashMap<String, Object> valueData = (HashMap<String, Object>) data.get(KEY_VALUE);
                if (valueData.containsKey(KEY_PLAN_ID))
                    return valueData.get(KEY_PLAN_ID).toString();
            }
        }
        return null;
    }

    /**
     * Returns the cached settings. On a cache miss, it parses the JSON stored under
     * app_settings_json into nested maps and caches the result. Null when nothing has been stored
     * or parsing fails; a failure leaves the cache null, so the next call parses the stored text
     * again. Being protected, it is visible in this package and to subclasses.
     */
    protected static Map<String, Object> getAPPSettings() {
        try {
            // The field is read once into a local, so the null check and the return use the same
            // reference even if storeSettingsAsync replaces the field meanwhile.
            Map settings = cachedSettings;
            if (settings != null)
                return settings;

            String json = getPrefs().getString(KEY_APP_SETTINGS_JSON, null);
            if (json == null)
                return null;

            ObjectMapper mapper = ObjectMapperProvider.getSharedJsonInstance();
            // readTree followed by convertValue turns the document into plain maps, lists,
            // strings, numbers and booleans. The many HashMap casts in this class succeed only if
            // nested JSON objects come out as HashMap subclasses.
            JsonNode node = mapper.readTree(json);
            if (node != null) {
                cachedSettings = mapper.convertValue(node, Map.class);
                return cachedSettings;
            }
        } catch (Exception pE) {
            Log.wtf(LOG_TAG, "Error loading settings", pE);
        }
        return null;
    }

    /**
     * Returns ihr_onboarding_starterkit.value. Unlike most getters, it returns an empty map rather
     * than null when the entry or its value is missing, and null only when no settings are loaded,
     * so callers must handle both.
     */
    public static HashMap<String, Object> getIHROnboardingStarterKit() {

        Map<String, Object> appSettings = getAPPSettings();

        if (appSettings == null)
            return null;

        HashMap<String, Object> obj = new HashMap<>();

        if (appSettings.containsKey(KEY_IHR_ONBOARDING_STARTERKIT)) {
            HashMap<String, Object> premium = (HashMap<String, Object>) appSettings.get(KEY_IHR_ONBOARDING_STARTERKIT);

            if (premium.containsKey(KEY_VALUE)) {

                obj = (HashMap<String, Object>) premium.get(KEY_VALUE);
            }

        }

        return obj;
    }


    /**
     * Same as getIHROnboardingStarterKit for the onboarding_recommended_program_starterkit entry,
     * whose name is written inline rather than held in a constant.
     */
    public static HashMap<String, Object> getGBOnboardingStarterKit() {

        Map<String, Object> appSettings = getAPPSettings();

        if (appSettings == null)
            return null;

        HashMap<String, Object> obj = new HashMap<>();

        if (appSettings.containsKey("onboarding_recommended_program_starterkit")) {
            HashMap<String, Object> premium = (HashMap<String, Object>) appSettings.get("onboarding_recommended_program_starterkit");

            if (premium.containsKey(KEY_VALUE)) {

                obj = (HashMap<String, Object>) premium.get(KEY_VALUE);
            }

        }

        return obj;
    }


    /**
     * Returns {"starterkit": configuration}, taking configuration from starterkit.value[locale]
     * when a locale entry exists and from starterkit.value otherwise. A locale entry without
     * configuration gives null with no fallback to the unlocalized one. When the entry has a
     * variant, it is reported to both loggers before the value is checked, so this happens even
     * when the result is null.
     */
    public static HashMap<String, Object> getStarterKitConfiguration() {


        Map<String, Object> appSettings = getAPPSettings();

        if (appSettings == null)
            return null;


        HashMap<String, Object> obj = new HashMap<>();

        if (appSettings.containsKey(KEY_STARTERKIT)) {

            HashMap<String, Object> data = (HashMap<String, Object>) appSettings.get(KEY_STARTERKIT);
            if (data.containsKey(KEY_VARIANT)) {
                Bundle logBundle = new Bundle();
                AppEventsLogger logger = AppEventsLogger.newLogger(AppContextProvider.getContext());
                logBundle.putString("variant", data.get(KEY_VARIANT).toString());
                logger.logEvent(AAZB_VARIANT + " - " + KEY_STARTERKIT, logBundle);
                logCleverTapEvent("AZB " + KEY_STARTERKIT, data.get(KEY_VARIANT).toString());
            }
            if (data.containsKey(KEY_VALUE)) {

                HashMap<String, Object> valueData = (HashMap<String, Object>) data.get(KEY_VALUE);

                // Both locale lookups here read the same locale and dictionary, so they return the
                // same map.
                if (getLocalizedObjectForObject(valueData) != null) {

                    HashMap<String, Object> startPackAppConfig = getLocalizedObjectForObject(valueData);
                    if (startPackAppConfig != null && startPackAppConfig.containsKey(KEY_CONFIGURATION)) {
                        obj.put(KEY_STARTERKIT, startPackAppConfig.get(KEY_CONFIGURATION));
                        return obj;
                    }

                } else {

                    if (valueData.containsKey(KEY_CONFIGURATION)) {
                        obj.put(KEY_STARTERKIT, valueData.get(KEY_CONFIGURATION));
                        return obj;
                    }
                }
            }
        }
        return null;
    }

    public static ArrayList<HashMap<String, Object>> getSecondTabData() {

        ArrayList<HashMap<String, Object>> secondTabObj = null;
        Map<String, Object> appSettings = getAPPSettings();

        if (appSettings == null)
            return null;

        if (appSettings.containsKey(KEY_SECONDTAB)) {

            HashMap<String, Object> premium = (HashMap<String, Object>) appSettings.get(KEY_SECONDTAB);

            if (premium.containsKey(KEY_VALUE)) {

                HashMap<String, Object> data = (HashMap<String, Object>) premium.get(KEY_VALUE);

                if (data.containsKey(KEY_DATA)) {
                    secondTabObj = (ArrayList<HashMap<String, Object>>) data.get(KEY_DATA);
                }
            }

        }

        return secondTabObj;
    }

    public static HashMap<String, Object> getLessonNotifications() {

        HashMap<String, Object> obj = null;
        Map<String, Object> appSettings = getAPPSettings();

        if (appSettings == null)
            return null;

        if (appSettings.containsKey(KEY_LESSON_NOTIFICATIONS)) {

            HashMap<String, Object> premium = (HashMap<String, Object>) appSettings.get(KEY_LESSON_NOTIFICATIONS);

            if (premium.containsKey(KEY_VALUE)) {

                obj = (HashMap<String, Object>) premium.get(KEY_VALUE);
            }

        }

        return obj;
    }

    /**
     * Reads the starterkit entry and returns {"variant": …, "onboarding-last-chance": …}, taken
     * from the locale entry of starterkit.value or, when none matches, from starterkit.value
     * itself. The variant is copied but not reported. Null when settings, the entry, its value or
     * the onboarding-last-chance member is missing; a variant on its own yields null.
     */
    public static HashMap<String, Object> getLastChanceData() {

        Map<String, Object> appSettings = getAPPSettings();

        if (appSettings == null)
            return null;

        HashMap<String, Object> remoteParameters = new HashMap<>();

        if (appSettings.containsKey(KEY_STARTERKIT)) {

            HashMap<String, Object> premium = (HashMap<String, Object>) appSettings.get(KEY_STARTERKIT);
            if (premium.containsKey(KEY_VARIANT)) {
                remoteParameters.put("variant", premium.get("variant"));
            }
            if (premium.containsKey(KEY_VALUE)) {

                HashMap<String, Object> data = (HashMap<String, Object>) premium.get(KEY_VALUE);
                if (getLocalizedObjectForObject(data) != null) {
                    HashMap<String, Object> localielizedData = getLocalizedObjectForObject(data);
                    if (localielizedData != null && localielizedData.containsKey(KEY_LAST_CHANCE)) {
                        remoteParameters.put(KEY_LAST_CHANCE, localielizedData.get(KEY_LAST_CHANCE));
                        return remoteParameters;
                    }
                } else {
                    if (data.containsKey(KEY_LAST_CHANCE)) {
                        remoteParameters.put(KEY_LAST_CHANCE, data.get(KEY_LAST_CHANCE));
                        return remoteParameters;
                    }
                }

            }

        }

        return null;
    }

    /**
     * Result type of getDiabetesSurvey; Gson fills enabled from an "enabled" member of
     * diabetes_survey.value.
     */
    public static class DiabetesSurvey {
        private final boolean enabled;

        public DiabetesSurvey(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    /**
     * Converts diabetes_survey.value to a DiabetesSurvey by writing the map out as JSON text with
     * org.json and reading that text back with Gson, so fields bind by Gson's name matching. Null
     * when settings, the entry or its value is missing.
     */
    @Nullable
    public static AZB.DiabetesSurvey getDiabetesSurvey() {

        Map<String, Object> appSettings = getAPPSettings();

        if (appSettings == null)
            return null;

        if (appSettings.containsKey(KEY_DIABETES_SURVEY)) {
            HashMap<String, Object> premium = (HashMap<String, Object>) appSettings.get(KEY_DIABETES_SURVEY);
            if (premium.containsKey(KEY_VALUE)) {
                HashMap<String, Object> data = (HashMap<String, Object>) premium.get(KEY_VALUE);
                String paymentPageInfo = new JSONObject(data).toString();
                Gson gson = new Gson();
                return gson.fromJson(paymentPageInfo, AZB.DiabetesSurvey.class);

            }
        }

        return null;
    }

    /**
     * Binds the menu-cell-50 entry, shaped {"variant": …, "value": {"title", "openUrl", "icon"}},
     * to the nested web tab type with the shared Jackson mapper. Null when settings are absent,
     * the entry is missing, or the entry is not a JSON object.
     */
    @Nullable
    public static AZB.ArgusWebTab getWebMenuTab() {
        Map<String, Object> appSettings = getAPPSettings();
        if (appSettings == null) return null;
        // hasMenuData repeats the settings lookup and the key check; the instanceof test below
        // also rejects an entry that is present but not an object.
        if (!hasMenuData()) return null;
        Object tab = appSettings.get(ARGUS_WEB_TAB);
        if (!(tab instanceof Map)) return null;
        return mapper.convertValue(tab, AZB.ArgusWebTab.class);
    }

    /**
     * Wraps the text of chat-country-codes.value in a ChatCountryCode, passing constant first and
     * second constructor arguments. Whatever JSON type the value has, its toString form is used,
     * so a JSON array converted to a list would arrive as text like [US, CA].
     */
    @Nullable
    public static ChatCountryCode getKeyChatCountryCode() {

        Map<String, Object> appSettings = getAPPSettings();

        ChatCountryCode obj = null;
        if (appSettings == null)
            return null;

        if (appSettings.containsKey(KEY_CHAT_COUNTRY_CODES)) {

            // Cast to LinkedHashMap rather than HashMap, so this entry depends on the converter
            // producing exactly that subclass for JSON objects.
            LinkedHashMap<Object, Object> data = (LinkedHashMap<Object, Object>) appSettings.get(KEY_CHAT_COUNTRY_CODES);
            if (data.containsKey(KEY_VALUE)) {
                obj = new ChatCountryCode("", 0, data.get(KEY_VALUE).toString());
            }


        }

        return obj;
    }

    /**
     * Reads show-chat-bubble.value as a flag, false by default; a value that is not a boolean
     * throws ClassCastException.
     */
    public static boolean getShowChatBubble() {

        Map<String, Object> appSettings = getAPPSettings();

        boolean show = false;
        if (appSettings == null)
            return show;

        if (appSettings.containsKey(KEY_SHOW_CHAT_BUBBLE)) {

            HashMap<String, Object> data = (HashMap<String, Object>) appSettings.get(KEY_SHOW_CHAT_BUBBLE);
            if (data.containsKey(KEY_VALUE)) {
                show = (boolean) data.get(KEY_VALUE);
            }


        }

        return show;
    }

    /**
     * Parses chat-bubble-url.value.button-url into a Uri. The same chat-bubble-url entry also
     * feeds getPlanId and getOfferPurchaseScreenUrl. Uri.parse does not validate its input, so
     * malformed text still yields a Uri.
     */
    public static Uri getCoachingPaymentPageDeeplink() {
        Map<String, Object> appSettings = getAPPSettings();

        Uri paymentPageDeeplink = null;

        if (appSettings == null)
            return paymentPageDeeplink;

        if (appSettings.containsKey(KEY_CHAT_BUBBLE_URL)) {
            HashMap<String, Object> premium = (HashMap<String, Object>) appSettings.get(KEY_CHAT_BUBBLE_URL);
            if (premium.containsKey(KEY_VALUE)) {
                HashMap<String, Object> data = (HashMap<String, Object>) premium.get(KEY_VALUE);
                if (data.containsKey(KEY_CHAT_BUTTON_URL)) {
                    paymentPageDeeplink = Uri.parse(data.get(KEY_CHAT_BUTTON_URL).toString());
                }
            }
        }

        return paymentPageDeeplink;
    }

    /**
     * Parses chat-bubble-url.value.background-url into a Uri. Unlike the method above, it casts to
     * String, so a non-string value throws ClassCastException instead of being converted with
     * toString.
     */
    public static Uri getOfferPurchaseScreenUrl() {
        Map<String, Object> appSettings = getAPPSettings();

        Uri url = null;

        if (appSettings == null)
            return url;

        if (appSettings.containsKey(KEY_CHAT_BUBBLE_URL)) {
            HashMap<String, Object> data = (HashMap<String, Object>) appSettings.get(KEY_CHAT_BUBBLE_URL);
            if (data.containsKey(KEY_VALUE)) {
                HashMap<String, Object> valueData = (HashMap<String, Object>) data.get(KEY_VALUE);
                if (valueData.containsKey(KEY_BACKGROUND_URL)) {
                    url = Uri.parse((String) valueData.get(KEY_BACKGROUND_URL));
                }
            }
        }

        return url;
    }

    /**
     * Returns the diabetes plan data from settings
     *
     * @return DiabetesPlanData object once done
     */
    public static DiabetesPlanData getDiabetesPlanData() {


        Map<String, Object> appSettings = getAPPSettings();

        DiabetesPlanData obj = null;

        if (appSettings == null)
            return null;

        if (appSettings.containsKey(KEY_EDU_PLANS_PREMIUM)) {

            HashMap<String, Object> premium = (HashMap<String, Object>) appSettings.get(KEY_EDU_PLANS_PREMIUM);
            if (premium.containsKey(KEY_VALUE)) {
                HashMap<String, Object> data = (HashMap<String, Object>) premium.get(KEY_VALUE);

                // The value map is turned into org.json text so Gson can bind it to
                // DiabetesPlanData by field name.
                String iMealInfo = new JSONObject(data).toString();
                Gson gson = new Gson();
                obj = gson.fromJson(iMealInfo, DiabetesPlanData.class);
            }

        }

        return obj;
    }

    /**
     * Binds provider-code-enabled.value to ProviderCodeData the same way getDiabetesPlanData binds
     * its entry: map to JSON text via org.json, then Gson. Null when settings, the entry or its
     * value is missing.
     */
    public static ProviderCodeData getGBProviderCode() {
        Map<String, Object> appSettings = getAPPSettings();

        ProviderCodeData providerCodeData = null;

        if (appSettings == null)
            return null;

        if (appSettings.containsKey(KEY_PROVIDER_CODE_ENABLED)) {
            HashMap<String, Object> providerCodeAppConfig = (HashMap<String, Object>) appSettings.get(KEY_PROVIDER_CODE_ENABLED);
            if (providerCodeAppConfig.containsKey(KEY_VALUE)) {
                HashMap<String, Object> valueData = (HashMap<String, Object>) providerCodeAppConfig.get(KEY_VALUE);

                String providerCodeSettingsJson = new JSONObject(valueData).toString();
                Gson gson = new Gson();
                providerCodeData = gson.fromJson(providerCodeSettingsJson, ProviderCodeData.class);
            }
        }

        return providerCodeData;
    }

    /**
     * Describes meal_plans.value.plan_database by its url, its version and the type
     * "plan_database"; null when any level is missing. The version must be a JSON integer that
     * converts to Integer: a fractional or out-of-int-range number becomes another Number type and
     * fails the cast. A missing version leaves null.
     */
    public static AZBRecipeDatabaseDescription getMealPlanDatabaseDescription() {
        Map<String, Object> appSettings = getAPPSettings();
        if (appSettings == null)
            return null;

        AZBRecipeDatabaseDescription mealPlanDatabaseDescription = null;
        if (appSettings.containsKey(KEY_MEAL_PLANS)) {

            HashMap<String, Object> notificationSettings = (HashMap<String, Object>) appSettings.get(KEY_MEAL_PLANS);
            if (notificationSettings.containsKey(KEY_VALUE)) {

                HashMap<String, Object> data = (HashMap<String, Object>) notificationSettings.get(KEY_VALUE);

                if (data.containsKey(KEY_MEAL_PLAN_PLAN_DATABASE)) {

                    HashMap<String, Object> database = (HashMap<String, Object>) data.get(KEY_MEAL_PLAN_PLAN_DATABASE);

                    mealPlanDatabaseDescription = new AZBRecipeDatabaseDescription();
                    mealPlanDatabaseDescription.url = (String) database.get(KEY_MEAL_PLAN_URL);
                    mealPlanDatabaseDescription.version = (Integer) database.get(KEY_MEAL_PLAN_version);
                    mealPlanDatabaseDescription.type = KEY_MEAL_PLAN_PLAN_DATABASE;

                }
            }
        }

        return mealPlanDatabaseDescription;
    }

    /**
     * Same as getMealPlanDatabaseDescription for the test subkey, with type set to "test".
     */
    public static AZBRecipeDatabaseDescription getMealPlanTestDatabaseDescription() {
        Map<String, Object> appSettings = getAPPSettings();
        if (appSettings == null)
            return null;

        AZBRecipeDatabaseDescription mealPlanDatabaseDescription = null;
        if (appSettings.containsKey(KEY_MEAL_PLANS)) {

            HashMap<String, Object> notificationSettings = (HashMap<String, Object>) appSettings.get(KEY_MEAL_PLANS);
            if (notificationSettings.containsKey(KEY_VALUE)) {

                HashMap<String, Object> data = (HashMap<String, Object>) notificationSettings.get(KEY_VALUE);

                if (data.containsKey(KEY_MEAL_PLAN_TEST_DATABASE)) {

                    HashMap<String, Object> database = (HashMap<String, Object>) data.get(KEY_MEAL_PLAN_TEST_DATABASE);

                    mealPlanDatabaseDescription = new AZBRecipeDatabaseDescription();
                    mealPlanDatabaseDescription.url = (String) database.get(KEY_MEAL_PLAN_URL);
                    mealPlanDatabaseDescription.version = (Integer) database.get(KEY_MEAL_PLAN_version);
                    mealPlanDatabaseDescription.type = KEY_MEAL_PLAN_TEST_DATABASE;

                }
            }
        }

        return mealPlanDatabaseDescription;
    }

    /**
     * Same as getMealPlanDatabaseDescription for the recipe_database subkey, with type set to
     * "recipe_database".
     */
    public static AZBRecipeDatabaseDescription getMealPlanRecipeDatabaseDescription() {
        Map<String, Object> appSettings = getAPPSettings();
        if (appSettings == null)
            return null;

        AZBRecipeDatabaseDescription mealPlanDatabaseDescription = null;
        if (appSettings.containsKey(KEY_MEAL_PLANS)) {

            HashMap<String, Object> notificationSettings = (HashMap<String, Object>) appSettings.get(KEY_MEAL_PLANS);
            if (notificationSettings.containsKey(KEY_VALUE)) {

                HashMap<String, Object> data = (HashMap<String, Object>) notificationSettings.get(KEY_VALUE);

                if (data.containsKey(KEY_MEAL_PLAN_RECIPE_DATABASE)) {

                    HashMap<String, Object> database = (HashMap<String, Object>) data.get(KEY_MEAL_PLAN_RECIPE_DATABASE);

                    mealPlanDatabaseDescription = new AZBRecipeDatabaseDescription();
                    mealPlanDatabaseDescription.url = (String) database.get(KEY_MEAL_PLAN_URL);
                    mealPlanDatabaseDescription.version = (Integer) database.get(KEY_MEAL_PLAN_version);
                    mealPlanDatabaseDescription.type = KEY_MEAL_PLAN_RECIPE_DATABASE;

                }
            }
        }

        return mealPlanDatabaseDescription;
    }

    /**
     * Reads last-chance-countdownscreen and returns {"variant": …, "countdown-last-chance": …},
     * preferring the value's locale entry as getLastChanceData does. A present variant is copied
     * and reported to both loggers before the method knows whether it will return a result.
     */
    public static HashMap<String, Object> getLastChanceCounterData() {

        Map<String, Object> appSettings = getAPPSettings();

        if (appSettings == null)
            return null;

        HashMap<String, Object> remoteParameters = new HashMap<>();

        if (appSettings.containsKey(KEY_LASTCHANCE_COUNTER)) {

            HashMap<String, Object> premium = (HashMap<String, Object>) appSettings.get(KEY_LASTCHANCE_COUNTER);
            if (premium.containsKey(KEY_VARIANT)) {
                remoteParameters.put("variant", premium.get("variant"));
                Bundle logBundle = new Bundle();
                AppEventsLogger logger = AppEventsLogger.newLogger(AppContextProvider.getContext());
                logBundle.putString("variant", premium.get("variant").toString());
                logger.logEvent(AAZB_VARIANT + " - " + KEY_LASTCHANCE_COUNTER, logBundle);
                logCleverTapEvent("AZB " + KEY_LASTCHANCE_COUNTER, premium.get("variant").toString());
            }
            if (premium.containsKey(KEY_VALUE)) {

                HashMap<String, Object> data = (HashMap<String, Object>) premium.get(KEY_VALUE);
                if (getLocalizedObjectForObject(data) != null) {
                    HashMap<String, Object> localielizedData = getLocalizedObjectForObject(data);
                    if (localielizedData != null && localielizedData.containsKey(KEY_COUNTDOWN_LAST_CHANCE)) {
                        remoteParameters.put(KEY_COUNTDOWN_LAST_CHANCE, localielizedData.get(KEY_COUNTDOWN_LAST_CHANCE));
                        return remoteParameters;
                    }
                } else {
                    if (data.containsKey(KEY_COUNTDOWN_LAST_CHANCE)) {
                        remoteParameters.put(KEY_COUNTDOWN_LAST_CHANCE, data.get(KEY_COUNTDOWN_LAST_CHANCE));
                        return remoteParameters;
                    }
                }

            }

        }

        return null;
    }


    /**
     * Identical to getLastChanceCounterData except that it reads the last-chance entry and reports
     * under that name; the member it extracts is still countdown-last-chance.
     */
    public static HashMap<String, Object> getLastChanceCounterDownData() {

        Map<String, Object> appSettings = getAPPSettings();

        if (appSettings == null)
            return null;

        HashMap<String, Object> remoteParameters = new HashMap<>();

        if (appSettings.containsKey(KEY_LASTCHANCE)) {

            HashMap<String, Object> premium = (HashMap<String, Object>) appSettings.get(KEY_LASTCHANCE);
            if (premium.containsKey(KEY_VARIANT)) {
                remoteParameters.put("variant", premium.get("variant"));
                Bundle logBundle = new Bundle();
                AppEventsLogger logger = AppEventsLogger.newLogger(AppContextProvider.getContext());
                logBundle.putString("variant", premium.get("variant").toString());
                logger.logEvent(AAZB_VARIANT + " - " + KEY_LASTCHANCE, logBundle);
                logCleverTapEvent("AZB " + KEY_LASTCHANCE, premium.get("variant").toString());
            }
            if (premium.containsKey(KEY_VALUE)) {

                HashMap<String, Object> data = (HashMap<String, Object>) premium.get(KEY_VALUE);
                if (getLocalizedObjectForObject(data) != null) {
                    HashMap<String, Object> localielizedData = getLocalizedObjectForObject(data);
                    if (localielizedData != null && localielizedData.containsKey(KEY_COUNTDOWN_LAST_CHANCE)) {
                        remoteParameters.put(KEY_COUNTDOWN_LAST_CHANCE, localielizedData.get(KEY_COUNTDOWN_LAST_CHANCE));
                        return remoteParameters;
                    }
                } else {
                    if (data.containsKey(KEY_COUNTDOWN_LAST_CHANCE)) {
                        remoteParameters.put(KEY_COUNTDOWN_LAST_CHANCE, data.get(KEY_COUNTDOWN_LAST_CHANCE));
                        return remoteParameters;
                    }
                }

            }

        }

        return null;
    }

    /**
     * Reads any entry's value as a flag. A Boolean is returned as it is, and an Integer counts as
     * true only when above zero (0 gives false, 3 gives true). Any other type, a missing value,
     * unloaded settings or an entry that is not an object gives defaultValue.
     */
    public static boolean getValue(String param, boolean defaultValue) {
        // Boxing with Boolean.valueOf makes this call resolve to the private Object overload;
        // passing the primitive would select this same method and recurse.
        Object o = getValue(param, Boolean.valueOf(defaultValue));
        if (o != null && o instanceof Boolean) {
            return (boolean) o;
        } else if (o != null && o instanceof Integer) {
            return ((Integer) o) > 0;
        } else
            return defaultValue;
    }

    /**
     * Returns entry["value"], or defaultValue when settings are missing or the entry is absent or
     * not an object. A present entry without a value member returns null rather than the default;
     * the boolean overload maps that null back to its default.
     */
    private static Object getValue(String object, Object defaultValue) {
        Map<String, Object> appSettings = getAPPSettings();
        if (appSettings == null)
            return defaultValue;

        if (appSettings.containsKey(object) && appSettings.get(object) instanceof Map)
            return ((Map<String, Object>) appSettings.get(object)).get(KEY_VALUE);

        return defaultValue;

    }

    /**
     * Returns premium-unlock.value directly, or null when settings, the entry or its value is
     * missing.
     */
    public static HashMap<String, Object> getPremiumUnlock() {
        Map<String, Object> appSettings = getAPPSettings();

        if (appSettings == null)
            return null;

        if (appSettings.containsKey(KEY_PREMIUM_UNLOCK)) {
            HashMap<String, Object> data = (HashMap<String, Object>) appSettings.get(KEY_PREMIUM_UNLOCK);
            if (data.containsKey(KEY_VALUE)) {
                return (HashMap<String, Object>) data.get(KEY_VALUE);
            }
        }

        return null;
    }

    /**
     * Returns the value of the entry named by KEY, using the same two-level lookup as
     * getPremiumUnlock.
     */
    public static HashMap<String, Object> getMonitorBannerSet() {

        Map<String, Object> appSettings = getAPPSettings();
        if (appSettings == null)
            return null;

        final String KEY = "";

        if (appSettings.containsKey(KEY)) {
            HashMap<String, Object> data = (HashMap<String, Object>) appSettings.get(KEY);
            if (data.containsKey(KEY_VALUE)) {
                return (HashMap<String, Object>) data.get(KEY_VALUE);
            }
        }

        return null;
    }

    /**
     * Returns insight_report_freereports_config.value directly, or null.
     */
    public static HashMap<String, Object> getFreeInsightReport() {

        Map<String, Object> appSettings = getAPPSettings();
        if (appSettings == null)
            return null;

        final String KEY = KEY_INSIGHT_REPORT_FREEREPORTS_CONFIG;

        if (appSettings.containsKey(KEY)) {
            HashMap<String, Object> data = (HashMap<String, Object>) appSettings.get(KEY);
            if (data.containsKey(KEY_VALUE)) {
                return (HashMap<String, Object>) data.get(KEY_VALUE);
            }
        }

        return null;
    }


    /**
     * Returns {"variant": …, "daily_insights_premium_conversion": value}; the variant is copied
     * but not reported. A variant without a value gives null, and the partly built map is
     * discarded.
     */
    public static HashMap<String, Object> getDailyInsights() {

        Map<String, Object> appSettings = getAPPSettings();
        if (appSettings == null)
            return null;

        final String KEY = KEY_DAILY_INSIGHTS_PREMIUM_CONVERSION;

        HashMap<String, Object> remoteParameters = new HashMap<>();

        if (appSettings.containsKey(KEY)) {
            HashMap<String, Object> data = (HashMap<String, Object>) appSettings.get(KEY);
            if (data.containsKey(KEY_VARIANT)) {
                remoteParameters.put("variant", data.get("variant"));
            }
            if (data.containsKey(KEY_VALUE)) {
                remoteParameters.put(KEY_DAILY_INSIGHTS_PREMIUM_CONVERSION, data.get(KEY_VALUE));
                return remoteParameters;
            }
        }

        return null;
    }

    /**
     * Like getDailyInsights, for daily_insights_cta, but without copying the variant.
     */
    public static HashMap<String, Object> getDailyInsightsCTA() {

        Map<String, Object> appSettings = getAPPSettings();
        if (appSettings == null)
            return null;

        final String KEY = KEY_DAILY_INSIGHTS_CTA;

        HashMap<String, Object> remoteParameters = new HashMap<>();

        if (appSettings.containsKey(KEY)) {
            HashMap<String, Object> data = (HashMap<String, Object>) appSettings.get(KEY);
            if (data.containsKey(KEY_VALUE)) {
                remoteParameters.put(KEY_DAILY_INSIGHTS_CTA, data.get(KEY_VALUE));
                return remoteParameters;
            }
        }

        return null;
    }

    /**
     * Returns onboarding-conversation.value, or null when settings or the entry is missing. A
     * present entry without a value also gives null, since get is used without containsKey. The
     * store items, wellness conversation, two daily reward getters and getOnboardings below follow
     * this shape.
     */
    public static HashMap<String, Object> getOnboardingConversation() {


        Map<String, Object> appSettings = getAPPSettings();
        HashMap<String, Object> row = null;


        if (appSettings == null)
            return null;

        if (appSettings.containsKey(KEY_LC_ONBOARDING_CONVERSATION)) {
            HashMap<String, Object> data = (HashMap<String, Object>) appSettings.get(KEY_LC_ONBOARDING_CONVERSATION);
            row = (HashMap<String, Object>) data.get("value");
        }

        return row;
    }

    /**
     * Returns lifecoin_store_items.value, or null.
     */
    public static HashMap<String, Object> getLifeCoinStoreItems() {

        Map<String, Object> appSettings = getAPPSettings();
        HashMap<String, Object> row = null;


        if (appSettings == null)
            return null;

        if (appSettings.containsKey(KEY_LC_STORE_ITEMS)) {
            HashMap<String, Object> data = (HashMap<String, Object>) appSettings.get(KEY_LC_STORE_ITEMS);
            row = (HashMap<String, Object>) data.get("value");
        }

        return row;
    }

    /**
     * Returns corporate-wellness-conversation.value, or null.
     */
    public static HashMap<String, Object> getWellnessConversation() {


        Map<String, Object> appSettings = getAPPSettings();
        HashMap<String, Object> row = null;


        if (appSettings == null)
            return null;

        if (appSettings.containsKey(KEY_LC_WELLNESS_CONVERSATION)) {
            HashMap<String, Object> data = (HashMap<String, Object>) appSettings.get(KEY_LC_WELLNESS_CONVERSATION);
            row = (HashMap<String, Object>) data.get("value");
        }

        return row;
    }

    /**
     * Returns {"variant": …, "smart_scale_weight_detail_banner_set": value}. The value must be a
     * JSON object, because it is cast to HashMap before being stored.
     */
    public static HashMap<String, Object> getSmartScaleBannerSet() {
        Map<String, Object> appSettings = getAPPSettings();
        if (appSettings == null)
            return null;

        final String KEY = KEY_SMART_SCALE_WEIGHT_DETAIL_BANNER_SET;

        HashMap<String, Object> remoteParameters = new HashMap<>();

        if (appSettings.containsKey(KEY)) {
            HashMap<String, Object> data = (HashMap<String, Object>) appSettings.get(KEY);
            if (data.containsKey(KEY_VARIANT)) {
                remoteParameters.put("variant", data.get("variant"));
            }
            if (data.containsKey(KEY_VALUE)) {
                remoteParameters.put(KEY_SMART_SCALE_WEIGHT_DETAIL_BANNER_SET, (HashMap<String, Object>) data.get(KEY_VALUE));
                return remoteParameters;
            }
        }
        return null;
    }

    /**
     * Same wrapping as getSmartScaleBannerSet for insight_banner_set.
     */
    public static HashMap<String, Object> getGBInsightBannerSet() {
        Map<String, Object> appSettings = getAPPSettings();
        if (appSettings == null)
            return null;

        final String KEY = KEY_INSIGHT_BANNER_SET;

        HashMap<String, Object> remoteParameters = new HashMap<>();

        if (appSettings.containsKey(KEY)) {
            HashMap<String, Object> data = (HashMap<String, Object>) appSettings.get(KEY);
            if (data.containsKey(KEY_VARIANT)) {
                remoteParameters.put("variant", data.get("variant"));
            }
            if (data.containsKey(KEY_VALUE)) {
                remoteParameters.put(KEY_INSIGHT_BANNER_SET, (HashMap<String, Object>) data.get(KEY_VALUE));
                return remoteParameters;
            }
        }
        return null;
    }

    /**
     * Same wrapping for the "FB - exercise_list_banner_set" entry, whose name contains spaces and
     * must match exactly.
     */
    public static HashMap<String, Object> getBannerSet() {
        Map<String, Object> appSettings = getAPPSettings();
        if (appSettings == null)
            return null;

        final String KEY = KEY_FB_EXERCISE_LIST_BANNER_SET;

        HashMap<String, Object> remoteParameters = new HashMap<>();

        if (appSettings.containsKey(KEY)) {
            HashMap<String, Object> data = (HashMap<String, Object>) appSettings.get(KEY);
            if (data.containsKey(KEY_VARIANT)) {
                remoteParameters.put("variant", data.get("variant"));
            }
            if (data.containsKey(KEY_VALUE)) {
                remoteParameters.put(KEY_FB_EXERCISE_LIST_BANNER_SET, (HashMap<String, Object>) data.get(KEY_VALUE));
                return remoteParameters;
            }
        }
        return null;
    }

    // LifeCoin configs
    public static HashMap<String, Object> getDailyRewardConfig() {
        Map<String, Object> appSettings = getAPPSettings();
        HashMap<String, Object> row = null;

        if (appSettings == null)
            return null;

        if (appSettings.containsKey(KEY_LC_DAILY_REWARD_CONFIG)) {
            HashMap<String, Object> data = (HashMap<String, Object>) appSettings.get(KEY_LC_DAILY_REWARD_CONFIG);
            row = (HashMap<String, Object>) data.get("value");
        }

        return row;
    }

    /**
     * Returns daily-reward-type.value, which must be a JSON object because the result is typed as
     * a map.
     */
    public static HashMap<String, Object> getLifeCoinRewardADType() {
        Map<String, Object> appSettings = getAPPSettings();
        HashMap<String, Object> row = null;

        if (appSettings == null)
            return null;

        if (appSettings.containsKey(KEY_LC_DAILY_REWARD_TYPE)) {
            HashMap<String, Object> data = (HashMap<String, Object>) appSettings.get(KEY_LC_DAILY_REWARD_TYPE);
            row = (HashMap<String, Object>) data.get("value");
        }

        return row;
    }
    // END - LifeCoin configs

    public static HashMap<String, Object> getOnboardings() {
        Map<String, Object> appSettings = getAPPSettings();
        HashMap<String, Object> obj = null;


        if (appSettings == null)
            return null;

        if (appSettings.containsKey(KEY_ONBOARDING)) {
            HashMap<String, Object> data = (HashMap<String, Object>) appSettings.get(KEY_ONBOARDING);
            obj = (HashMap<String, Object>) data.get(KEY_VALUE);
        }

        return obj;
    }

    /**
     * Builds PremiumFeatureItem objects from plan-settings.value.settings.data, using the locale
     * entry of value when one matches. Returns null when plan-settings, its value, settings or
     * data is missing and an empty list when data is empty. The variant is logged after the
     * localized lookup.
     */
    public static ArrayList<PremiumFeatureItem> getWorkoutPlanPremiumFeatures() {

        Map<String, Object> appSettings = getAPPSettings();
        ArrayList<PremiumFeatureItem> premiumFeatureList = null;

        if (appSettings == null)
            return null;

        // get followed by a null check covers both a missing entry and a JSON null; a value of the
        // wrong type still fails the cast.
        HashMap<String, Object> planSettings = (HashMap<String, Object>) appSettings.get(KEY_PLAN_SETTINGS);
        if (planSettings == null || planSettings.get(KEY_VALUE) == null)
            return null;
        HashMap<String, Object> data = (HashMap<String, Object>) planSettings.get(KEY_VALUE);

        if (getLocalizedObjectForObject(data) != null)
            data = getLocalizedObjectForObject(data);

        // settings may be absent from the chosen map; when a locale entry matched, a missing
        // member is not filled in from the unlocalized value.
        HashMap<String, Object> settings = (HashMap<String, Object>) data.get(KEY_SETTINGS);

        if (planSettings.containsKey(KEY_VARIANT)) {
            logKeyPlanSettingsCleverTapEvent(planSettings);
        }

        if (settings != null && settings.containsKey(KEY_DATA)) {
            ArrayList<HashMap<String, Object>> premiumFeatureArray = (ArrayList<HashMap<String, Object>>) settings.get(KEY_DATA);
            premiumFeatureList = new ArrayList<>();
            // Creates one PremiumFeatureItem per element, in the order the settings list them.
            for (HashMap<String, Object> featureItem : premiumFeatureArray) {
                premiumFeatureList.add(new PremiumFeatureItem(featureItem));
            }
        }

        return premiumFeatureList;
    }

    /**
     * Reports the plan-settings variant to Facebook app events as "Aazbvariant - plan-settings"
     * and through logCleverTapEvent as "AZB plan-settings". The caller must make sure a variant is
     * present, since toString on a missing one throws.
     */
    private static void logKeyPlanSettingsCleverTapEvent(HashMap<String, Object> planSettings) {
        Bundle logBundle = new Bundle();
        AppEventsLogger logger = AppEventsLogger.newLogger(AppContextProvider.getContext());
        logBundle.putString(KEY_VARIANT, planSettings.get(KEY_VARIANT).toString());
        logger.logEvent(AAZB_VARIANT + " - " + KEY_PLAN_SETTINGS, logBundle);
        logCleverTapEvent("AZB " + KEY_PLAN_SETTINGS, planSettings.get(KEY_VARIANT).toString());
    }


    /**
     * Returns custom_workout_popup.value directly, or null when settings, the entry or its value
     * is missing.
     */
    public static HashMap<String, Object> getCustomWorkoutPopup() {
        Map<String, Object> appSettings = getAPPSettings();

        if (appSettings == null)
            return null;

        final String KEY = KEY_CUSTOM_WORKOUT_POPUP;

        HashMap<String, Object> remoteParameters = new HashMap<>();

        if (appSettings.containsKey(KEY)) {
            HashMap<String, Object> data = (HashMap<String, Object>) appSettings.get(KEY);
            if (data.containsKey(KEY_VARIANT)) {
                remoteParameters.put(KEY_VARIANT, data.get(KEY_VARIANT));
            }
            if (data.containsKey(KEY_VALUE)) {
                return (HashMap<String, Object>) data.get(KEY_VALUE);
            }
        }

        return null;
    }

    /**
     * Returns {"variant": …, "onboarding-age-gender-skip": value.keys}; it returns null as soon as
     * the entry, its value or keys is missing. The variant is copied, not reported.
     */
    public static HashMap<String, Object> getOnBoardingSkip() {
        Map<String, Object> appSettings = getAPPSettings();

        if (appSettings == null)
            return null;

        final String KEY = KEY_ONBOARDING_SKIP;

        HashMap<String, Object> remoteParameters = new HashMap<>();

        if (appSettings.containsKey(KEY)) {
            HashMap<String, Object> data = (HashMap<String, Object>) appSettings.get(KEY);
            if (data.containsKey(KEY_VARIANT))
                remoteParameters.put(KEY_VARIANT, data.get(KEY_VARIANT));

            if (data.containsKey(KEY_VALUE)) {
                HashMap<String, Object> remoteSettingsArray = (HashMap<String, Object>) data.get(KEY_VALUE);
                if (remoteSettingsArray.containsKey(KEY_KEYS))
                    remoteParameters.put(KEY, remoteSettingsArray.get(KEY_KEYS));
                else
                    return null;

            } else
                return null;
        } else
            return null;

        return remoteParameters;
    }

    /**
     * Returns onboarding-flow.value as a list of strings, reporting the variant to both loggers
     * whenever one is present. The value must be a JSON array; generic casts do not check
     * elements, so a non-string entry fails only when it is read as a String.
     */
    public static ArrayList<String> getOnBoardingFlow() {
        Map<String, Object> appSettings = getAPPSettings();

        if (appSettings == null)
            return null;

        final String KEY = KEY_ONBOARDING_FLOW;

        if (appSettings.containsKey(KEY)) {
            HashMap<String, Object> data = (HashMap<String, Object>) appSettings.get(KEY);

            if (data.containsKey(KEY_VARIANT)) {
                Bundle logBundle = new Bundle();
                AppEventsLogger logger = AppEventsLogger.newLogger(AppContextProvider.getContext());
                logBundle.putString("variant", data.get(KEY_VARIANT).toString());
                logger.logEvent(AAZB_VARIANT + " - " + KEY_ONBOARDING_FLOW, logBundle);
                logCleverTapEvent("AZB " + KEY_ONBOARDING_FLOW, data.get(KEY_VARIANT).toString());
            }

            if (data.containsKey(KEY_VALUE)) {
                return (ArrayList<String>) data.get(KEY_VALUE);
            }
        }
        return null;
    }

    /**
     * Returns {"variant": …, "premium-banners": value}; the value must be a JSON object.
     */
    public static HashMap<String, Object> getCameraPremiumBanner() {

        Map<String, Object> appSettings = getAPPSettings();

        if (appSettings == null)
            return null;

        final String KEY = KEY_PREMIUM_BANNERS;

        HashMap<String, Object> remoteParameters = new HashMap<>();

        if (appSettings.containsKey(KEY)) {
            HashMap<String, Object> data = (HashMap<String, Object>) appSettings.get(KEY);
            if (data.containsKey(KEY_VARIANT)) {
                remoteParameters.put(KEY_VARIANT, data.get(KEY_VARIANT));
            }
            if (data.containsKey(KEY_VALUE)) {
                remoteParameters.put(KEY, (HashMap<String, Object>) data.get(KEY_VALUE));
                return remoteParameters;
            }
        }
        return null;
    }

    /**
     * Wrapper lookup for a setting name chosen by the caller. For key "x" it returns {"variant":
     * …, "x": x.value}, or null when settings, x or its value is missing.
     */
    public static HashMap<String, Object> getCaloriePremiumDetails(String key) {

        Map<String, Object> appSettings = getAPPSettings();

        if (appSettings == null)
            return null;


        final String KEY = key;

        HashMap<String, Object> remoteParameters = new HashMap<>();

        if (appSettings.containsKey(KEY)) {
            HashMap<String, Object> data = (HashMap<String, Object>) appSettings.get(KEY);
            if (data.containsKey(KEY_VARIANT)) {
                remoteParameters.put(KEY_VARIANT, data.get(KEY_VARIANT));
            }
            if (data.containsKey(KEY_VALUE)) {
                remoteParameters.put(KEY, data.get(KEY_VALUE));
                return remoteParameters;
            }
        }
        return null;
    }

    /**
     * Same wrapping as getCaloriePremiumDetails, fixed to calories-detail-share-banner.
     */
    public static HashMap<String, Object> getCalorieDetailShareBanner() {

        Map<String, Object> appSettings = getAPPSettings();

        if (appSettings == null)
            return null;


        final String KEY = KEY_CALORIE_DETAIL_BANNER;

        HashMap<String, Object> remoteParameters = new HashMap<>();

        if (appSettings.containsKey(KEY)) {
            HashMap<String, Object> data = (HashMap<String, Object>) appSettings.get(KEY);
            if (data.containsKey(KEY_VARIANT)) {
                remoteParameters.put(KEY_VARIANT, data.get(KEY_VARIANT));
            }
            if (data.containsKey(KEY_VALUE)) {
                remoteParameters.put(KEY, data.get(KEY_VALUE));
                return remoteParameters;
            }
        }

        return null;
    }

    /**
     * Reads two_step_rater_v1, not two_step_rater, and wraps its value under that v1 name together
     * with the variant.
     */
    public static HashMap<String, Object> getTwoStepRater() {

        Map<String, Object> appSettings = getAPPSettings();

        if (appSettings == null)
            return null;


        final String KEY = KEY_TWO_STEP_RATER_V1;

        HashMap<String, Object> remoteParameters = new HashMap<>();

        if (appSettings.containsKey(KEY)) {
            HashMap<String, Object> data = (HashMap<String, Object>) appSettings.get(KEY);
            if (data.containsKey(KEY_VARIANT)) {
                remoteParameters.put(KEY_VARIANT, data.get(KEY_VARIANT));
            }
            if (data.containsKey(KEY_VALUE)) {
                remoteParameters.put(KEY, data.get(KEY_VALUE));
                return remoteParameters;
            }
        }

        return null;
    }

    public final static String KEY_HEALTHLINE_ARTICLES = "healthline_articles";

    /**
     * Wraps the articles entry's value with its variant; the variant is reported only while
     * SessionController has no default session, as in Get4thTab.
     */
    public static HashMap<String, Object> getHealthlineArticles() {

        Map<String, Object> appSettings = getAPPSettings();

        if (appSettings == null)
            return null;


        final String KEY = KEY_HEALTHLINE_ARTICLES;

        HashMap<String, Object> remoteParameters = new HashMap<>();

        if (appSettings.containsKey(KEY)) {
            HashMap<String, Object> data = (HashMap<String, Object>) appSettings.get(KEY);
            if (data.containsKey(KEY_VARIANT)) {
                remoteParameters.put(KEY_VARIANT, data.get(KEY_VARIANT));
                if ((SessionController.getDefaultSession() == null)) {
                    Bundle logBundle = new Bundle();
                    AppEventsLogger logger = AppEventsLogger.newLogger(AppContextProvider.getContext());
                    logBundle.putString("variant", data.get(KEY_VARIANT).toString());
                    logger.logEvent(AAZB_VARIANT + " - " + KEY_HEALTHLINE_ARTICLES, logBundle);
                    logCleverTapEvent("AZB " + KEY_HEALTHLINE_ARTICLES, data.get(KEY_VARIANT).toString());
                }
            }
            if (data.containsKey(KEY_VALUE)) {
                remoteParameters.put(KEY, data.get(KEY_VALUE));
                return remoteParameters;
            }
        }

        return null;
    }

    /**
     * Emits true once a download and store complete. It emits false at once when SyncHelper says
     * no sync is due or a download is already running. Download and store failures reach the
     * subscriber as an error, not as false. When a sync is due, settingsDownloading is raised as
     * soon as this method is called.
     */
    @CheckReturnValue
    public static Single<Boolean> syncAppSettingsIfNeeded(String password) {
        if (SyncHelper.newInstance(AppContextProvider.getContext()).shouldSyncAppSettings() && !settingsDownloading) {
            return downloadAppSettings(password).toSingleDefault(true);
        } else {
            return Single.just(false);
        }
    }

    /**
     * Fetches the JSON with token, stores it through storeSettingsAsync and then posts the
     * settings-downloaded event. settingsDownloading is raised when this method is called, before
     * any subscription. The error handler or storeSettingsAsync clears it. No scheduler is applied
     * here, so threading is up to the caller.
     */
    @CheckReturnValue
    public static Completable downloadAppSettings(String token) {
        final SyncHelper syncHelper = SyncHelper.newInstance(AppContextProvider.getContext());
        settingsDownloading = true;

        // doOnError sits before flatMap, so it sees errors from the fetch only; an error thrown
        // inside storeSettingsAsync passes it by.
        return service.getAppSettingsJson(token)
                .doOnError(e -> {
                    Log.wtf(LOG_TAG, "Error loading settings", e);
                    settingsDownloading = false;
                })
                .flatMap(json -> storeSettingsAsync(json, syncHelper))
                .doOnSuccess(result -> {
                    // storeSettingsAsync either returns true or fails, so the event is posted
                    // after every successful store.
                    if(result) {
                        TellalioEventBus.settingsDownloaded(AppContextProvider.getContext());
                    }
                })
                .toCompletable();
    }

    private static Single<Boolean> storeSettingsAsync(String json, SyncHelper syncHelper) {
        // Deferred work that runs on subscription. It persists the raw JSON, marks the settings
        // synced, clears the downloading flag and then replaces the cache with a fresh parse. The
        // flag is cleared before that parse, so a parse failure still leaves the way open for
        // another download.
        return  Single.fromCallable(() -> {
            // Store json on SharedPreferences
            SharedPreferences.Editor prefsEditor = getPrefs().edit();

            ObjectMapper mapper = ObjectMapperProvider.getSharedJsonInstance();


            // Logs the whole downloaded document at info level.
            Log.i("storeSettingsAsync + json response " + LOG_TAG, json);

            prefsEditor.putString(KEY_APP_SETTINGS_JSON, json);
            // apply updates the in-memory preferences at once and writes them to disk in the
            // background, so a getAPPSettings cache miss already sees the new text.
            prefsEditor.apply();
            // Runs against the current cache, which still holds the previous document when one was
            // loaded, since cachedSettings is replaced only below. Its result is discarded.
            GetADUnits();

            syncHelper.setAppSettingsSynced();
            settingsDownloading = false;

            // A fresh parse replaces the cache wholesale; maps and lists handed out earlier keep
            // the old data.
            cachedSettings = mapper.convertValue(mapper.readTree(json), Map.class);
            return true;
        });
    }

    /**
     * Private-mode preferences file app_settings; this class uses it only for app_settings_json.
     */
    private static SharedPreferences getPrefs() {
        return AppContextProvider.getContext().getSharedPreferences(SHARED_PREFERENCES_APP_SETTINGS, Context.MODE_PRIVATE);
    }

    /**
     * Returns configuration["header"] as a map, or null when absent; configuration must be
     * non-null, because containsKey is called on it directly.
     */
    public static HashMap<String, Object> getConfigurationHeader(HashMap<String, Object> configuration) {

        if (configuration.containsKey(KEY_HEADER))
            return (HashMap<String, Object>) configuration.get(KEY_HEADER);
        return null;
    }

    /**
     * Returns configuration["details"] as a list of maps, or null when absent; configuration must
     * be non-null.
     */
    public static List<HashMap<String, Object>> getConfigurationDetails(HashMap<String, Object> configuration) {

        if (configuration.containsKey(kEY_DETAILS))
            return (List<HashMap<String, Object>>) configuration.get(kEY_DETAILS);
        return null;
    }

    /**
     * Jackson binds title, openUrl and icon by name from the value object of the web tab entry.
     */
    public static class TabData {

        public String title;
        public String openUrl;
        public String icon;
    }

    /**
     * Shape of the web tab entry as a whole: its variant and its tab value.
     */
    public static class ArgusWebTab {
        public String variant;
        public AZB.TabData value;
    }
        /**
         * True when loaded settings contain the menu-cell-50 entry; false when none are loaded or
         * the entry is absent.
         */
        public static boolean hasMenuData() {
        return getAPPSettings() == null ? false : getAPPSettings().containsKey(ARGUS_WEB_TAB);
    }

    /**
     * Returns {"variant": …, "Premium-Last-Chance-Override": value.display}, or null when the
     * entry, its value or display is missing. The value must be a JSON object.
     */
    public static HashMap<String, Object> getPremiumLastChanceOverride() {
        Map<String, Object> appSettings = getAPPSettings();
        if (appSettings == null)
            return null;

        final String KEY = KEY_LASTCHANCE_PREMIUM_OVERRIDE;

        HashMap<String, Object> remoteParameters = new HashMap<>();

        if (appSettings.containsKey(KEY)) {
            HashMap<String, Object> data = (HashMap<String, Object>) appSettings.get(KEY);
            if (data.containsKey(KEY_VARIANT)) {
                remoteParameters.put(KEY_VARIANT, data.get(KEY_VARIANT));
            }
            if (data.containsKey(KEY_VALUE)) {
                if (((HashMap<String, Object>) data.get(KEY_VALUE)).containsKey(KEY_DISPLAY)) {
                    remoteParameters.put(KEY_LASTCHANCE_PREMIUM_OVERRIDE, ((HashMap<String, Object>) data.get(KEY_VALUE)).get(KEY_DISPLAY));
                    return remoteParameters;
                }
            }
        }

        return null;
    }

    /**
     * Returns premium_program_features.value directly, or null when settings, the entry or its
     * value is missing.
     */
    public static HashMap<String, Object> getPremiumProgramFeatures() {
        Map<String, Object> appSettings = getAPPSettings();
        if (appSettings == null)
            return null;

        final String KEY = KEY_PREMIUM_PROGRAM_FEATURES;

        if (appSettings.containsKey(KEY)) {
            HashMap<String, Object> data = (HashMap<String, Object>) appSettings.get(KEY);
            if (data.containsKey(KEY_VALUE)) {
                return (HashMap<String, Object>) data.get(KEY_VALUE);
            }
        }

        return null;
    }
}
