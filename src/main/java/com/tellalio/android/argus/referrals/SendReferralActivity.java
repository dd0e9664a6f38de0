/*
 * Shows a referral invitation screen whose content comes from SendReferralPresenter. The presenter
 * sets the image, title, subtitle, background colour, invite button visibility and progress
 * through the View methods. onCreate inflates the layout, binds views, then creates the presenter
 * and calls its onCreate; the close icon finishes the activity and the invite button forwards to
 * onSendInvitation. onDestroy hands teardown to the presenter.
 */
package com.tellalio.android.argus.referrals;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.ColorInt;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.common.BaseCommonActivity;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.utils.Globals;
import com.tellalio.android.argus.utils.picasso.PicassoHttps;
import com.tellalio.android.argus.view.CenteredCustomFontView;

public class SendReferralActivity extends BaseCommonActivity implements SendReferralContract.View {
    /**
     * Starts this screen from any activity; no extras are passed.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, SendReferralActivity.class);
        activity.startActivity(intent);
    }

    private SendReferralContract.Presenter presenter;

    @BindView(R.id.imageview) protected ImageView imageView;
    @BindView(R.id.cross) protected CenteredCustomFontView crossView;
    @BindView(R.id.title) protected TextView titleText;
    @BindView(R.id.subtitle) protected TextView subTitleText;
    @BindView(R.id.getpremiumtext) protected TextView getpremiumtext;
    @BindView(R.id.getPremiumView) protected RelativeLayout getPremiumView;
    @BindView(R.id.full_screen_progress) protected View progress;
    @BindView(R.id.mainView) protected LinearLayout mainView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_send_referral);
        // Binding must follow setContentView, and the presenter is created afterwards so any View
        // call it makes from onCreate finds bound views.
        ButterKnife.bind(this);

        presenter = new SendReferralPresenter(this, this);
        presenter.onCreate();
        // The close button is a font-icon view whose text is the glyph mapped to "close".
        crossView.setText(ArgusIconMap.getInstance().get("close"));
        crossView.setOnClickListener((v)->{
            finish();
        });

        Globals.changeDrawableBackground(getPremiumView, this, R.color.white);

        getPremiumView.setOnClickListener((v)->{
            presenter.onSendInvitation();
        });
    }

    @Override
    public void showProgress(boolean show) {
        progress.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showInviteData(String imageUrl, String title, String subtitle) {
        // Picasso loads the image asynchronously into imageView, while title and subtitle are set
        // immediately.
        PicassoHttps.getInstance().load(imageUrl).into(imageView);
        titleText.setText(title);
        subTitleText.setText(subtitle);
    }

    @Override
    public void setBackgroundColor(@ColorInt int color) {
        mainView.setBackgroundColor(color);
    }

    @Override
    public void setInviteButtonVisible(boolean visible) {
        // Hiding uses INVISIBLE rather than GONE, so the button keeps its space in the layout.
        if (visible) {
            getPremiumView.setVisibility(View.VISIBLE);
        } else {
            getPremiumView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is told only after the activity's own teardown has run.
        presenter.onDestroy();
    }
}
