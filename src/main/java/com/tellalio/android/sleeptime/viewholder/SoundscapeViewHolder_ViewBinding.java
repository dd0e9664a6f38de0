/*
 * Binds a SoundscapeViewHolder to a row layout: the constructor looks up every annotated id in the
 * source view and stores it in the matching holder field, and unbind sets all those fields back to
 * null. A binding can be unbound only once, since the target reference doubles as the flag.
 */
package com.tellalio.android.sleeptime.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.CenteredCustomFontView;

public class SoundscapeViewHolder_ViewBinding implements Unbinder {
  private SoundscapeViewHolder target;

  public SoundscapeViewHolder_ViewBinding(SoundscapeViewHolder target, View source) {
    this.target = target;

    // Butter Knife throws IllegalStateException naming the quoted field if an id is missing from
    // source, and the typed lookup also fails when the view is of another class.
    target.musicImg = Utils.findRequiredViewAsType(source, R.id.music_img, "field 'musicImg'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'title'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.text_descreption, "field 'description'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, com.facebook.login.R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.radioBtn = Utils.findRequiredViewAsType(source, R.id.rb_Choice, "field 'radioBtn'", RadioButton.class);
    target.playPauseDownload = Utils.findRequiredViewAsType(source, R.id.play_pause_download_btn, "field 'playPauseDownload'", CenteredCustomFontView.class);
    target.premiumCrown = Utils.findRequiredViewAsType(source, R.id.premium_crown, "field 'premiumCrown'", CenteredCustomFontView.class);
    target.downloadView = Utils.findRequiredViewAsType(source, R.id.downloadView, "field 'downloadView'", LinearLayout.class);
    // These three are looked up as plain View, so any view class is accepted.
    target.separater = Utils.findRequiredView(source, R.id.separater, "field 'separater'");
    target.separater1 = Utils.findRequiredView(source, R.id.separater1, "field 'separater1'");
    target.preview = Utils.findRequiredView(source, R.id.frame_layout, "field 'preview'");
  }

  @Override
  public void unbind() {
    SoundscapeViewHolder target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the holder's references to the row's views.
    target.musicImg = null;
    target.title = null;
    target.description = null;
    target.progressBar = null;
    target.radioBtn = null;
    target.playPauseDownload = null;
    target.premiumCrown = null;
    target.downloadView = null;
    target.separater = null;
    target.separater1 = null;
    target.preview = null;
  }
}
