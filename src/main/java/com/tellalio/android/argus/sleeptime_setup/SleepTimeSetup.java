/*
 * First of two sleep-time setup screens. On creation it tints the status bar from the theme,
 * clears the first-launch flag in SleepTimeParameters and wires the next button to open
 * SleepTimeSetup2. When the button's background is a GradientDrawable, it takes the nextbtn color
 * and keeps the shape from the layout.
 */
package com.tellalio.android.argus.sleeptime_setup;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.TintDrawableHelper;
import com.tellalio.android.sleeptime.SleepTimeParameters;

public class SleepTimeSetup extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_st_setup_screen);

        new TintDrawableHelper(this)
                .setupStatusBarBackgroundFromTheme(this);

        SleepTimeParameters params = new SleepTimeParameters(SleepTimeSetup.this);
        // The flag is written only while still set, so later openings of this screen skip the
        // write.
        if (params.isFirstLaunch()) {
            params.setIsFirstLaunch(false);
        }

        // The id comes from the com.cyvoria.glucosebuddyfree R class. The layout must contain a
        // view with that id, or findViewById returns null and setOnClickListener throws.
        Button st_nextBtn = (Button) findViewById(com.cyvoria.glucosebuddyfree.R.id.nextbtn);
        st_nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SleepTimeSetup.this, SleepTimeSetup2.class);

                startActivity(intent);
                // Finishing removes this screen from the back stack, so Back from SleepTimeSetup2
                // does not return to it.
                finish();
            }
        });

        Drawable drawable = st_nextBtn.getBackground();
        // setColor changes only the fill; other kinds of background keep their look from the
        // layout.
        if (drawable instanceof GradientDrawable) {
            int color = ContextCompat.getColor(this, com.tellalio.android.argus.R.color.nextbtn);
            ((GradientDrawable) drawable).setColor(color);
        }
    }
}
