/*
 * Shows a static soundscape information screen with a status bar styled from the theme and a
 * back-arrow glyph that runs onBackPressed, returning to the screen that opened it.
 */
package com.tellalio.android.sleeptime.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.utils.TintDrawableHelper;
import com.tellalio.android.argus.view.CenteredCustomFontView;

public class SoundscapeInfo extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_st_soundscape_info);

        TintDrawableHelper helper = new TintDrawableHelper(this);
        helper.setupStatusBarBackgroundFromTheme(this);

        CenteredCustomFontView arrow = (CenteredCustomFontView) findViewById(R.id.activity_with_fragment_arrow);
        // The arrow is a font glyph looked up by key in MaterialDesignIconMap and set as text
        // rather than as an image.
        arrow.setText(MaterialDesignIconMap.getInstance().get("arrow_left"));
        arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundscapeInfo.this.onBackPressed();
            }
        });
    }
}
