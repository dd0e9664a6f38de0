/*
 * Shows a premium promotion banner inside a RelativeLayout and forwards its lifecycle and clicks
 * to a presenter. init inflates the layout, creates the presenter, binds the child views and wires
 * the button, in that order. The presenter drives the view through hideBanner and
 * showPremiumBanner. The animated path waits three seconds, then slides the banner down by
 * shrinking its top margin to zero each frame. The unanimated path sets that margin to zero at
 * once.
 */
package com.tellalio.android.argus.calories.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.calories.model.PremiumBanner;
import com.tellalio.android.argus.utils.Log;

public class PremiumBannerView extends RelativeLayout implements PremiumBannerContract.View {

    /**
     * Length in milliseconds of the slide-in animation.
     */
    private static final int BANNER_DURATION = 350;
    /**
     * Wait in milliseconds between showPremiumBanner and the start of the slide.
     */
    private static final int DELAY_MILLIS = 3000;
    @BindView(R.id.bannerView)
    protected RelativeLayout bannerView;
    @BindView(R.id.premiummsg)
    protected TextView bannerText;
    @BindView(R.id.go_premium_btn)
    protected Button premiumButtonText;
    private PremiumBannerContract.Presenter presenter;

    public PremiumBannerView(Context context) {
        super(context);
        init();
    }

    public PremiumBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PremiumBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PremiumBannerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @Override
    public void hideBanner() {
        // GONE also removes the banner from layout, so it takes no space.
        bannerView.setVisibility(GONE);
    }

    @Override
    public void showPremiumBanner(PremiumBanner premiumBanner, boolean animate) {
        // Content is applied before either branch, so both paths show the new text and colours.
        setupBannerViewValues(premiumBanner);
        if (animate) {
            scheduleAnimation();
        } else {
            showBanner();
        }
    }

    private void showBanner() {
        // The cast resolves to RelativeLayout.LayoutParams and throws ClassCastException if
        // bannerView's parent is not a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) bannerView.getLayoutParams();
        // A zero top margin is the same resting position the animation ends at.
        layoutParams.topMargin = 0;
        bannerView.requestLayout();
    }

    private void scheduleAnimation() {
        // The offset is read in pixels now, truncated to a whole pixel, and used later as the
        // slide's starting margin.
        final float bannerStartPosition = getResources().getDimensionPixelOffset(R.dimen.banner_initial_margin);
        // new Handler() uses the calling thread's Looper, so this must run on a thread that has
        // one; the view may be detached or unbound by the time the callback fires.
        new Handler().postDelayed(() -> runAnimation(bannerStartPosition), DELAY_MILLIS);
    }

    private void runAnimation(float bannerStartPosition) {
        // bannerView is null once its binding has been cleared, and the delayed callback can
        // arrive after that.
        if (bannerView == null) {
            Log.e("BANNER_VIEW", "View not active, cannot animate");
            return;
        }
        Animation translateAnimation = getTranslateAnimation(bannerStartPosition);
        translateAnimation.setDuration(BANNER_DURATION);
        translateAnimation.setFillBefore(true);
        // Keeps the transformation applied after the end; the visible movement comes from the
        // margin set each frame.
        translateAnimation.setFillAfter(true);
        translateAnimation.setAnimationListener(getAnimationListener());
        bannerView.startAnimation(translateAnimation);
    }

    private Animation.AnimationListener getAnimationListener() {
        return new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The presenter is told the slide has begun.
                presenter.onAnimationStarted();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
    }

    // Slides the banner in by shrinking its top margin from the start position to zero.
    private Animation getTranslateAnimation(final float bannerStartPosition) {
        return new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Frames that arrive after the view leaves the window are skipped, so no layout is
                // requested on a detached view.
                if (viewNotActive()) {
                    return;
                }
                super.applyTransformation(interpolatedTime, t);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bannerView.getLayoutParams();
                // Margin falls linearly with interpolated time: with a 120 px start, t=0.25 gives
                // 90 px and t=1 gives 0.
                float margin = bannerStartPosition * (1 - interpolatedTime);
                // The int cast truncates, so 90.6 becomes 90.
                layoutParams.topMargin = (int) margin;
                bannerView.requestLayout();
            }
        };
    }

    private boolean viewNotActive() {
        return !isAttachedToWindow();
    }

    private void setupBannerViewValues(PremiumBanner banner) {
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse; a null
        // field leaves the current value in place.
        if (banner.getBackgroundColor() != null) {
            bannerView.setBackgroundColor(Color.parseColor(banner.getBackgroundColor()));
        }
        if (banner.getBannerText() != null) {
            bannerText.setText(banner.getBannerText());
        }
        if (banner.getButtonText() != null) {
            premiumButtonText.setText(banner.getButtonText());
        }
    }

    public void onResume(String source) {
        presenter.onResume(source);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The presenter built in init is torn down on each detach.
        presenter.onDestroy();
    }

    private void init() {
        // Inflation must come before binding, because the bound ids only exist once the layout is
        // attached to this view.
        LayoutInflater.from(getContext()).inflate(R.layout.view_premium_banner, this, true);
        presenter = new PremiumBannerPresenter(this, getContext());
        ButterKnife.bind(this, this);
        // The click listener is set after bind, since premiumButtonText is null until then.
        premiumButtonText.setOnClickListener(view -> presenter.onPremiumClicked());
    }

}
