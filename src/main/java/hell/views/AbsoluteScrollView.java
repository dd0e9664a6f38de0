/*
 * Single-finger drags move the scroll position by the finger's travel, once it passes the touch
 * slop, and a fast release starts an OverScroller fling. computeScroll then moves the position one
 * frame at a time until the fling ends. All movement passes through overScrollBy with no
 * overscroll allowed, so the position stays within 0 and the range from
 * computeHorizontalScrollRange and computeVerticalScrollRange. Those ranges come from mScrollSize,
 * not from the children, whose sizes do not decide the content size. Saved state is held in
 * mSavedState until onLayout, so the scroll position is clipped against ranges from the new size.
 */
package hell.views;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

import hell.views.save_states.AbsoluteScrollViewSavedState;

/**
 * A view group whose children sit at absolute positions inside a content area of
 * {@link #getScrollSize()}, and which the user drags and flings across in both directions. The
 * scroll position is kept over configuration changes and put back after the next layout.
 */
public class AbsoluteScrollView extends ViewGroup {

    /**
     * Told of every change of the scroll position.
     */
    public interface OnScrollChangeListener {
        void onScrollChange(AbsoluteScrollView view, int scrollX, int scrollY);
    }

    /**
     * Content size without padding. A negative dimension means the content is as large as the
     * view in that direction.
     */
    protected Size mScrollSize = new Size(-1, -1);

    /**
     * State handed to onRestoreInstanceState, applied by restoreSavedState after the next layout.
     */
    protected Parcelable mSavedState;

    /**
     * Runs flings only; drags scroll the view directly.
     */
    private final OverScroller mScroller;
    /**
     * Obtained on the first touch event and recycled in endDrag, so it exists only during a
     * gesture.
     */
    private VelocityTracker mVelocityTracker;
    /**
     * Slop and velocity limits come from ViewConfiguration, scaled to the screen density.
     */
    private final int mTouchSlop;
    private final int mMinimumVelocity;
    private final int mMaximumVelocity;
    private boolean mIsBeingDragged;
    private float mLastMotionX;
    private float mLastMotionY;
    private OnScrollChangeListener mOnScrollChangeListener;

    public AbsoluteScrollView(Context context) {
        this(context, null);
    }

