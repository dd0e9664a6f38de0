/*
 * Shows the screen that celebrates a premium purchase. A slide-in image plays first, then either
 * the user's avatar or a badge with a crown, rays, rotating particles and staggered glows, and
 * finally a panel that opens the purchase screen. The presenter is created only when the first
 * slide-in ends. It fetches the profile and calls back loadAvater and loadAnimation, and the
 * profile decides which of two view sets is animated. Both sets feed the same chain,
 * handleInnerAnimation then showGlowAnimation, built from nested animation listeners and Handler
 * delays. Two launch flags read from the intent decide where the back button leads.
 */
package com.tellalio.android.argus.post_premium_purchase;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.common.BaseCommonActivity;
import com.tellalio.android.argus.events.FBLogEventsHelper;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.premium.LastChanceCounterActivity;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.utils.UiUtils;
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.ImageViewTarget;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class PostPremiumActivity extends BaseCommonActivity implements PostPremiumContract.View {

    /**
     * Intent extra keys; each is written by one of the start methods below and read back in
     * readArguments.
     */
    private static final String COMING_FROM_STARTERKIT_PARAM = "COMING_FROM_STARTERKIT_PARAM";
    private static final String COMING_FROM_UPGRADE_NEW_PREMIUM_PARAM = "COMING_FROM_UPGRADE_NEW_PREMIUM_PARAM";
    private static final String MAIN_SCREEN_INTENT_EXTRAS = "MAIN_SCREEN_EXTRAS";

    /**
     * Null until the first slide-in animation ends in onCreate, so code touching it must allow
     * null, as onDestroy does.
     */
    private PostPremiumContract.Presenter presenter;

    /**
     * Both flags stay false when the screen is opened through start(); they only steer
     * onBackPressed.
     */
    private boolean comingFromStarterkit;
    private boolean comingFromUpgradeNewPremiumActivity;

    private Bundle mainScreenIntentExtras;

    @BindView(R.id.imageView)
    protected ImageView mImageView;
    @BindView(R.id.image_view_user_details_avatar)
    protected ImageView userAvatarImageView;
    @BindView(R.id.raysView)
    protected ImageView raysView;
    @BindView(R.id.rayspParticlesView)
    protected ImageView rayspParticlesView;
    @BindView(com.cyvoria.glucosebuddyfree.R.id.profileView)
    protected RelativeLayout profileView;
    @BindView(R.id.crownView)
    protected LinearLayout crownView;
    @BindView(R.id.crownView1)
    protected LinearLayout crownView1;
    @BindView(com.cyvoria.glucosebuddyfree.R.id.premiumText)
    protected TextView premiumText;
    @BindView(R.id.crownIcon1)
    protected CenteredCustomFontView crownIcon1;
    @BindView(R.id.crownIcon)
    protected CenteredCustomFontView crownIcon;

    @BindView(R.id.glow1)
    protected ImageView glow1;
    @BindView(R.id.glow2)
    protected ImageView glow2;
    @BindView(R.id.glow3)
    protected ImageView glow3;
    @BindView(R.id.unlockFeature)
    protected RelativeLayout unlockedFeature;

    @BindView(R.id.badgeView)
    protected RelativeLayout badgeView;
    @BindView(R.id.badgeraysView)
    protected ImageView badgeraysView;
    @BindView(R.id.badgerayspParticlesView)
    protected ImageView badgerayspParticlesView;
    @BindView(R.id.badgeglow1)
    protected ImageView badgeglow1;
    @BindView(R.id.badgeglow2)
    protected ImageView badgeglow2;
    @BindView(R.id.badgeglow3)
    protected ImageView badgeglow3;

    /**
     * Held in a field because Picasso keeps Target references weakly; a local target could be
     * collected before the avatar arrives.
     */
    private Target mUserAvatarImageViewTarget;

    private FBLogEventsHelper mFBLogEventsHelper;

    /**
     * Marks the launch as coming from the upgrade flow, so pressing back later opens MainActivity.
     */
    public static void startFromUpgradeNewPremiumActivity(Context context) {
        Intent newActivity = new Intent(context, PostPremiumActivity.class);
        newActivity.putExtra(COMING_FROM_UPGRADE_NEW_PREMIUM_PARAM, true);
        context.startActivity(newActivity);
    }

    /**
     * Marks the launch as coming from the starter kit, so back leads to the last-chance counter;
     * the given bundle travels as a nested extra.
     */
    public static void startFromStarterKit(Context context, Bundle mainScreenIntentExtras) {
        Intent newActivity = new Intent(context, PostPremiumActivity.class);
        newActivity.putExtra(COMING_FROM_STARTERKIT_PARAM, true);
        newActivity.putExtra(MAIN_SCREEN_INTENT_EXTRAS, mainScreenIntentExtras);
        context.startActivity(newActivity);
    }

    /**
     * Launches with no extras, so readArguments leaves both flags false and back only closes this
     * screen.
     */
    public static void start(Context context) {
        Intent newActivity = new Intent(context, PostPremiumActivity.class);
        context.startActivity(newActivity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_premium);

        ButterKnife.bind(this);
        // Binding must come before anything touches the annotated view fields, and readArguments
        // runs before any flag is consulted.
        readArguments();

        mFBLogEventsHelper = new FBLogEventsHelper(this);
        mFBLogEventsHelper.logEvent("AA_Post_Premium_Open");

        final Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.slidein);
        MyBounceInterpolator interpolator = new MyBounceInterpolator(0.1, 30);
        myAnim.setInterpolator(interpolator);
        mImageView.startAnimation(myAnim);

        // The profile is requested only once the slide-in finishes, so the avatar or badge
        // sequence never overlaps the entrance motion.
        myAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                PostPremiumActivity.this.presenter = new PostPremiumPresenter(PostPremiumActivity.this, PostPremiumActivity.this);
                PostPremiumActivity.this.presenter.onCreate();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        crownIcon.setText(ArgusIconMap.getInstance().get("premium"));
        crownIcon1.setText(ArgusIconMap.getInstance().get("premium"));

        mUserAvatarImageViewTarget = new ImageViewTarget(userAvatarImageView, false, false);
        UiUtils.changeDrawableBackground(crownView, this, R.color.orange);
        UiUtils.changeDrawableBackground(crownView1, this, R.color.orange);

        // Leaves this screen for the purchase screen; finish keeps back from returning here.
        unlockedFeature.setOnClickListener(v -> {
            PremiumPurchaseActivity.start(PostPremiumActivity.this);
            finish();
        });

    }

    /**
     * Each flag defaults to false, so an intent with extras but without these keys behaves like
     * start().
     */
    private void readArguments() {
        Intent intent = getIntent();
        Bundle args = intent.getExtras();
        if (args != null) {
            comingFromStarterkit = args.getBoolean(COMING_FROM_STARTERKIT_PARAM, false);
            mainScreenIntentExtras = intent.getBundleExtra(MAIN_SCREEN_INTENT_EXTRAS);
            comingFromUpgradeNewPremiumActivity = args.getBoolean(COMING_FROM_UPGRADE_NEW_PREMIUM_PARAM, false);
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter exists only if the slide-in reached its end, so leaving the screen earlier
        // skips this call.
        if (this.presenter != null) {
            this.presenter.onDestroy();
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The parent call finishes this screen before the follow-up screen is started. If both
        // flags were set, the starter kit branch wins.
        super.onBackPressed();
        if (comingFromStarterkit){
            launchNextScreen();
        }
        else if (comingFromUpgradeNewPremiumActivity){
            MainActivity.start(this);
        }
    }

    private void launchNextScreen() {
        LastChanceCounterActivity.Companion.start(this);
    }

    /**
     * Picks a width for the avatar request, falling back step by step while the view has not been
     * laid out: measured width, then an explicit layout width, then a measure pass bounded by the
     * screen, then the screen width itself. For example, a wrap_content view (width param -2) on a
     * 1080-pixel-wide screen that still measures 0 yields 1080.
     */
    private int extractViewWidth(View view){
        int viewWidth = view.getMeasuredWidth();

        if(viewWidth<1){
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

            // MATCH_PARENT and WRAP_CONTENT are negative constants, so only a fixed pixel width
            // passes this check.
            if(layoutParams.width>0){
                viewWidth = layoutParams.width;
            }else{
                DisplayMetrics metrics = view.getContext().getResources().getDisplayMetrics();
                int width = metrics.widthPixels;
                int height = metrics.heightPixels;
                // AT_MOST lets the view take its natural size but no more than the screen in
                // either direction.
                view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
                viewWidth = view.getMeasuredWidth();

                if(viewWidth<1){
                    viewWidth = width;
                }
            }
        }

        return viewWidth;
    }

    /**
     * Reached only with a non-null profile; when no picture URI exists for the computed width, the
     * avatar view is left unchanged.
     */
    @Override
    public void loadAvater(UserProfile userProfile)
    {
        Uri pictureUri = userProfile.getPictureUri(extractViewWidth(userAvatarImageView));

        if(pictureUri!=null){
            // HIGH priority puts this request ahead of normal-priority requests in Picasso's
            // queue.
            PicassoImageLoader.getInstance().load(pictureUri).priority(Picasso.Priority.HIGH).into(mUserAvatarImageViewTarget);
        }
    }

    /**
     * Chooses the sequence by whether the profile has a picture. With one, the profile block
     * bounces in, the crown fades in when that ends, and the profile rays run. Without one, the
     * second crown and the badge block appear at once and the badge rays run. A null profile
     * starts no animation at all.
     */
    @Override
    public void loadAnimation(UserProfile userProfile) {

        if (userProfile != null) {
            if (userProfile.getPictureUri(extractViewWidth(userAvatarImageView)) != null) {
                final Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.bounce);
                MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 25);
                myAnim.setInterpolator(interpolator);
                // setAnimation only schedules the animation; making the view visible triggers the
                // draw that starts it.
                profileView.setAnimation(myAnim);
                profileView.setVisibility(View.VISIBLE);

                myAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        final Animation fadeinAnim = AnimationUtils.loadAnimation(PostPremiumActivity.this, R.anim.fadein);

                        crownView.setAnimation(fadeinAnim);
                        crownView.setVisibility(View.VISIBLE);

                        handleInnerAnimation(raysView, rayspParticlesView, glow1, glow2, glow3);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            } else {
                final Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.bounce);
                MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 25);
                myAnim.setInterpolator(interpolator);

                crownView1.startAnimation(myAnim);
                crownView1.setVisibility(View.VISIBLE);
                badgeView.setVisibility(View.VISIBLE);
                handleInnerAnimation(badgeraysView, badgerayspParticlesView, badgeglow1, badgeglow2, badgeglow3);
            }
        }
    }

    /**
     * The parameter names shadow the badge fields, so the body animates whichever views are
     * passed, the profile set or the badge set. After 500 ms the rays fade in over 400 ms. When
     * that ends, the rays fade out over 1000 ms and are hidden while the particles fade in over
     * 500 ms, and the particles' end hands over to showGlowAnimation.
     */
    private void handleInnerAnimation(ImageView badgeraysView, ImageView badgerayspParticlesView, ImageView badgeglow1, ImageView badgeglow2, ImageView badgeglow3) {
        new Handler().postDelayed(() -> {

            final Animation myAnim = AnimationUtils.loadAnimation(PostPremiumActivity.this, R.anim.fadein);

            myAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    final Animation myAnim1 = AnimationUtils.loadAnimation(PostPremiumActivity.this, R.anim.fadeout);
                    myAnim1.setDuration(1000);
                    badgeraysView.setAnimation(myAnim1);
                    // INVISIBLE keeps the rays hidden once the fade-out animation is over.
                    badgeraysView.setVisibility(View.INVISIBLE);
                    badgerayspParticlesView.setVisibility(View.VISIBLE);
                    final Animation myAnim2 = AnimationUtils.loadAnimation(PostPremiumActivity.this, R.anim.fadein);
                    myAnim2.setDuration(500);
                    badgerayspParticlesView.setAnimation(myAnim2);

                    myAnim2.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            showGlowAnimation(badgerayspParticlesView, badgeglow1, badgeglow2, badgeglow3);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            myAnim.setDuration(400);
            badgeraysView.setAnimation(myAnim);
            badgeraysView.setVisibility(View.VISIBLE);
        }, 500);
    }

    /**
     * Last stage of the chain: 500 ms after entry the particles start rotating without end, while
     * the premium text fades in at once. The posted delays all count from this call, not from each
     * other, so the first glow and the unlock panel run on the next pass of the message loop, and
     * the second and third glows both start at 400 ms. Each glow fades in over 800 ms. The premium
     * text and the unlock panel are fields shared by both view sets.
     */
    final void showGlowAnimation(ImageView badgerayspParticlesView, ImageView badgeglow1, ImageView badgeglow2, ImageView badgeglow3) {

        new Handler().postDelayed(() -> {
            final Animation rotateAnim = AnimationUtils.loadAnimation(PostPremiumActivity.this, R.anim.rotate);
            rotateAnim.setRepeatCount(Animation.INFINITE);
            badgerayspParticlesView.startAnimation(rotateAnim);

        }, 500);

        final Animation premiumFadeinAnim = AnimationUtils.loadAnimation(PostPremiumActivity.this, R.anim.fadein);

        premiumText.startAnimation(premiumFadeinAnim);

        premiumText.setVisibility(View.VISIBLE);
        new Handler().postDelayed(() -> {
            badgeglow1.setVisibility(View.VISIBLE);
            final Animation myAnim1 = AnimationUtils.loadAnimation(PostPremiumActivity.this, R.anim.fadein);
            myAnim1.setDuration(800);

            final Animation unlockFadeinAnim = AnimationUtils.loadAnimation(PostPremiumActivity.this, R.anim.bottom_up);
            unlockedFeature.startAnimation(unlockFadeinAnim);
            unlockedFeature.setVisibility(View.VISIBLE);

            badgeglow1.setAnimation(myAnim1);
        }, 000);

        new Handler().postDelayed(() -> {
            badgeglow2.setVisibility(View.VISIBLE);

            final Animation myAnim2 = AnimationUtils.loadAnimation(PostPremiumActivity.this, R.anim.fadein);
            myAnim2.setDuration(800);

            badgeglow2.setAnimation(myAnim2);
        }, 400);

        new Handler().postDelayed(() -> {
            badgeglow3.setVisibility(View.VISIBLE);

            final Animation myAnim3 = AnimationUtils.loadAnimation(PostPremiumActivity.this, R.anim.fadein);
            myAnim3.setDuration(800);
            badgeglow3.setAnimation(myAnim3);
        }, 400);
    }
}
