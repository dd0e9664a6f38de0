/*
 * Fills one page of the premium upgrade screen from a nested configuration map and sends taps on
 * its plan buttons to a purchase or scroll callback. onCreateView inflates the layout, binds the
 * views with ButterKnife, and restores the page number and the serializable map from saved state
 * or from the fragment arguments. onResume then parses the map (the localized copy when AZB
 * returns one), loads the header image, and attaches the click listeners. Parsing fills fields
 * such as the product ids, analytics maps, button url and image path, which the listeners and the
 * image load read later. The static healthBundle callback is shared by every instance of this
 * fragment.
 */
package com.tellalio.android.instantheartrate.fragment;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.instantheartrate.activity.UpgradeNewPremiumActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fragment showing one page of the premium upgrade screen, configured from the second tab data.
 */
public class PlaceholderFragment extends Fragment {

    private static final String LOG_TAG = "PlaceholderFragment";

    View rootView;

    @BindView(R.id.headersSubTitle)
    TextView subTitle;
    /**
     * This id comes from a different generated R class than most other bindings; the binding class
     * looks up the same id.
     */
    @BindView(com.cyvoria.glucosebuddyfree.R.id.headerTitle)
    TextView title;
    @BindView(R.id.monthtext)
    TextView monthText;
    @BindView(R.id.monthtext2)
    TextView monthText2;
    @BindView(R.id.yeartext)
    TextView yearText;
    @BindView(R.id.yeartext2)
    TextView yearText2;

    @BindView(R.id.banner)
    TextView bannerText;

    @BindView(R.id.header_image)
    ImageView headerImage;


    /**
     * Shows the discount of plan entry 0 in the multi-plan layout.
     */
    @BindView(R.id.discountext)
    CenteredCustomFontView discountText;

    /**
     * Shows the discount of plan entry 1 in the multi-plan layout.
     */
    @BindView(R.id.discounValue)
    CenteredCustomFontView discounValue;

    /**
     * Made visible only when plan entry 0 has a discount key, and its GradientDrawable background
     * is tinted with buttonColor.
     */
    @BindView(R.id.discountImg)
    FrameLayout discountView;

    /**
     * Made visible only when plan entry 1 has a discount key; the tinting rule is the same as for
     * discountView.
     */
    @BindView(R.id.yearlyDiscount)
    FrameLayout yearlyDiscount;


    /**
     * Shown for the single-plan type and hidden for the multi-plan type.
     */
    @BindView(R.id.bottomView)
    LinearLayout bottomView;


    /**
     * The fragment argument representing the section number for a fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Hidden when the multi-plan layout is shown.
     */
    @BindView(R.id.rowLayout)
    LinearLayout rowLayout;
    /**
     * Container for the two plan buttons; shown only when the plan-btn list is non-empty.
     */
    @BindView(R.id.multitabView)
    LinearLayout multitabView;
    /**
     * Tapping it purchases monthlyProductId, but only after parsing has set that id.
     */
    @BindView(R.id.premiumbtnMonthly)
    LinearLayout premiumBtnMonthly;
    /**
     * Tapping it purchases yearlyProductId, but only after parsing has set that id.
     */
    @BindView(R.id.premiumbtnYearly)
    LinearLayout premiumbtnYearly;
    /**
     * Single-plan button. Its text and colors come from the plan-btn map, and its click depends on
     * tablePlanBtnUrl.
     */
    @BindView(com.cyvoria.glucosebuddyfree.R.id.learnPremium)
    Button learnPremium;


    /**
     * Set in onCreateView and used in onDestroyView to clear the bound view fields.
     */
    private Unbinder unbinder;