    public AbsoluteScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsoluteScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScroller = new OverScroller(context);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        setFocusable(true);
        // ViewGroups skip their own drawing by default; this turns it back on.
        setWillNotDraw(false);
    }

    public Size getScrollSize() {
        return mScrollSize;
    }

    /**
     * A null size means the content is as large as the view.
     */
    public void setScrollSize(Size scrollSize) {
        mScrollSize = scrollSize != null ? scrollSize : new Size(-1, -1);
        invalidate();
    }

    public void setScrollSize(int width, int height) {
        setScrollSize(new Size(width, height));
    }

    /**
     * Every scroll path below checks these, so a subclass that returns false from one stops the
     * range, the drag delta, the slop test and the fling velocity on that axis.
     */
    public boolean isVerticalScrollEnabled() {
        return true;
    }

    public boolean isHorizontalScrollEnabled() {
        return true;
    }

    public void setOnScrollChangeListener(OnScrollChangeListener onScrollChangeListener) {
        mOnScrollChangeListener = onScrollChangeListener;
    }

    /**
     * Largest vertical scroll offset: content height with padding less the view height.
     */
    @Override
    protected int computeVerticalScrollRange() {
        if (!isVerticalScrollEnabled() || mScrollSize.getHeight() < 0) {
            return 0;
        }
        // For example, content 2000 high with 10 of top and 10 of bottom padding in a view 800
        // high gives 1220; content shorter than the view gives 0.
        return Math.max(mScrollSize.getHeight() + getPaddingTop() + getPaddingBottom() - getHeight(), 0);
    }

    @Override
    protected int computeHorizontalScrollRange() {
        if (!isHorizontalScrollEnabled() || mScrollSize.getWidth() < 0) {
            return 0;
        }
        return Math.max(mScrollSize.getWidth() + getPaddingLeft() + getPaddingRight() - getWidth(), 0);
    }

    /**
     * scrollTo calls this for every real move, whether from a drag, a fling or a restore, so the
     * listener hears of all of them.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangeListener != null) {
            mOnScrollChangeListener.onScrollChange(this, l, t);
        }
    }

    /**
     * overScrollBy has already clamped the position to the range and hands it here; the View
     * default ignores it, so applying it is up to this override.
     */
    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        if (scrollX != getScrollX() || scrollY != getScrollY()) {
            scrollTo(scrollX, scrollY);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // measureChild takes the padding off the parent's specs before measuring each
                // visible child.
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            }
        }
        // The view's own size comes only from the specs and the minimum size, never from its
        // children.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        onLayoutChildren(changed, left, top, right, bottom);

        // Restoring after the children are laid out means the ranges used for clipping match the
        // new size; clearing the state makes it apply once only.
        if (mSavedState != null) {
            restoreSavedState();
            mSavedState = null;
        }
    }

    /**
     * Places each child at the x and y of its {@link LayoutParams}, inside the padding.
     */
    protected void onLayoutChildren(boolean changed, int left, int top, int right, int bottom) {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int x = getPaddingLeft();
            int y = getPaddingTop();
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params instanceof LayoutParams) {
                x += ((LayoutParams) params).x;
                y += ((LayoutParams) params).y;
            }
            // Children keep their measured size and are not clipped to the content size here.
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        return createSaveInstanceState(super.onSaveInstanceState());
    }

    protected Parcelable createSaveInstanceState(Parcelable superSavedState) {
        AbsoluteScrollViewSavedState savedState = new AbsoluteScrollViewSavedState(superSavedState);
        savedState.scrollPosition.set(getScrollX(), getScrollY());
        return savedState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Any BaseSavedState is kept, but restoreSavedState applies it only if it is an
        // AbsoluteScrollViewSavedState.
        if (!(state instanceof BaseSavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        super.onRestoreInstanceState(((BaseSavedState) state).getSuperState());
        mSavedState = state;
        // The saved position is applied in onLayout, which this layout request triggers.
        requestLayout();
    }

    /**
     * Scrolls back to the saved position, clipped to the current content.
     */
    protected void restoreSavedState() {
        if (mSavedState instanceof AbsoluteScrollViewSavedState) {
            AbsoluteScrollViewSavedState savedState = (AbsoluteScrollViewSavedState) mSavedState;
            savedState.clipScrollPositionToBounds(computeHorizontalScrollRange(), computeVerticalScrollRange());
            scrollTo(savedState.scrollPosition.x, savedState.scrollPosition.y);
        }
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset is false once the fling has ended, which stops the chain of
        // invalidations below.
        if (mScroller.computeScrollOffset()) {
            final int oldX = getScrollX();
            final int oldY = getScrollY();
            final int x = mScroller.getCurrX();
            final int y = mScroller.getCurrY();
            if (oldX != x || oldY != y) {
                // Moves by the change since the last frame, not to the scroller's absolute
                // position, through the same clamp that drags use.
                overScrollBy(x - oldX, y - oldY, oldX, oldY, computeHorizontalScrollRange(),
                        computeVerticalScrollRange(), 0, 0, false);
            }
            // Redraws on the next frame, so computeScroll runs again for the next step.
            postInvalidateOnAnimation();
        }
    }

    /**
     * Starts a fling with the given velocity in pixels per second.
     */
    public void fling(int velocityX, int velocityY) {
        // Bounds run from 0 to each range, so a fling that starts at 0 toward negative values does
        // not move.
        mScroller.fling(getScrollX(), getScrollY(), velocityX, velocityY,
                0, computeHorizontalScrollRange(), 0, computeVerticalScrollRange());
        postInvalidateOnAnimation();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = ev.getX();
                mLastMotionY = ev.getY();
                // A touch that lands during a fling counts as a drag at once, so the view takes
                // the touch and catches the fling instead of letting a child get a tap.
                mIsBeingDragged = !mScroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                // Slop is measured from the down position, as mLastMotionX and mLastMotionY are
                // not updated here until the drag starts.
                if (exceedsTouchSlop(ev)) {
                    startDrag(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        // Returning true takes the rest of the gesture from the children and sends it to
        // onTouchEvent.
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Touching the view stops a running fling where it is.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mLastMotionX = ev.getX();
                mLastMotionY = ev.getY();
                // Returning true for the down event is what makes the rest of the gesture come
                // here.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged && exceedsTouchSlop(ev)) {
                    startDrag(ev);
                }
                if (mIsBeingDragged) {
                    // The delta is the last position less the new one, so content follows the
                    // finger: a finger moving from y 500 up to 470 gives deltaY 30 and scrolls 30
                    // further down.
                    int deltaX = isHorizontalScrollEnabled() ? (int) (mLastMotionX - ev.getX()) : 0;
                    int deltaY = isVerticalScrollEnabled() ? (int) (mLastMotionY - ev.getY()) : 0;
                    mLastMotionX = ev.getX();
                    mLastMotionY = ev.getY();
                    // The final true flags this as a touch scroll to overScrollBy; with no
                    // overscroll allowed, the result is still clamped to the range.
                    overScrollBy(deltaX, deltaY, getScrollX(), getScrollY(), computeHorizontalScrollRange(),
                            computeVerticalScrollRange(), 0, 0, true);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mIsBeingDragged) {
                    // Velocity in pixels per second, since the unit is 1000 ms, capped at the
                    // system maximum.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    // Negated for the same reason as the drag delta: a fast upward swipe has a
                    // negative y velocity and must fling the position toward larger values.
                    int velocityX = isHorizontalScrollEnabled() ? (int) -mVelocityTracker.getXVelocity() : 0;
                    int velocityY = isVerticalScrollEnabled() ? (int) -mVelocityTracker.getYVelocity() : 0;
                    // One axis above the minimum is enough for a fling, and the slower axis keeps
                    // its velocity too.
                    if (Math.abs(velocityX) > mMinimumVelocity || Math.abs(velocityY) > mMinimumVelocity) {
                        fling(velocityX, velocityY);
                    }
                }
                endDrag();
                return true;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                return true;
        }
        return true;
    }

    private boolean exceedsTouchSlop(MotionEvent ev) {
        final float dx = isHorizontalScrollEnabled() ? Math.abs(ev.getX() - mLastMotionX) : 0;
        final float dy = isVerticalScrollEnabled() ? Math.abs(ev.getY() - mLastMotionY) : 0;
        return dx > mTouchSlop || dy > mTouchSlop;
    }

    /**
     * Resetting the last position here makes the first drag step start from where the slop was
     * passed, so the content does not jump by the slop distance.
     */
    private void startDrag(MotionEvent ev) {
        mIsBeingDragged = true;
        mLastMotionX = ev.getX();
        mLastMotionY = ev.getY();
        if (getParent() != null) {
            // Stops parents such as other scroll views from taking the gesture once the drag has
            // begun.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void endDrag() {
        mIsBeingDragged = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Params of any other type fail this check, so ViewGroup converts them through
        // generateLayoutParams.
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // A child added without params sits at the top left of the content and wraps its content.
        return new LayoutParams(0, 0, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    /**
     * Position of a child inside the content area, and its size.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {

        public int x;
        public int y;

        public LayoutParams(int x, int y, int width, int height) {
            super(width, height);
            this.x = x;
            this.y = y;
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            // Other params keep their width and height, and the position is left at 0, 0.
            if (source instanceof LayoutParams) {
                this.x = ((LayoutParams) source).x;
                this.y = ((LayoutParams) source).y;
            }
        }
    }
}
