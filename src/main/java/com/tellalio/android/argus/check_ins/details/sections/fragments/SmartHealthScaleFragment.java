/*
 * Shows the newest check-in's smart-scale body readings, or a promotional banner when the detector
 * reports no scale check-ins. onCreateView binds the views, reads the banner configuration from
 * AZB into bannerData and the rotation settings, then calls refresh with the check-ins. refresh
 * asks ScaleCheckinFirstTimeDetector for a count and then either fills six value views (BMI,
 * muscle, bone, water, visceral fat, fat) or shows the banner image. The banner position adIndex
 * is shared by displayBanner, the timer task switchAdTask and preferences: onResume reads it,
 * onPause may store it, and in CAROUSEL mode a Handler reposts the switch every rotationPeriod
 * seconds.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.check_ins.details.sections.descriptors.CheckInFragmentsDescriptor;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.main_menu.ads.RotationalRule;
import com.tellalio.android.argus.preferences.IHRPreferences;
import com.tellalio.android.argus.preferences.IHRPreferencesImpl;
import com.tellalio.android.argus.scale.core.ScaleCheckinFirstTimeDetector;
import com.tellalio.android.argus.settings.SettingsActivity;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.datetime.DateUtils;
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.XMLTypefaceTextView;
import com.tellalio.android.argus.webintegration.CustomFragmentFullscreenWebViewActivity;

import io.reactivex.disposables.CompositeDisposable;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class SmartHealthScaleFragment extends CheckinDetailFragment {

    public static final String TAG = SmartHealthScaleFragment.class.getSimpleName();
    /**
     * Bundle key for the divider colour resource, read in onCreate and written by fillData.
     */
    public static final String DIVIDER_COLOR_ID = "DIVIDER_COLOR_ID";
    /**
     * Read from saved state or arguments in onCreate, defaulting to R.color.grey_colortxt.
     */
    private int dividerColorId;
    @BindView(R.id.fragment_scale_image)
    protected ImageView imageView;
    @BindView(R.id.setupNow)
    protected AppCompatButton setupNow;
    @BindView(R.id.infoIcon)
    protected CenteredCustomFontView infoIcon;
    @BindView(R.id.infoScaleIcon)
    protected CenteredCustomFontView infoScaleIcon;
    @BindView(com.cyvoria.glucosebuddyfree.R.id.mainView)
    protected LinearLayout mainView;
    @BindView(R.id.innerView)
    protected LinearLayout innerView;
    @BindView(R.id.scaleView)
    protected RelativeLayout scaleView;
    @BindView(R.id.visceralFatValue)
    protected XMLTypefaceTextView visceralFatValue;
    @BindView(R.id.waterValue)
    protected XMLTypefaceTextView waterValue;
    @BindView(R.id.boneMassValue)
    protected XMLTypefaceTextView boneMassValue;
    @BindView(R.id.muscleMassValue)
    protected XMLTypefaceTextView muscleMassValue;
    @BindView(R.id.BMIValue)
    protected XMLTypefaceTextView BMIValue;
    @BindView(R.id.fatValue)
    protected XMLTypefaceTextView fatValue;


    /**
     * Holds the count subscriptions made by refresh so onDestroy can clear them.
     */
    private CompositeDisposable disposable = new CompositeDisposable();
    private Context context;
    /**
     * Created in init on the thread that runs onCreateView; it only carries banner switches, so
     * removing every callback stops rotation.
     */
    private Handler timerHandler;
    private IHRPreferences prefs;
    /**
     * Position in bannerData of the next banner; displayBanner increments it and wraps it to 0
     * once it reaches the list size.
     */
    private int adIndex = 0;

    /**
     * The "banners" list of the banner set; stays null when the set has no such key.
     */
    private ArrayList<HashMap<String, Object>> bannerData;
    /**
     * Banner-set map that supplies "randomize", "rotationRule" and "rotationPeriod" to
     * loadBannerData.
     */
    private HashMap<String, Object> scaleBannerData;
    /**
     * Banner map currently in use; its "backgroundURLString" and "bannerURLString" entries
     * override the built-in fallbacks.
     */
    HashMap<String, Object> bannerValues;

    /**
     * 1 selects a random banner each time; any other value walks the list in order.
     */
    private int randomize;
    private RotationalRule rotationalRule;
    /**
     * Seconds between carousel switches; only set when the rule is CAROUSEL.
     */
    private int rotationPeriod;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over arguments, so arguments must be present on first creation.
        Bundle data = (savedInstanceState == null) ? getArguments() : savedInstanceState;
        dividerColorId = data.getInt(DIVIDER_COLOR_ID, R.color.grey_colortxt);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_smart_scale, container, false);
        // Must run before init, refresh and the listeners, which all use the bound fields.
        ButterKnife.bind(this, mainView);
        // Creates timerHandler and prefs, which refresh and onResume rely on.
        init();
        infoIcon.setText(ArgusIconMap.getInstance().get("argus-web-info"));
        infoScaleIcon.setText(ArgusIconMap.getInstance().get("argus-web-info"));
        context = mainView.getContext();
        // Runs before refresh because the no-check-in branch reads scaleBannerData and bannerData.
        getAZBScaleBannerData();
        refresh(getCheckIns());
        // this.mainView is the bound LinearLayout, not the inflated root held by the local
        // variable.
        this.mainView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent));

        infoIcon.setOnClickListener(v -> showTellalioSupportView());
        infoScaleIcon.setOnClickListener(v -> showTellalioSupportView());
        setupNow.setOnClickListener(v -> startActivity(new Intent(context, SettingsActivity.class)));
        return mainView;
    }

    private void init() {
        timerHandler = new Handler();
        prefs = new IHRPreferencesImpl();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replaces adIndex with the index kept in preferences, passing the current value to the
        // getter.
        adIndex = prefs.getNextAdIndex(adIndex);
        // The banner image is only visible in refresh's no-check-in state, so rotation resumes
        // only there.
        if (imageView.getVisibility() == View.VISIBLE && bannerData != null && !bannerData.isEmpty()) {
            startRotatingBanner(switchAdTask);
        }
    }

    private void showTellalioSupportView() {
        String helpScreenUrl = "http://support.example/customer/en/portal/articles/2911045-understanding-your-weight-measurements";
        CustomFragmentFullscreenWebViewActivity.start(Uri.parse(helpScreenUrl), false);
    }

    /**
     * The unchecked casts assume the nested map shape; a value of another type throws
     * ClassCastException. loadBannerData runs whenever the banner-set key exists, even without
     * "banners".
     */
    private void getAZBScaleBannerData() {
        HashMap<String, Object> smartScaleBannerSet = AZB.getSmartScaleBannerSet();

        if (smartScaleBannerSet != null && smartScaleBannerSet.containsKey("smart_scale_weight_detail_banner_set")) {
            scaleBannerData = (HashMap<String, Object>) smartScaleBannerSet.get("smart_scale_weight_detail_banner_set");
            if (scaleBannerData != null && scaleBannerData.containsKey("banners")) {
                bannerData = (ArrayList<HashMap<String, Object>>) scaleBannerData.get("banners");
            }
            loadBannerData();
        }
    }

    private void updateScaleMeasuredValues(String BMIValue, String muscleMassValue, String boneMassValue,
                                           String waterValue, String visceralFatValue, String fatValue) {
        this.BMIValue.setText(BMIValue);
        this.muscleMassValue.setText(muscleMassValue);
        this.boneMassValue.setText(boneMassValue);
        this.waterValue.setText(waterValue);
        this.visceralFatValue.setText(visceralFatValue);
        this.fatValue.setText(fatValue);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops any pending switch so the timer cannot fire while the fragment is paused.
        stopRotatingBanner();
        // The index is persisted only for ON_APP_OPEN and ON_VIEW_REVISITED; EnumSet.contains
        // returns false for a null rule that was never loaded.
        if (EnumSet.of(RotationalRule.ON_APP_OPEN, RotationalRule.ON_VIEW_REVISITED).contains(rotationalRule)) {
            saveNextAdIndexToDisplay();
        }
    }

    private void saveNextAdIndexToDisplay() {
        prefs.setNextAdIndex(adIndex);
    }

    /**
     * Each run calls displayBanner, which reposts this task, so the chain continues until
     * stopRotatingBanner.
     */
    private Runnable switchAdTask = () -> displayBannerFromAZB();

    /**
     * Loads the background of the current bannerValues, then lets displayBanner advance to the
     * next entry and schedule the following switch.
     */
    private void displayBannerFromAZB() {
        String smartScaleBanerBackground = "https://static.example/assets/smart-scale/scale-ad-3.jpg";
        // Falls back to the built-in image when no banner is chosen or it has no background entry.
        PicassoImageLoader.loadRoundedImage(bannerValues != null && bannerValues.containsKey("backgroundURLString") ? bannerValues.get("backgroundURLString").toString() : smartScaleBanerBackground, imageView);

        // Set onClickListener
        imageView.setOnClickListener(v -> {
            Uri storeUri = Uri.parse("https://store.example");
            CustomFragmentFullscreenWebViewActivity.start(bannerValues != null && bannerValues.containsKey("bannerURLString") ? Uri.parse(bannerValues.get("bannerURLString").toString()) : storeUri, false);
        });
        // Needs a non-null bannerData; onResume and refresh check it is non-empty before starting,
        // and this task is only posted after such a call.
        if (adIndex < bannerData.size()) {
            displayBanner();
        } else {
            // Wraps an index left past the end, e.g. after the list shrank or preferences returned
            // a larger value.
            adIndex = 0;
            displayBanner();
        }
    }

    /**
     * Example with three banners and adIndex 2 in order mode: bannerValues becomes entry 2 and
     * adIndex 3; the next run of displayBannerFromAZB resets it to 0.
     */
    private void displayBanner() {
        Random rand = new Random();
        int index;
        if (bannerData != null && bannerData.size() > 0) {
            // The random index is drawn every time but used only when randomize is 1.
            index = rand.nextInt(bannerData.size());
            if (randomize == 1) {
                bannerValues = bannerData.get(index);
                // adIndex still advances in random mode, so the stored index keeps moving.
                adIndex++;
                startRotatingBanner(switchAdTask);
            } else {
                if (adIndex < bannerData.size()) {
                    bannerValues = bannerData.get(adIndex);
                } else {
                    adIndex = 0;
                    bannerValues = bannerData.get(0);
                }
                adIndex++;
                startRotatingBanner(switchAdTask);
            }
        }
    }

    @Override
    public void refresh(final List<ICheckIn> checkins) {
        final ScaleCheckinFirstTimeDetector scaleDetector = new ScaleCheckinFirstTimeDetector(getActivity());
        if (checkins.size() > 0) {
            CheckIn checkIn = new CheckIn(checkins.get(0).getPrimaryValues(), checkins.get(0).getSecondaryValues());
            disposable.add(scaleDetector.getCheckIncount()
                    .subscribe((checkInsCount, throwable) -> {
                        if (checkInsCount > 0) {
                            TestProfileRepositoryImpl.INSTANCE.getUser()
                                    .subscribe(user -> {
                                        // BMI needs height, so all three profile fields are needed
                                        // before any value is computed.
                                        if (user.getHeight() != null && user.getAge() != null && user.getGender() != null) {
                                            // Weight without a "fat" reading means only BMI can be
                                            // derived, so the other five show "--%".
                                            if (!checkIn.containsProperty("fat") && checkIn.getWeight() != null) {
                                                //if scale data are not available but user has entered weight (weight is always entered when
                                                //user starts tracking his weight in app) display semi measured BMI on scale normal view
                                                updateUI(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE,
                                                        View.GONE, View.VISIBLE);
                                                // Default-locale format with at most one fraction
                                                // digit and no grouping, e.g. 24.6913 becomes
                                                // "24.7".
                                                NumberFormat numberFormat = NumberFormat.getNumberInstance();
                                                numberFormat.setMaximumFractionDigits(1);
                                                numberFormat.setGroupingUsed(false);

                                                // weight / height²; for weight 80 and height 1.8
                                                // this gives 24.69…, formatted "24.7" and parsed
                                                // back to 24.7.
                                                float bmi = DateUtils.tryParseFloat(numberFormat.format(checkIn.getWeight() / (user.getHeight() * user.getHeight()))).floatValue();
                                                updateScaleMeasuredValues(bmi + "", "--%", "--%", "--%", "--%", "--%");
                                            } else if (checkIn.containsProperty("fat")) {
                                                //if scale data are available display measured scale values on scale normal view
                                                NumberFormat numberFormat = NumberFormat.getNumberInstance();
                                                numberFormat.setMaximumFractionDigits(1);
                                                numberFormat.setGroupingUsed(false);
                                                // Missing readings keep these defaults, shown as "0"
                                                // or "0%", while missing muscle or bone show just
                                                // "%".
                                                float BMI = 0;
                                                String muscleMass = "";
                                                String boneMass = "";
                                                float waterVal = 0;
                                                float viscerlaFat = 0;
                                                float fatVal = 0;
                                                if (checkIn.getWeight() != null) {
                                                    BMI = DateUtils.tryParseFloat(numberFormat.format(checkIn.getWeight() / (user.getHeight() * user.getHeight()))).floatValue();
                                                }
                                                if (checkIn.getProperty("muscle") != null && checkIn.getWeight() != null) {
                                                    // Muscle as a share of weight: 32 out of 80 gives 32
                                                    // * 100 / 80 = 40, shown as "40%". A non-numeric
                                                    // value throws NumberFormatException.
                                                    muscleMass = numberFormat.format(Float.valueOf(checkIn.getProperty("muscle").toString()) * 100 / checkIn.getWeight());
                                                }
                                                if (checkIn.getProperty("bone") != null && checkIn.getWeight() != null) {
                                                    boneMass = numberFormat.format(Float.valueOf(checkIn.getProperty("bone").toString()) * 100 / checkIn.getWeight());

                                                }
                                                if (checkIn.getProperty("water") != null) {
                                                    waterVal = Float.valueOf(checkIn.getProperty("water").toString());
                                                }
                                                if (checkIn.getProperty("visceral_fat_level") != null) {
                                                    viscerlaFat = Float.valueOf(checkIn.getProperty("visceral_fat_level").toString());
                                                }
                                                if (checkIn.getProperty("fat") != null) {
                                                    fatVal = Float.valueOf(checkIn.getProperty("fat").toString());
                                                }
                                                // Visceral fat is a level rather than a percentage,
                                                // so it gets no "%" suffix.
                                                updateScaleMeasuredValues(BMI + "", muscleMass + "%", boneMass + "%",
                                                        numberFormat.format(waterVal) + "%",
                                                        numberFormat.format(viscerlaFat), numberFormat.format(fatVal) + "%");
                                                updateUI(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE,
                                                        View.GONE, View.VISIBLE);
                                            } else {
                                                //if weight is not entered display non measured view
                                                updateUI(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE,
                                                        View.GONE, View.VISIBLE);
                                                // Reached only with neither a "fat" reading nor a
                                                // weight.
                                                updateScaleMeasuredValues("--%", "--%", "--%", "--%", "--%", "--%");
                                            }
                                        } else {
                                            //in case gender, height or age is not available display non measured scale values
                                            updateUI(View.GONE, View.GONE, View.GONE, View.VISIBLE,
                                                    View.VISIBLE, View.VISIBLE);
                                            updateScaleMeasuredValues("--%", "--%", "--%", "--%", "--%", "--%");
                                        }
                                        // Marks the first scale run on each user emission once the
                                        // count is above zero.
                                        scaleDetector.firstRunDetected();
                                    });
                        }
                        else {
                            // no smart scale check-ins yet: show the setup banner view
                            if (scaleBannerData != null && bannerData != null && !bannerData.isEmpty()) {
                                // Uses entry 0 when the stored adIndex is past the end of the
                                // list.
                                bannerValues = bannerData.get(adIndex < bannerData.size() ? adIndex : 0);
                                displayBannerFromAZB();
                            }
                            // Only the banner image stays visible; the measurement views are
                            // hidden.
                            updateUI(View.GONE, View.GONE, View.VISIBLE, View.GONE,
                                    View.GONE, View.GONE);
                        }
                    }));
        }
    }

    /**
     * Maps arguments to views in order: setup means imageView, measured values means innerView,
     * and per-cents means scaleView. It also resets the transparent background each time.
     */
    private void updateUI(int infoIconViewVisibility, int infoIconScaleViewVisibility, int setupViewVisibility,
                          int mainViewVisibility, int measuredScaleValuesViewVisibility, int perCentsViewVisibility) {
        infoIcon.setVisibility(infoIconViewVisibility);
        infoScaleIcon.setVisibility(infoIconScaleViewVisibility);
        imageView.setVisibility(setupViewVisibility);
        mainView.setVisibility(mainViewVisibility);
        innerView.setVisibility(measuredScaleValuesViewVisibility);
        scaleView.setVisibility(perCentsViewVisibility);
        mainView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent));
    }

    @Override
    public void fillData(Bundle data, CheckInFragmentsDescriptor descriptor) {
        super.fillData(data, descriptor);
        // Overwrites the divider colour with grey after the superclass has filled the bundle.
        data.putInt(DIVIDER_COLOR_ID, R.color.grey_colortxt);
    }

    @Override
    public boolean shouldShowFragment() {
        // Shown for every check-in; refresh decides which layout appears.
        return true;
    }


    @Override
    public String getDetailFragmentTag() {
        return TAG;
    }

    @Override
    public int getBackgroundColor() {
        return Color.WHITE;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // clear disposes the stored subscriptions but leaves the container usable.
        disposable.clear();
    }

    private void startRotatingBanner(Runnable timerRunnable) {
        // Removing pending tasks first keeps at most one switch queued.
        stopRotatingBanner();
        if (rotationalRule == RotationalRule.CAROUSEL) {
            // Only CAROUSEL posts; a period of 5 gives a 5000 ms delay, and the default 0 switches
            // on the next loop pass.
            timerHandler.postDelayed(timerRunnable, rotationPeriod * 1000);
        }
    }

    private void stopRotatingBanner() {
        // A null token removes every callback and message on this handler.
        timerHandler.removeCallbacksAndMessages(null);
    }

    private void loadBannerData() {
        if (scaleBannerData != null) {
            // The (int) casts unbox Integer values; a number of another type throws
            // ClassCastException. Missing keys default to 0.
            this.randomize = scaleBannerData.containsKey("randomize") ? (int) scaleBannerData.get("randomize") : 0;
            rotationalRule = RotationalRule.fromInt(scaleBannerData.containsKey("rotationRule") ? (int) scaleBannerData.get("rotationRule") : 0);
            if (rotationalRule == RotationalRule.CAROUSEL) {
                // For other rules rotationPeriod keeps its previous value, which is unused because
                // only CAROUSEL schedules switches.
                rotationPeriod = scaleBannerData.containsKey("rotationPeriod") ? (int) scaleBannerData.get("rotationPeriod") : 0;
            }
        }
    }
}
