/*
 * Shows the sleep-time info screen and picks its layout from a boolean in private preferences.
 * While that flag is unset, a bottom bar appears whose button closes the screen, and the flag is
 * written straight away. Once the flag is set, a back arrow closes the screen instead. It also
 * darkens the status bar and creates a premium-upsell presenter in onCreate, which onResume and
 * onPause then rely on.
 */
package com.tellalio.android.sleeptime.info;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.GoPremiumPresenter;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.common.ColorUtils;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.view.CenteredCustomFontView;

public class SleepTimeInfoActivity extends AppCompatActivity {

    private GoPremiumPresenter mGoPremiumPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleeptimeinfo);

        SharedPreferences prefs = getSharedPreferences("Sleeptime_preferences", Context.MODE_PRIVATE);

        // The flag defaults to false, so the bottom bar shows only on the visit before the flag is
        // written below.
        if(!prefs.getBoolean("mSetSleeoTime", false)) {
            RelativeLayout mLinearLayout = findViewById(R.id.bottom_layout);
            mLinearLayout.setVisibility(View.VISIBLE);
            Button mButton = findViewById(R.id.btnStarted);
            mButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            SharedPreferences mPrefs = getSharedPreferences("Sleeptime_preferences", Context.MODE_PRIVATE);
            // The flag is written as soon as the screen is created, not when the button is
            // pressed, so leaving by any route still counts. apply() saves asynchronously, and the
            // next visit reads true and takes the back-arrow branch.
            mPrefs.edit().putBoolean("mSetSleeoTime", true).apply();


        }else {
            initBackArrow();
        }

        // The status bar colour is derived from the navigation colour, with 0.2 passed as the
        // darkening amount.
        int darker = ColorUtils.darkerColor(ContextCompat.getColor(this, R.color.navigation_color),0.2f);
        ColorUtils.setStatusBarColor(this, darker);

        // This must run in onCreate, because onResume and onPause dereference mGoPremiumPresenter
        // without a null check.
        initGoPremiumButton(this);
    }

    private void initBackArrow() {
        CenteredCustomFontView icon = findViewById(R.id.activity_with_fragment_arrow);
        icon.setText(MaterialDesignIconMap.getInstance().get("arrow_left"));

        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initGoPremiumButton(Context context) {
        View parent = findViewById(R.id.activity_sleeptimeinfo_go_premium);
        mGoPremiumPresenter = new GoPremiumPresenter(context, parent, true, "ST");
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGoPremiumPresenter.onResume();
    }

    @Override
    protected void onPause() {
        // The presenter pauses before the superclass does, the reverse of onResume, where it
        // resumes after.
        mGoPremiumPresenter.onPause();
        super.onPause();
    }

}
