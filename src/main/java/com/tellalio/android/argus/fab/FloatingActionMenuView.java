/*
 * A floating action button that opens a fan of option buttons over a dimmed background. The fab's
 * clicks go to a presenter, which keeps the open flag and calls back into the animation methods
 * here. createViewForMenuItems inflates one item view per option into the background and keeps a
 * holder for each. On opening, each holder is slid out to a point on a quarter circle; on closing,
 * all are slid back. The presenter is created in init, dropped on detach and recreated on attach.
 */
package com.tellalio.android.argus.fab;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.view.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class FloatingActionMenuView extends FrameLayout implements FloatingActionMenuContract.View {
    /**
     * Milliseconds for every animation here, so rotation, fade and item motion finish together.
     */
    public static final int DURATION = 300;
    //region Fields
    @BindView(R.id.fab_menu_bg)
    protected ViewGroup fabMenuBackground;

    @BindView(R.id.fab)
    protected FloatingActionButton fab;

    private FloatingActionMenuContract.Presenter presenter;
    private Interpolator accelerateDecelerate = new AccelerateDecelerateInterpolator();

    /**
     * One holder per option in creation order, appended by createViewForMenuItems and read on each
     * open or close.
     */
    private List<FabMenuViewHolder> holders = new ArrayList<>();
    //endregion

    public FloatingActionMenuView(Context context) {
        super(context);
        init();
    }

    public FloatingActionMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FloatingActionMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating into this view itself is what lets the ButterKnife call that follows find the
        // fab and background by id.
        inflater.inflate( R.layout.view_floating_action_menu, this, true );
        ButterKnife.bind( this );

        presenter = new FloatingActionMenuPresenter(this);
        presenter.onCreate();

        // The cast requires the fab's parent in the inflated layout to be a RelativeLayout; the
        // margins keep the fab off the right and bottom edges.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fab.getLayoutParams();
        params.setMargins(0, 0, getResources().getDimensionPixelOffset(R.dimen.fab_margin_right), getResources().getDimensionPixelOffset(R.dimen.bottom_margin_value));
        fab.setLayoutParams(params);
        // The lambda reads the presenter field on each click, so it uses whichever presenter the
        // attach and detach hooks have put in place.
        fab.setOnClickListener(v -> presenter.onToggled());
    }

    public void setBackgroundVisible(boolean show) {
        // Visibility changes at the ends of the fade: set visible at start when showing, invisible
        // at end when hiding, so the full fade is always on screen.
        Animator.AnimatorListener animationListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (show) {
                    fabMenuBackground.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!show) {
                    fabMenuBackground.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        };

        // animate() starts on the next frame without a start call; setListener replaces any
        // listener left on this view's animator by the last toggle.
        if (show) {
            fabMenuBackground.animate()
                    .alpha(1)
                    .setDuration(DURATION)
                    .setListener(animationListener)
                    .setInterpolator(accelerateDecelerate);
        } else {
            fabMenuBackground.animate()
                    .alpha(0)
                    .setDuration(DURATION)
                    .setListener(animationListener)
                    .setInterpolator(accelerateDecelerate);
        }
    }

    public void showMainButtonOpenAnimation() {
        // rotationBy is relative, so each open at +45 must be matched by one close at -45 to bring
        // the fab back to its starting angle.
        fab.animate()
                .rotationBy(45)
                .setDuration(DURATION)
                .setInterpolator(accelerateDecelerate);
    }

    public void showMainButtonClosedAnimation() {
        fab.animate()
                .rotationBy(-45)
                .setDuration(DURATION)
                .setInterpolator(accelerateDecelerate);
    }

    public void showOptionButtonsVisible(boolean visible) {
        // Radius is three quarters of this view's measured width; for a width of 400 px the items
        // move out 300 px from the corner.
        final float TARGET_RADIUS = getMeasuredWidth() * 0.75f;
        setupMenuItemsAnimation(visible, TARGET_RADIUS);

        // setOnClickListener makes a view clickable even when given null, so setClickable
        // afterwards is what lets touches pass through the hidden background.
        fabMenuBackground.setOnClickListener(visible ? dismissListener : null);
        fabMenuBackground.setClickable(visible);
    }

    /**
     * Field initializers run after super() and before init(), so this lambda exists before the
     * first open; it reads presenter at click time.
     */
    private View.OnClickListener dismissListener = v -> presenter.onClose();


    private void setupMenuItemsAnimation(boolean visible, float radius) {
        for (FabMenuViewHolder holder : holders) {
            if (visible) {
                // Spreads items evenly from 0 to 90 degrees in integer steps. With 3 items, itemNo
                // 1, 2, 3 give 0, 45, 90; with 5 items itemNo 2 gives 90/4 = 22, truncated.
                // Math.max keeps a single item from dividing by zero and puts it at 0 degrees.
                float degree = ((holder.itemNo - 1) * 90 / Math.max(holders.size()  - 1, 1));
                double radian = Math.toRadians(degree);

                // At 45 degrees and radius 300, both targets are about 212 px; they are negated
                // below so items move left and up from the bottom-right corner.
                double targetX = radius * Math.cos(radian);
                double targetY = radius * Math.sin(radian);

                // Made visible before the slide so the movement can be seen.
                holder.view.setVisibility(View.VISIBLE);

                // animate() returns the same animator each time, so the X and Y translations set
                // in two calls run together.
                holder.view.animate()
                        .translationX(-(float) targetX)
                        .setDuration(DURATION)
                        .setInterpolator(accelerateDecelerate);

                holder.view.animate()
                        .translationY(-(float) targetY)
                        .setDuration(DURATION)
                        .setInterpolator(accelerateDecelerate);
            } else {
                // Closing only slides items back to the corner; their visibility is left as it is.
                holder.view.animate()
                        .translationX(0)
                        .setDuration(DURATION)
                        .setInterpolator(accelerateDecelerate);

                holder.view.animate()
                        .translationY(0)
                        .setDuration(DURATION)
                        .setInterpolator(accelerateDecelerate);
            }
        }
    }

    public void createViewForMenuItems(List<FabOptionMenuItem> menuItems) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        int index = 0;
        for (FabOptionMenuItem fabOption : menuItems) {
            View view = inflater.inflate(R.layout.item_floating_action_menu, this, false);
            // Pre-increment makes itemNo start at 1, which the angle formula turns into 0 degrees.
            // A second call appends more holders and restarts numbering at 1.
            FabMenuViewHolder itemViewHolder = new FabMenuViewHolder(view, ++index);

            // The icon key is looked up in ArgusIconMap and shown as text in the custom font view.
            itemViewHolder.fabIcon.setText(ArgusIconMap.getInstance().get(fabOption.icon));
            itemViewHolder.fabText.setText(getContext().getString(fabOption.text));
            itemViewHolder.itemBackground.setBackgroundColor(ContextCompat.getColor(getContext(), fabOption.backgroundColor));
            // Only the icon view carries the click; the presenter closes the menu before running
            // the option's action.
            itemViewHolder.fabIcon.setOnClickListener(v -> presenter.onOptionItemClicked(fabOption));

            // Bottom-right gravity stacks every item at the fab's corner, the origin the open
            // animation translates away from.
            view.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.RIGHT
            ));

            // Items sit inside the background, so they share its click handling and visibility.
            fabMenuBackground.addView(view);
            holders.add(itemViewHolder);
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Recreates the presenter after a detach. The new presenter starts closed whatever state
        // the views were left in.
        if (presenter == null) {
            presenter = new FloatingActionMenuPresenter(this);
            presenter.onCreate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // The presenter's view reference is cleared before the field is dropped.
        if (presenter != null) {
            presenter.onDestroy();
            presenter = null;
        }

        // The holders and their item views stay, so the menu reattached to a window still opens them.
    }
}