    /**
     * Keys and values looked up in the configuration map. SCROLL_TO_BOTTOM is both searched for in
     * the button url and passed to the callback as the action.
     */
    private static String SECONDTAB = "secondTab";
    private static String DESCRIPTION = "description";
    private static String TYPE = "type";
    private static String DISCOUNT = "discount";
    private static String PLAN_BTN = "plan-btn";
    private static String TEXT2 = "text2";
    private static String TEXT = "text";
    private static String PRODUCTID = "productId";
    /**
     * MONTHLY and YEARLY are compared with equalsIgnoreCase, so "yearly" also matches.
     */
    private static String MONTHLY = "Monthly";
    private static String YEARLY = "Yearly";
    private static String SUBSCRIPTION = "subscription";
    private static String BACKGROUND = "background";
    private static String TITLE = "title";
    private static String DETAILS = "details";
    private static String BANNER = "banner";
    private static String TEXT_COLOR = "text-color";
    private static String SECONDTABDATA = "secondTabData";
    private static String BACKGROUND_IMAGE_URL = "background-image-url";
    private static String SCROLL_TO_BOTTOM = "scrolltobottom";
    private static String ANALYTICS = "analytics";

    /**
     * Read back in onCreateView from the argument bundle, or from saved state when that contains
     * the section number.
     */
    private HashMap<String, Object> secondTabData;
    /**
     * Passed to purchaseProduct together with the matching product id. They are filled by list
     * position: entry 0 gives the yearly map and entry 1 the monthly map.
     */
    private HashMap<String, Object> monthlyAnalytics, yearlyAnalytics;
    /**
     * Stay null until parsing finds a productId. While an id is null, a tap on its button does
     * nothing.
     */
    private String subscription, yearlyProductId, monthlyProductId;
    /**
     * One icon per description row: row i takes iconCodes[i - 1], so the array length limits how
     * many rows can get an icon.
     */
    private String[] iconCodes = {
            ArgusIconMap.getInstance().get("argus-selected2"),
            ArgusIconMap.getInstance().get("argus-selected2"),
            ArgusIconMap.getInstance().get("argus-selected2"),
    };
    /**
     * Reset to a default image url at the start of each onResume, then replaced by
     * background-image-url if the parsed map has one, before the image is loaded.
     */
    private String path;
    /**
     * The url of the single-plan button. The learnPremium listener acts only when this contains
     * "scrolltobottom".
     */
    private String tablePlanBtnUrl;
    /**
     * Analytics map sent with the scroll-to-bottom callback.
     */
    private HashMap<String, Object> premiumAnalyticsData;

    /**
     * Static, so the last callback passed to newInstance or setInterface is the one every instance
     * calls.
     */
    static GetPremiumHealthBundle healthBundle;

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static PlaceholderFragment newInstance(int sectionNumber, HashMap<String, Object> secondTabData, GetPremiumHealthBundle healthBundle) {
        // Stores the section number and the map in the arguments bundle so onCreateView can read
        // them back. Because the map is stored with putSerializable, its values must be
        // serializable.
        PlaceholderFragment fragment = new PlaceholderFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putSerializable(SECONDTABDATA, secondTabData);
        fragment.setArguments(args);
        PlaceholderFragment.healthBundle = healthBundle;
        return fragment;
    }

    /**
     * Public no-argument constructor, which the Fragment framework needs to recreate the fragment.
     * Instances with arguments should come from newInstance.
     */
    public PlaceholderFragment() {
    }

    /**
     * Chooses the placeholder drawable for the header image: 0 uses one drawable and any other
     * value uses another.
     */
    private int pageNum = 0;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.activity_upgrade_newpremium, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        // Falls back to the arguments when there is no saved state or the saved state lacks the
        // section number. Both values are then read from the same bundle.
        if (savedInstanceState == null || !savedInstanceState.containsKey(ARG_SECTION_NUMBER)) {
            savedInstanceState = this.getArguments();
        }
        secondTabData = (HashMap<String, Object>) savedInstanceState.getSerializable(SECONDTABDATA);
        // get returns an Object, which is unboxed to int, so the section number must be present in
        // that bundle.
        pageNum = (int) savedInstanceState.get(ARG_SECTION_NUMBER);

