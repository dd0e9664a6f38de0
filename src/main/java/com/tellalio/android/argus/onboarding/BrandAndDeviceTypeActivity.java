/*
 * Onboarding screen for choosing a glucose meter. A brand list dialog comes first, then a device
 * list dialog whose items depend on the brand picked. The brand dialog writes the chosen index
 * into selectedBrandVal, and getItems reads that index each time the device dialog opens. Tapping
 * the bottom bar logs both displayed texts as an app event and opens GBGoogleFitSyncActivity. The
 * back arrow finishes the screen.
 */
package com.tellalio.android.argus.onboarding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.tellalio.android.argus.googlefit.BackgroundLoader;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.utils.TextUtils;
import com.tellalio.android.argus.utils.UiUtils;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.facebook.appevents.AppEventsLogger;
import com.cyvoria.glucosebuddyfree.R;

public class BrandAndDeviceTypeActivity extends AppCompatActivity {

    @BindView(R.id.bottomlayout)
    protected LinearLayout bottomlayout;

    @BindView(R.id.image_background)
    protected ImageView imageBackground;

    @BindView(com.tellalio.android.argus.R.id.brandTypeLayout)
    protected RelativeLayout brandTypeLayout;

    @BindView(com.tellalio.android.argus.R.id.deviceTypeLayout)
    protected RelativeLayout deviceTypeLayout;

    @BindView(com.tellalio.android.argus.R.id.selectBrand)
    protected TextView selectBrand;

    @BindView(com.tellalio.android.argus.R.id.selectDevice)
    protected TextView selectDevice;

    private AppEventsLogger eventsLogger;

    /**
     * Index of the last brand item chosen. It stays 0 until a brand is picked, so the device
     * dialog first offers the Accu list.
     */
    private int selectedBrandVal;

    public static void start(Context context) {
        context.startActivity(new Intent(context, BrandAndDeviceTypeActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.tellalio.android.argus.R.layout.activity_brand_device_type);
        ButterKnife.bind(this);
        UiUtils.changeDrawableBackground(bottomlayout, this, com.tellalio.android.argus.R.color.white);

        // A fresh dialog is built on each tap. The -1 means no item is preselected, and returning
        // true from the callback lets the choice stand.
        brandTypeLayout.setOnClickListener(view -> new MaterialDialog.Builder(this)
                .title(com.tellalio.android.argus.R.string.brand_title)
                .items(com.tellalio.android.argus.R.array.brand_items)
                .itemsCallbackSingleChoice(-1, (dialog, itemView, which, text) -> {
                    if (!TextUtils.isEmpty(text)) {
                        selectBrand.setText(text);
                        // This check runs before setBrand, so a change of brand, say from index 2
                        // to 3, resets the device text to its prompt, since the old device came
                        // from another list.
                        if (selectedBrandVal != which) {
                            selectDevice.setText(com.tellalio.android.argus.R.string.brand_and_device_type_selection_select_text);
                        }
                        setBrand(which);
                    }
                    return true;
                })
                .positiveText(com.tellalio.android.argus.R.string.done_label)
                .negativeText(com.tellalio.android.argus.R.string.cancel)
                .show());

        // getItems is evaluated as each dialog is built, so the list matches the brand chosen at
        // that moment.
        deviceTypeLayout.setOnClickListener(view -> new MaterialDialog.Builder(this)
                .title(com.tellalio.android.argus.R.string.device_title)
                .items(getItems())
                .itemsCallbackSingleChoice(-1, (dialog, itemView, which, text) -> {
                    // Only the device text is kept; no device index is stored.
                    if (!TextUtils.isEmpty(text)) {
                        selectDevice.setText(text);
                    }
                    return true;
                })
                .positiveText(com.tellalio.android.argus.R.string.done_label)
                .negativeText(com.tellalio.android.argus.R.string.cancel)
                .show());

        bottomlayout.setOnClickListener(view -> {
            // The logger is created on the first tap and reused afterwards. It must exist before
            // logOnboardingGlucoseMeter runs, which calls it without a check.
            if (eventsLogger == null) {
                eventsLogger = AppEventsLogger.newLogger(this);
            }
            logOnboardingGlucoseMeter();
            // This screen is not finished, so going back from the sync screen returns here.
            GBGoogleFitSyncActivity.start(this);
        });
        initBackArrow();
        BackgroundLoader.loadOnboardingBackground(imageBackground, com.tellalio.android.argus.R.drawable.background_asset);
    }

    private void logOnboardingGlucoseMeter() {
        Bundle params = new Bundle();
        // Logs the texts as the fields hold them, so a field left untouched sends its current
        // text, such as the prompt after a brand change.
        params.putString("Brand Selection", selectBrand.getText().toString());
        params.putString("Device Selection", selectDevice.getText().toString());
        eventsLogger.logEvent("AA_Onboarding - Glucose Meter", params);
    }

    private void initBackArrow() {
        // The back arrow is looked up by id rather than bound, and it shows the "arrow_left" glyph
        // from the icon map as text.
        CenteredCustomFontView backArrow = (CenteredCustomFontView) findViewById(com.tellalio.android.argus.R.id.activity_with_fragment_arrow);
        backArrow.setText(MaterialDesignIconMap.getInstance().get("arrow_left"));
        backArrow.setOnClickListener(v -> finish());
    }

    private void setBrand(int which) {
        this.selectedBrandVal = which;
    }

    /**
     * Maps the brand index to a device array: 1 gives Bayer, 3 gives OneTouch and 6 gives Other.
     * Any other value, including the initial 0, falls to Accu.
     */
    private int getItems() {
        switch (selectedBrandVal) {
            case 1:
                return com.tellalio.android.argus.R.array.Bayer;
            case 2:
                return com.tellalio.android.argus.R.array.FreeStyle;
            case 3:
                return com.tellalio.android.argus.R.array.OneTouch;
            case 4:
                return com.tellalio.android.argus.R.array.ReliOn;
            case 5:
                return com.tellalio.android.argus.R.array.WaveSense;
            case 6:
                return com.tellalio.android.argus.R.array.Other;
            default:
                return com.tellalio.android.argus.R.array.Accu;
        }
    }
}
