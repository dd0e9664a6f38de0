/*
 * Onboarding screen listing seven diabetes types as tappable rows. The activity itself is the one
 * click listener for all rows. onClick maps the tapped row's id to a label, logs it as an app
 * event, then opens BrandAndDeviceTypeActivity. Rows get a white background on creation, and the
 * back arrow finishes the screen.
 */
package com.tellalio.android.argus.onboarding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.googlefit.BackgroundLoader;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.utils.UiUtils;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.facebook.appevents.AppEventsLogger;
import com.cyvoria.glucosebuddyfree.R;

public class DiabetesTypeActivity extends AppCompatActivity implements View.OnClickListener {

    @BindView(R.id.image_background)
    protected ImageView backgroundImage;

    @BindView(com.tellalio.android.argus.R.id.type1Layout)
    protected LinearLayout type1Layout;

    @BindView(com.tellalio.android.argus.R.id.type2Layout)
    protected LinearLayout type2Layout;

    @BindView(com.tellalio.android.argus.R.id.preDiabetesLayout)
    protected LinearLayout preDiabetesLayout;

    @BindView(com.tellalio.android.argus.R.id.ladaLayout)
    protected LinearLayout ladaLayout;

    @BindView(com.tellalio.android.argus.R.id.modyLayout)
    protected LinearLayout modyLayout;

    @BindView(com.tellalio.android.argus.R.id.gestationalLayout)
    protected LinearLayout gestationalLayout;

    @BindView(com.tellalio.android.argus.R.id.otherLayout)
    protected LinearLayout otherLayout;

    /**
     * Static, so one value is shared by every instance and outlives the screen. Each handled tap
     * overwrites it before logging.
     */
    private static String SELECTION = "";
    private AppEventsLogger mEventsLogger;

    public static void start(Context context) {
        context.startActivity(new Intent(context, DiabetesTypeActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.tellalio.android.argus.R.layout.activity_diabetes_type);
        ButterKnife.bind(this);

        // Every row gets the same white drawable background before any listener is attached.
        UiUtils.changeDrawableBackground(type1Layout, this, com.tellalio.android.argus.R.color.white);
        UiUtils.changeDrawableBackground(type2Layout, this, com.tellalio.android.argus.R.color.white);
        UiUtils.changeDrawableBackground(preDiabetesLayout, this, com.tellalio.android.argus.R.color.white);
        UiUtils.changeDrawableBackground(ladaLayout, this, com.tellalio.android.argus.R.color.white);
        UiUtils.changeDrawableBackground(modyLayout, this, com.tellalio.android.argus.R.color.white);
        UiUtils.changeDrawableBackground(gestationalLayout, this, com.tellalio.android.argus.R.color.white);
        UiUtils.changeDrawableBackground(otherLayout, this, com.tellalio.android.argus.R.color.white);

        // All seven rows share this activity as their listener, so onClick tells them apart by
        // view id.
        type1Layout.setOnClickListener(this);
        type2Layout.setOnClickListener(this);
        preDiabetesLayout.setOnClickListener(this);
        ladaLayout.setOnClickListener(this);
        modyLayout.setOnClickListener(this);
        gestationalLayout.setOnClickListener(this);
        otherLayout.setOnClickListener(this);
        initBackArrow();
        BackgroundLoader.loadOnboardingBackground(backgroundImage, com.tellalio.android.argus.R.drawable.background_asset);
    }

    private void initBackArrow() {
        // The back arrow is looked up by id, shows the "arrow_left" glyph from the icon map, and
        // closes the screen.
        CenteredCustomFontView backArrow = (CenteredCustomFontView) findViewById(com.tellalio.android.argus.R.id.activity_with_fragment_arrow);
        backArrow.setText(MaterialDesignIconMap.getInstance().get("arrow_left"));
        backArrow.setOnClickListener(v -> finish());
    }

    @Override
    public void onClick(View view) {
        // For example, tapping the row with id ladaLayout sets the label "LADA", logs it, and
        // moves on to brand selection.
        switch (view.getId()) {
            case com.tellalio.android.argus.R.id.type1Layout:
                SELECTION = "Type 1";
                break;
            case com.tellalio.android.argus.R.id.type2Layout:
                SELECTION = "Type 2";
                break;
            case com.tellalio.android.argus.R.id.preDiabetesLayout:
                SELECTION = " Pre-diabetes";
                break;
            case com.tellalio.android.argus.R.id.ladaLayout:
                SELECTION = "LADA";
                break;
            case com.tellalio.android.argus.R.id.modyLayout:
                SELECTION = "MODY";
                break;
            case com.tellalio.android.argus.R.id.gestationalLayout:
                SELECTION = "Gestational";
                break;
            case com.tellalio.android.argus.R.id.otherLayout:
                SELECTION = "Other";
                break;
            default:
                // An id outside the seven rows returns here, so nothing is logged and no screen
                // opens.
                return;
        }
        // The logger is created on the first handled tap and reused by later ones.
        if (mEventsLogger == null) {
            mEventsLogger = AppEventsLogger.newLogger(this);
        }
        // The event carries one "Selection" entry holding the label just set.
        Bundle params = new Bundle();
        params.putString("Selection", SELECTION);
        mEventsLogger.logEvent("AA_Onboarding - Diabetes Type", params);
        // This screen stays in the back stack, so returning from brand selection allows a
        // different choice, which logs another event.
        BrandAndDeviceTypeActivity.start(this);
    }
}