        return rootView;
    }


    public void setInterface(GetPremiumHealthBundle getPremiumHealthBundle) {
        healthBundle = getPremiumHealthBundle;
    }

    @Override
    public void onResume() {
        super.onResume();
        path = "https://static.premium-assets.example/premium_page_assets/IHR/IHR-premium-1.jpg";
        if (secondTabData != null) {
            // The localized map is used when AZB returns one. Otherwise the raw map is parsed, but
            // only if it has a secondTab key.
            if (AZB.getLocalizedObjectForObject(secondTabData) != null) {
                HashMap<String, Object> replacedSecondTabData = AZB.getLocalizedObjectForObject(secondTabData);
                if (replacedSecondTabData != null) {

                    parseAZBData(replacedSecondTabData);

                }
            } else if (secondTabData.containsKey(SECONDTAB)) {

                parseAZBData(secondTabData);

            }


            // Loaded after parsing so that any background-image-url override in path takes effect.
            // The placeholder shows until Picasso finishes loading.
            if (pageNum == 0) {
                PicassoImageLoader.getInstance().load(path).placeholder(R.drawable.ihrpremium)
                        .into(headerImage);
            } else  {
                PicassoImageLoader.getInstance().load(path).placeholder(R.drawable.improved_health_purchase).into(headerImage);
            }

            // Listeners are attached on every resume, replacing the earlier ones, and read the
            // fields at click time, so they use the most recently parsed values.
            learnPremium.setOnClickListener(v -> {
                if (tablePlanBtnUrl != null) {
                    if (tablePlanBtnUrl.contains(SCROLL_TO_BOTTOM)) {
                        healthBundle.onPremiumClick(SCROLL_TO_BOTTOM,premiumAnalyticsData);
                    }
                }
            });
            // Casts the host to UpgradeNewPremiumActivity, so this fragment must be hosted by that
            // activity for the purchase call to work.
            premiumbtnYearly.setOnClickListener(v -> {
                if (yearlyProductId != null) {
                    String id = "";

                    if (yearlyProductId != null) {
                        id = yearlyProductId;
                        ((UpgradeNewPremiumActivity) getActivity()).purchaseProduct(id,yearlyAnalytics);
                    }
                }

            });

            premiumBtnMonthly.setOnClickListener(v -> {
                if (monthlyProductId != null) {
                    String id = "";

                    if (monthlyProductId != null) {
                        id = monthlyProductId;
                        ((UpgradeNewPremiumActivity) getActivity()).purchaseProduct(id,monthlyAnalytics);
                    }
                }

            });

        }
    }

    /**
     * Applies the secondTab section of the map to the views. Each key is optional and handled on
     * its own: description rows, the plan type with its buttons, the image url, title, details and
     * banner. Plan data also sets the product id, analytics and url fields that the click
     * listeners read.
     */
    private void parseAZBData(HashMap<String, Object> secondTabData) {
        if (secondTabData.containsKey(SECONDTAB)) {
            HashMap<String, Object> secondTab = (HashMap<String, Object>) secondTabData.get(SECONDTAB);
            if (secondTab != null) {
                if (secondTab.containsKey(DESCRIPTION)) {

                    ArrayList<String> descriptionArray = (ArrayList<String>) secondTab.get(DESCRIPTION);
                    if (descriptionArray != null && descriptionArray.size() > 0) {
                        // A 1-based loop, because the view ids are named row1, description1,
                        // iconCode1 and so on. For example, a list of two strings shows row1 and
                        // row2 with texts 0 and 1.
                        for (int i = 1; i <= descriptionArray.size(); i++) {
                            String row = "row" + (i);
                            String description = "description" + (i);
                            String iconCode = "iconCode" + (i);

                            // Looks up the ids by name at run time. The layout must contain rowN,
                            // descriptionN and iconCodeN views for every description.
                            int rowId = this.getResources().getIdentifier(row, "id", getActivity().getPackageName());
                            int descriptionId = this.getResources().getIdentifier(description, "id", getActivity().getPackageName());
                            int iconCodeId = this.getResources().getIdentifier(iconCode, "id", getActivity().getPackageName());

                            rootView.findViewById(rowId).setVisibility(View.VISIBLE);
                            TextView descriptionView = rootView.findViewById(descriptionId);
                            descriptionView.setText(descriptionArray.get(i - 1));

                            CenteredCustomFontView iconCodeView = rootView.findViewById(iconCodeId);
                            iconCodeView.setText(iconCodes[i - 1]);

                        }
                    }
                }
                if (secondTab.containsKey(TYPE)) {

                    // The type string, compared case-insensitively, selects between the two-button
                    // multi-plan layout and the single-button plan layout.
                    if (secondTab.get(TYPE).toString().equalsIgnoreCase("AZPlanMultiPurchaseTableViewCell")) {

                        if (secondTab.containsKey(PLAN_BTN)) {
                            ArrayList<Object> planBtnArray = (ArrayList<Object>) secondTab.get(PLAN_BTN);
                            if (planBtnArray.size() > 0) {
                                multitabView.setVisibility(View.VISIBLE);
                                rowLayout.setVisibility(View.GONE);
                                bottomView.setVisibility(View.GONE);

                                // Plan entries are used by position: entry 1 fills the month texts
                                // and button, and entry 0 fills the year texts and button.
                                if (((HashMap<String, Object>) planBtnArray.get(1)).containsKey(TEXT)) {
                                    monthText.setText(((HashMap<String, Object>) planBtnArray.get(1)).get(TEXT).toString());
                                }
                                if (((HashMap<String, Object>) planBtnArray.get(1)).containsKey(TEXT2)) {
                                    monthText2.setText(((HashMap<String, Object>) planBtnArray.get(1)).get(TEXT2).toString());
                                }


                                Drawable yearlyBackground = premiumbtnYearly.getBackground();
                                // Colors may come with or without a leading '#'. For example,
                                // "FF8800" becomes "#FF8800" and "#FF8800" is used as it is.
                                // Color.parseColor throws IllegalArgumentException on any other
                                // format. Only GradientDrawable backgrounds are recolored.
                                if (((HashMap<String, Object>) planBtnArray.get(0)).get(BACKGROUND).toString().contains("#")) {

                                    if (yearlyBackground instanceof GradientDrawable) {
                                        ((GradientDrawable) yearlyBackground).
                                                setColor(Color.parseColor(((HashMap<String, Object>) planBtnArray.get(0)).get(BACKGROUND).toString()));
                                    }


                                } else {
                                    if (yearlyBackground instanceof GradientDrawable) {
                                        ((GradientDrawable) yearlyBackground).
                                                setColor(Color.parseColor("#" + ((HashMap<String, Object>) planBtnArray.get(0)).get(BACKGROUND).toString()));
                                    }
                                }



                                if (((HashMap<String, Object>) planBtnArray.get(0)).containsKey(TEXT)) {
                                    yearText.setText(((HashMap<String, Object>) planBtnArray.get(0)).get(TEXT).toString());
                                }
                                if (((HashMap<String, Object>) planBtnArray.get(0)).containsKey(TEXT2)) {
                                    yearText2.setText(((HashMap<String, Object>) planBtnArray.get(0)).get(TEXT2).toString());
                                }


                                Drawable monthlyBackground = premiumBtnMonthly.getBackground();
                                if (((HashMap<String, Object>) planBtnArray.get(1)).get(BACKGROUND).toString().contains("#")) {

                                    if (monthlyBackground instanceof GradientDrawable) {
                                        ((GradientDrawable) monthlyBackground).
                                                setColor(Color.parseColor(((HashMap<String, Object>) planBtnArray.get(1)).get(BACKGROUND).toString()));
                                    }
                                } else {
                                    if (monthlyBackground instanceof GradientDrawable) {
                                        ((GradientDrawable) monthlyBackground).
                                                setColor(Color.parseColor("#" + ((HashMap<String, Object>) planBtnArray.get(1)).get(BACKGROUND).toString()));
                                    }
                                }


                                // Product ids are assigned by the subscription value, not by
                                // position. If entry 0 is "Yearly" it sets the yearly id, and any
                                // other value sets the monthly id. Entry 1 is checked second and
                                // overwrites the same slot if both entries map to it.
                                if (((HashMap<String, Object>) planBtnArray.get(0)).containsKey(SUBSCRIPTION)) {
                                    if (((HashMap<String, Object>) planBtnArray.get(0)).get(SUBSCRIPTION).toString().equalsIgnoreCase(YEARLY)) {

                                        if (((HashMap<String, Object>) planBtnArray.get(0)).containsKey(PRODUCTID)) {
                                            yearlyProductId = ((HashMap<String, Object>) planBtnArray.get(0)).get(PRODUCTID).toString();
                                        }
                                    } else {
                                        if (((HashMap<String, Object>) planBtnArray.get(0)).containsKey(PRODUCTID)) {
                                            monthlyProductId = ((HashMap<String, Object>) planBtnArray.get(0)).get(PRODUCTID).toString();
                                        }
                                    }
                                }

                                if (((HashMap<String, Object>) planBtnArray.get(1)).containsKey(SUBSCRIPTION)) {
                                    if (((HashMap<String, Object>) planBtnArray.get(1)).get(SUBSCRIPTION).toString().equalsIgnoreCase(MONTHLY)) {
                                        if (((HashMap<String, Object>) planBtnArray.get(1)).containsKey(PRODUCTID)) {
                                            monthlyProductId = ((HashMap<String, Object>) planBtnArray.get(1)).get(PRODUCTID).toString();
                                        }
                                    } else {
                                        if (((HashMap<String, Object>) planBtnArray.get(1)).containsKey(PRODUCTID)) {
                                            yearlyProductId = ((HashMap<String, Object>) planBtnArray.get(1)).get(PRODUCTID).toString();
                                        }
                                    }
                                }

                                // Reaching this point requires planBtnArray.size() > 0. The
                                // discount badges are shown only for entries that carry a discount
                                // key.
                                if (((HashMap<String, Object>) planBtnArray.get(0)).containsKey(DISCOUNT)) {
                                    discountView.setVisibility(View.VISIBLE);
                                    Drawable discountBackground = discountView.getBackground();
                                    if (discountBackground instanceof GradientDrawable) {
                                        ((GradientDrawable) discountBackground).
                                                setColor(ContextCompat.getColor(getActivity(), R.color.buttonColor));
                                    }
                                    discountText.setText(((HashMap<String, Object>) planBtnArray.get(0)).get(DISCOUNT).toString());
                                }

                                if (((HashMap<String, Object>) planBtnArray.get(1)).containsKey(DISCOUNT)) {
                                    yearlyDiscount.setVisibility(View.VISIBLE);
                                    Drawable discountBackground = yearlyDiscount.getBackground();
                                    if (discountBackground instanceof GradientDrawable) {
                                        ((GradientDrawable) discountBackground).
                                                setColor(ContextCompat.getColor(getActivity(), R.color.buttonColor));

                                    }

                                    discounValue.setText(((HashMap<String, Object>) planBtnArray.get(1)).get(DISCOUNT).toString());
                                }
                            }

                            // These size checks guard the analytics reads independently of the
                            // layout block above.
                            if (planBtnArray.size() > 0 && ((HashMap<String, Object>) planBtnArray.get(0)).containsKey(ANALYTICS)) {
                                yearlyAnalytics = (HashMap<String, Object>) ((HashMap<String, Object>) planBtnArray.get(0)).get(ANALYTICS);

                            }

                            if (planBtnArray.size() > 1 && ((HashMap<String, Object>) planBtnArray.get(1)).containsKey(ANALYTICS)) {
                                monthlyAnalytics = (HashMap<String, Object>) ((HashMap<String, Object>) planBtnArray.get(1)).get(ANALYTICS);

                            }


                        }

                    } else if (secondTab.get(TYPE).toString().equalsIgnoreCase("AZPlanTableViewCell")) {

                        if (secondTab.containsKey(PLAN_BTN)) {
                            // For this type, plan-btn is a single map rather than a list.
                            bottomView.setVisibility(View.VISIBLE);

                            HashMap<String, Object> planBtn = (HashMap<String, Object>) secondTab.get(PLAN_BTN);
                            if (planBtn.containsKey(TEXT)) {
                                learnPremium.setText(planBtn.get(TEXT).toString());
                                // The text color is applied only when a text key is also present,
                                // because this check is nested inside it.
                                if (planBtn.containsKey(TEXT_COLOR)) {
                                    if (planBtn.get(TEXT_COLOR).toString().contains("#")) {
                                        learnPremium.setTextColor(Color.parseColor(planBtn.get(TEXT_COLOR).toString()));
                                    } else {
                                        learnPremium.setTextColor(Color.parseColor("#" + planBtn.get(TEXT_COLOR).toString()));
                                    }
                                }
                                if (planBtn.containsKey(BACKGROUND)) {

                                    Drawable bottomBackground = learnPremium.getBackground();
                                    if (planBtn.get(BACKGROUND).toString().contains("#")) {

                                        if (bottomBackground instanceof GradientDrawable) {
                                            ((GradientDrawable) bottomBackground).
                                                    setColor(Color.parseColor(planBtn.get(BACKGROUND).toString()));
                                        }
                                    } else {
                                        if (bottomBackground instanceof GradientDrawable) {
                                            ((GradientDrawable) bottomBackground).
                                                    setColor(Color.parseColor("#" + planBtn.get(BACKGROUND).toString()));

                                        }
                                    }
                                }

                            }


                            // The url and analytics are read whether or not the button has text.
                            if (planBtn.containsKey("url")) {
                                tablePlanBtnUrl = planBtn.get("url").toString();

                            }

                            if (planBtn.containsKey(ANALYTICS)) {

                                premiumAnalyticsData = (HashMap<String, Object>) planBtn.get(ANALYTICS);
                            }

                        }
                    }
                }
                // Overrides the default header image url that onResume set before calling this
                // method.
                if (secondTab.containsKey(BACKGROUND_IMAGE_URL)) {
                    if (secondTab.containsKey(BACKGROUND_IMAGE_URL)) {

                        path = secondTab.get(BACKGROUND_IMAGE_URL).toString();
                    }

                }
                // An empty title hides the view, while a missing title key leaves the view as the
                // layout has it.
                if (secondTab.containsKey(TITLE) && title != null) {
                    if ((secondTab.get(TITLE).toString().length() > 0)) {
                        title.setVisibility(View.VISIBLE);
                        title.setText(secondTab.get(TITLE).toString());

                    } else {
                        title.setVisibility(View.GONE);

                    }
                }
                // Only the first details entry is shown. An empty list hides the subtitle.
                if (secondTab.containsKey(DETAILS)) {
                    ArrayList<String> detailArray = (ArrayList<String>) secondTab.get(DETAILS);

                    if (subTitle != null) {

                        if (detailArray.size() > 0) {
                            subTitle.setVisibility(View.VISIBLE);
                            subTitle.setText(detailArray.get(0).toString());
                        } else {
                            subTitle.setVisibility(View.GONE);
                        }
                    }
                }

                if (secondTab.containsKey(BANNER)) {
                    bannerText.setVisibility(View.VISIBLE);

                    HashMap<String, Object> banner = (HashMap<String, Object>) secondTab.get(BANNER);

                    if (banner.containsKey(TEXT)) {
                        bannerText.setText(banner.get(TEXT).toString());
                    }
                    if (banner.containsKey(TEXT_COLOR)) {
                        if (banner.get(TEXT_COLOR).toString().contains("#")) {
                            bannerText.setTextColor(Color.parseColor(banner.get(TEXT_COLOR).toString()));
                        } else {
                            bannerText.setTextColor(Color.parseColor("#" + banner.get(TEXT_COLOR).toString()));
                        }

                    }
                    if (banner.containsKey(BACKGROUND)) {
                        if (banner.get(BACKGROUND).toString().contains("#")) {

                            // setBackgroundColor replaces the banner's background with a solid
                            // color, unlike the buttons, whose GradientDrawable is only recolored.
                            bannerText.setBackgroundColor(Color.parseColor(banner.get(BACKGROUND).toString()));
                        } else {
                            bannerText.setBackgroundColor(Color.parseColor("#" + banner.get(BACKGROUND).toString()));
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears the bound view fields after the view is destroyed. Calling unbind twice throws
     * IllegalStateException.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
