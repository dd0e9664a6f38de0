/*
 * Holds the views of one soundscape list row. Each public field is filled by Butter Knife from the
 * annotated id when the matching view binding is created, and is cleared again on unbind.
 */
package com.tellalio.android.sleeptime.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.CenteredCustomFontView;

public class SoundscapeViewHolder {
    @BindView(R.id.music_img)
    public ImageView musicImg;

    @BindView(R.id.text_title)
    public TextView title;

    @BindView(R.id.text_descreption)
    public TextView description;

    /**
     * This id is taken from the com.facebook.login R class rather than the app's own.
     */
    @BindView(com.facebook.login.R.id.progress_bar)
    public ProgressBar progressBar;

    @BindView(R.id.rb_Choice)
    public RadioButton radioBtn;

    @BindView(R.id.play_pause_download_btn)
    public CenteredCustomFontView playPauseDownload;

    @BindView(R.id.premium_crown)
    public CenteredCustomFontView premiumCrown;

    @BindView(R.id.downloadView)
    public LinearLayout downloadView;

    @BindView(R.id.separater)
    public View separater;

    @BindView(R.id.separater1)
    public View separater1;

    @BindView(R.id.frame_layout)
    public View preview;
}
