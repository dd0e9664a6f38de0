/*
 * Second and last sleep-time setup screen: it tints the status bar from the theme and wires the
 * next button to open MainActivity, ending the flow. The first-launch flag is handled only in
 * SleepTimeSetup, not here.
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
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.utils.TintDrawableHelper;

public class SleepTimeSetup2 extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_st_setup_screen2);

        new TintDrawableHelper(this)
                .setupStatusBarBackgroundFromTheme(this);


        // As on the first screen, the id comes from the com.cyvoria.glucosebuddyfree R class, and
        // a layout without that view makes the next calls throw.
        Button st_nextBtn = (Button) findViewById(com.cyvoria.glucosebuddyfree.R.id.nextbtn);
        Drawable drawable = st_nextBtn.getBackground();

        st_nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SleepTimeSetup2.this, MainActivity.class);

                startActivity(intent);
                // Finishing removes the setup screen from the back stack, so Back from
                // MainActivity does not reopen it.
                finish();
            }
        });

        // The drawable was read before the listener was set; the order does not matter, since the
        // listener never touches it.
        if (drawable instanceof GradientDrawable) {
            int color = ContextCompat.getColor(this, R.color.nextbtn);
            ((GradientDrawable) drawable).setColor(color);
        }
    }
}
