/*
 * Feeds a ViewPager with in-house ad pages built from maps of string keys such as title, colors,
 * button text and URLs. At construction the page order is loaded from preferences under the app
 * name, or rebuilt (shuffled when randomize is set) and saved when forced or when its size no
 * longer matches the ad list. instantiateItem maps each page position through that order to an ad
 * unit, inflates and fills its view, and wires clicks that log analytics and ask the listener to
 * purchase a product. Click subscriptions are kept per page position and disposed in destroyItem
 * and onDestroy.
 */
package com.tellalio.android.argus.main_menu.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.ads.AdsListener;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.preferences.IHRPreferences;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.Globals;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.TextUtils;
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader;
import com.tellalio.android.argus.utils.picasso.RoundedCournersAndStrokeTransformation;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.jakewharton.rxbinding2.view.RxView;
import com.squareup.picasso.Picasso;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AdsAdapter extends PagerAdapter {
    private static final String LOG_TAG = AdsAdapter.class.getSimpleName();
    private static final String PREMIUM_SELECT = "AA_Application Premium Select";
    private static final String SELECTION_SCREEN = "Selection Screen";
    private static final String DEFAULT_APP_NAME = "default";
    private static final String KEY_PRODUCT_ID = "productIdentifier";
    /**
     * Debounce window for page clicks: a burst of taps closer together than 500 ms produces a
     * single action, fired 500 ms after the last tap.
     */
    private static final int DELAY_FOR_ITEM_VIEW_CLICK_MS = 500;

    private Context mContext;
    /**
     * Same list object the caller passed in, not a copy, so onDestroy clearing it also empties the
     * caller's list.
     */
    private final ArrayList<HashMap<String, Object>> adUnits;
    /**
     * Never null: a null listener is replaced by AdsListener.NULL here and again in onDestroy, so
     * callbacks need no null checks.
     */
    private AdsListener listener;
    private final boolean randomize;
    private final IHRPreferences prefs;
    /**
     * Shared by every page and overwritten on each click that carries an "analytics" map.
     */
    private HashMap<String, Object> bannerAnalyticsData;
    /**
     * Also shared by every page, so a click on an ad without analytics passes on the screen name
     * left by an earlier click.
     */
    private String selectionScreen = "";
    /**
     * Maps page position to an index into adUnits; for example [2, 0, 1] shows adUnits.get(2) on
     * page 0.
     */
    private List<Integer> adsIndexes = new ArrayList<>();

    /**
     * Keyed by page position, not by ad unit index, which is the key destroyItem receives back.
     */
    private final HashMap<Integer, Disposable> disposablesPerItemIndex = new HashMap<>();

    public AdsAdapter(Context context, ArrayList<HashMap<String, Object>> adUnits, IHRPreferences prefs, AdsListener listener, boolean randomize, String appName, boolean force) {
        this.mContext = context;
        this.adUnits = adUnits;
        this.listener = listener == null ? AdsListener.NULL : listener;
        this.randomize = randomize;
        // An empty or null app name falls back to "default", so the order is still stored under a
        // fixed preferences key.
        if (TextUtils.isEmpty(appName)) {
            appName = DEFAULT_APP_NAME;
        }
        this.prefs = prefs;
        // Must run after prefs is assigned, because both loading and saving the order read it.
        initializeAdsIndexesLogic(appName, force);
    }

    private void initializeAdsIndexesLogic(String appName, boolean force) {
        adsIndexes = loadAsIndexes(appName);
        // A size mismatch means the ad list changed since the order was saved; for example 3 ad
        // units with 2 stored indexes gives a fresh order such as [0, 1, 2], which is saved at
        // once.
        if (force || adUnits.size() != adsIndexes.size()) {
            adsIndexes = regenerateAdIndexes();
            saveIndexes(adsIndexes, appName);
        }
    }

    /**
     * A string set keeps no order, so each index is stored with its page as "page:index", for
     * example "0:2", "1:0", "2:1" for the order [2, 0, 1].
     */
    private void saveIndexes(List<Integer> adUnitIds, String appName) {
        List<String> newAppIndexes = Observable.range(0, adUnitIds.size())
                .map(page -> page + ":" + adUnitIds.get(page))
                .toList()
                .blockingGet();
        prefs.setAppIndexes(appName, new HashSet<>(newAppIndexes));
    }

    /**
     * Builds the identity order 0..n-1 (for 3 ads, [0, 1, 2]) and shuffles it in place only when
     * randomize is set.
     */
    private List<Integer> regenerateAdIndexes() {
        List<Integer> indexes = Observable.range(0, adUnits.size())
                .toList()
                .blockingGet();
        if (randomize) {
            Collections.shuffle(indexes);
        }
        return indexes;
    }

    /**
     * The indexes come back in the order of their stored pages. An index stored without a page, as
     * the app stored them before, keeps the order the set gives. Every index must parse as an int,
     * or Integer.valueOf throws NumberFormatException. Nothing stored yields an empty list.
     */
    private List<Integer> loadAsIndexes(String appName) {
        return Observable.fromIterable(
                prefs.getAppIndexes(appName, Collections.<String>emptySet())
        )
                .sorted((first, second) -> Integer.compare(storedPage(first), storedPage(second)))
                .map(stored -> Integer.valueOf(stored.substring(stored.indexOf(':') + 1)))
                .toList()
                .blockingGet();
    }

    /**
     * Reads the page number before the first colon, so "2:1" sorts as page 2; an entry with no
     * colon sorts as page 0.
     */
    private static int storedPage(String stored) {
        return stored.contains(":") ? Integer.parseInt(stored.substring(0, stored.indexOf(':'))) : 0;
    }

    @Override
    public int getCount() {
        return adUnits.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int i) {
        // The position is translated through adsIndexes first, so the ViewPager's page order can
        // differ from the order of adUnits.
        int adUnitsIndex = adsIndexes.get(i);
        HashMap<String, Object> adUnit = adUnits.get(adUnitsIndex);

        String adKey = null;
        if (adUnit != null && adUnit.containsKey("id"))
            adKey = (String) adUnit.get("id");
        Object item = setupInHouseAdView(viewGroup, adUnit, adKey, i);
        if (item == null) {
            Log.e(LOG_TAG, "item returned is null!");
        }
        return item;
    }

    private Object setupInHouseAdView(final ViewGroup viewGroup,
                                      final HashMap<String, Object> adUnit,
                                      String adKey,
                                      final int string) {

        // Inflated without a parent because the view is added to the container explicitly further
        // down.
        @SuppressLint("InflateParams") View mLinearLayout = LayoutInflater.from(mContext).inflate(R.layout.view_ihr_azb_ad, null);

        io.reactivex.disposables.Disposable disposable = RxView.clicks(mLinearLayout)
                .debounce(DELAY_FOR_ITEM_VIEW_CLICK_MS, TimeUnit.MILLISECONDS)
                .subscribe((v) -> {
                    // An analytics event is logged only when the analytics map has a "Selection
                    // Screen" entry; it uses the map's "event" name when present and
                    // PREMIUM_SELECT otherwise.
                    if (adUnit.containsKey("analytics")) {
                        Bundle mParams = new Bundle();
                        bannerAnalyticsData = (HashMap<String, Object>) adUnit.get(
                                "analytics");
                        if (bannerAnalyticsData != null && bannerAnalyticsData.containsKey(
                                SELECTION_SCREEN)) {
                            mParams.putString("Selection Screen",
                                    bannerAnalyticsData.get(
                                            "Selection Screen").toString());
                            selectionScreen = bannerAnalyticsData.get("Selection Screen").toString();

                            if (bannerAnalyticsData.containsKey("event")) {
                                String eventName = bannerAnalyticsData.get("event")
                                        .toString();

                                listener.logEvent(eventName, mParams);
                            } else {
                                listener.logEvent(PREMIUM_SELECT, mParams);
                            }
                        }
                    }

                    // A page with a banner URL buys the product named in that URL; any other page
                    // buys the AZB product, sent as an empty string when none is set.
                    if (adUnit.containsKey("bannerURLString")) {
                        openButtonURL((String) adUnit.get("bannerURLString"),
                                selectionScreen);
                    } else {
                        String productId = AZB.getProductId() == null ? "" : AZB.getProductId();
                        listener.purchaseProduct(productId);
                    }

                });

        // Replaces any subscription already stored for this position without disposing it.
        disposablesPerItemIndex.put(string, disposable);

        TextView title = mLinearLayout.findViewById(R.id.ad_title);
        TextView text = mLinearLayout.findViewById(R.id.ad_text);
        TextView callToAction = mLinearLayout.findViewById(R.id.housead_calltoaction);
        ImageView backGroundImageView = mLinearLayout.findViewById(R.id.ad_imageView);
        TextView btnTxt = mLinearLayout.findViewById(R.id.btntext);
        RelativeLayout btnView = mLinearLayout.findViewById(R.id.btnView);

        // Colors are applied only when their text key is also present; for example a "titleColor"
        // without a "title" is ignored.
        if (adUnit.containsKey("title")) {
            title.setText((String) adUnit.get("title"));
            if (adUnit.containsKey("titleColor")) {
                setTextColorFromAZB(adUnit, "titleColor", title);
            }
        }

        if (adUnit.containsKey("text")) {
            text.setText((String) adUnit.get("text"));
            if (adUnit.containsKey("textColor")) {
                setTextColorFromAZB(adUnit, "textColor", text);
            }
        }

        if (adUnit.containsKey("callToAction")) {
            callToAction.setText((String) adUnit.get("callToAction"));
        }

        if (adUnit.containsKey("buttonText")) {
            btnTxt.setText((String) adUnit.get("buttonText"));
            if (adUnit.containsKey("buttonTextColor")) {
                setTextColorFromAZB(adUnit, "buttonTextColor", btnTxt);
            }
            if (adUnit.containsKey("buttonColor")) {
                // Accepts colors with or without a leading '#': "FF8800" becomes "#FF8800" before
                // Color.parseColor, which throws IllegalArgumentException on text it cannot read.
                if (adUnit.get("buttonColor").toString().contains("#")) {
                    Globals.changeDrawableBackgroundFromAZB(
                            btnView,
                            Color.parseColor(adUnit.get("buttonColor").toString())
                    );
                } else {
                    Globals.changeDrawableBackgroundFromAZB(
                            btnView,
                            Color.parseColor("#" + adUnit.get("buttonColor").toString())
                    );
                }
            }
        }


        if (adUnit.containsKey("backgroundURLString")) {
            Uri uri = Uri.parse((String) adUnit.get("backgroundURLString"));
            if (uri != null) {
                // The image is scaled to the view's size, center-cropped, then passed through the
                // rounded-corner transformation with radius 3.0.
                PicassoImageLoader.getInstance().
                        load(uri.toString())
                        .priority(Picasso.Priority.HIGH)
                        .fit()
                        .centerCrop()
                        .transform(
                                new RoundedCournersAndStrokeTransformation(3.0F, mContext)
                        )
                        .into(backGroundImageView);
            }
        }

        // Unlike the page click, this button is not debounced and logs no event; it only updates
        // selectionScreen and opens "buttonURLString", doing nothing when that key is missing.
        btnView.setOnClickListener(v -> {
            if (adUnit.containsKey("analytics")) {
                bannerAnalyticsData = (HashMap<String, Object>) adUnit.get(
                        "analytics");

                if (bannerAnalyticsData != null && bannerAnalyticsData.containsKey(
                        SELECTION_SCREEN)) {
                    selectionScreen = bannerAnalyticsData.get("Selection Screen").toString();
                }
            }

            if (adUnit.containsKey("buttonURLString")) {
                openButtonURL((String) adUnit.get("buttonURLString"),
                        selectionScreen);
            }
        });

        viewGroup.addView(mLinearLayout);

        CenteredCustomFontView closeButton = (CenteredCustomFontView) mLinearLayout.findViewById(R.id.ad_view_banner_close);
        // The close icon is a glyph string from the icon map, drawn by the custom font view.
        closeButton.setText(ArgusIconMap.getInstance().get("close"));

        // Tapping close opens the premium purchase screen and logs a premium event; it does not
        // remove the ad page.
        closeButton.setOnClickListener(v -> {
            PremiumPurchaseActivity.start(mContext);
            listener.logPremiumEvent();
        });

        return mLinearLayout;
    }

    /**
     * Same '#' handling as the button color: "FFFFFF" and "#FFFFFF" both give white.
     */
    private void setTextColorFromAZB(HashMap<String, Object> adUnit, String key, TextView view) {
        if (adUnit.get(key).toString().contains("#")) {
            view.setTextColor(Color.parseColor(adUnit.get(key).toString()));
        } else {
            view.setTextColor(
                    Color.parseColor("#" + adUnit.get(key).toString())
            );
        }
    }

    /**
     * Reads the "productIdentifier" query parameter, so a URL ending in "?productIdentifier=abc"
     * buys "abc"; without that parameter the listener receives null.
     */
    private void openButtonURL(String buttonURLString, String selectionScreen) {
        if ("//branchInvite".equals(buttonURLString)) {
            // The exact string "//branchInvite" ends in an unchecked exception instead of a
            // purchase.
            throw new RuntimeException("Branch SDK removed!");
        } else {
            Uri uri = Uri.parse(buttonURLString);
            String productInapp = uri.getQueryParameter(KEY_PRODUCT_ID);

            Bundle bundle = new Bundle();
            bundle.putString(PremiumPurchaseActivity.BUY_PRODUCT_IDENTIFIER, productInapp);

            listener.purchaseProduct(productInapp);

            // Logged after the purchase request, with the screen name from the most recent
            // analytics-bearing click.
            new CleverTapEventsLogger().logPremiumPageEvents(
                    "Premium Page Viewed", selectionScreen);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast assumes the root of the inflated ad layout is a RelativeLayout.
        container.removeView((RelativeLayout) object);

        // Disposing stops click handling for the removed page; the map entry stays until onDestroy
        // clears the map.
        final io.reactivex.disposables.Disposable disposable = disposablesPerItemIndex.get(position);
        if (disposable != null) {
            disposable.dispose();
        }
    }

    /**
     * After this, getCount returns 0 and the adapter holds no context, so it should not be used to
     * build pages again.
     */
    public void onDestroy() {
        for (Disposable disposable : disposablesPerItemIndex.values()) {
            disposable.dispose();
        }
        disposablesPerItemIndex.clear();
        mContext = null;
        adUnits.clear();
        listener = AdsListener.NULL;
    }
}
