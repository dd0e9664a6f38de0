/*
 * Shows the children of a scrolling container, which an adapter supplies and a pluggable layout
 * positions. The layout computes item and decorator rectangles in content coordinates.
 * layoutItemViews keeps children only for rectangles that intersect the visible rect, and it
 * recycles the others into per-factory queues keyed by factory ids stored as view tags.
 * setAdapter, data changes and reported size or padding changes clear the prepared flag. The next
 * onLayout then asks the layout for the scroll size, parks every child in the reuse queues and
 * rebuilds from the visible rect. Scroll setters refresh the visible rect, and onOverScrolled
 * re-runs layoutItemViews so children follow the scroll position.
 */
package hell.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.tellalio.android.argus.R;

import hell.views.save_states.AbsoluteScrollViewSavedState;
import hell.views.save_states.CollectionViewSavedState;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * The public addView and removeView overloads all throw, so children only enter and leave through
 * the addViewInLayout, attachViewToParent, detachViewFromParent and removeViewInLayout calls made
 * by this class.
 */
public class CollectionView extends AbsoluteScrollView {

    private static final String LOG_TAG = "CollectionView";


    /**
     * Collection item views registry organized by registered factories.
     */
    protected final HashMap<Integer, CollectionItemViewFactory> mViewsFactories = new HashMap<Integer, CollectionItemViewFactory>();

    /**
     * Queues of reusable views that can be dequeued at a later point in time.
     * Organized by factory ids.
     */
    protected final HashMap<Integer, LinkedList<View>> mReusableViewsQueues = new HashMap<Integer, LinkedList<View>>();


    /**
     * View factories for decorators.
     */
    protected final HashMap<Integer, CollectionDecoratorViewFactory> mDecoratorFactories = new HashMap<Integer, CollectionDecoratorViewFactory>();


    /**
     * Reusable queues for decorator views.
     */
    protected final HashMap<Integer, LinkedList<View>> mReusableDecoratorQueues = new HashMap<Integer, LinkedList<View> >();


    /**
     * Layout system that dictates position of each of the views in the collection.
     */
    private CollectionViewLayout mLayout;

    /**
     * Subclass of {@link CollectionAdapter} that provides data that should be inflated as this view's children.
     */
    private CollectionAdapter mAdapter;


    /**
     * Current visible rect of the collection view.
     */
    private final Rect mVisibleRect = new Rect();


    /**
     * Drawn in onDraw behind the children, translated to mScrollingBackgroundRect; only drawn when
     * the layout supports a scrollable background, because setLayout otherwise sets willNotDraw.
     */
    private Drawable mScrollingBackgroundDrawable;

    /**
     * Background frame in content coordinates, copied from the layout in layoutItemViews; onDraw
     * skips the drawable while this rect has zero width or height, so nothing is drawn before the
     * first item layout pass.
     */
    private final Rect mScrollingBackgroundRect = new Rect();


    /**
     * False means the next onLayout must call prepareLayout and rebuild all children; while false,
     * layoutItemViews only discards pending detached views and restoreSavedState refuses to
     * scroll.
     */
    private boolean mDonePrepareLayout;


    /**
     * Set whenever a layout request reaches the base class and cleared at the start of onLayout;
     * while set, layoutItemViews returns immediately so scroll callbacks never position children
     * against a layout that is about to be recomputed.
     */
    private boolean mWaitForLayout;


    /**
     * Raised around layoutItemViews and the re-layout loop in onLayout so that measuring and
     * attaching children inside those passes cannot re-enter requestLayout and set mWaitForLayout.
     */
    private boolean mBlockRequestLayout;


    /**
     * Views detached with detachViewFromParent but still sitting in a reuse queue; a dequeued view
     * found here is reattached instead of added, and any still here at the end of layoutItemViews
     * are finished off with removeDetachedView.
     */
    private Set<View> mTemporaryDetachedViews = new HashSet<View>();

    /**
     * Handed to the layout in setLayout so the layout can add and remove decorator factories by
     * forwarding to this view's protected register and deregister methods.
     */
    private CollectionViewLayout.DecoratorFactoriesRegistrant mDecoratorFactoriesRegistrant = new CollectionViewLayout.DecoratorFactoriesRegistrant() {

        @Override
        public void registerDecoratorViewFactory(int decoratorFactoryId, CollectionDecoratorViewFactory collectionDecoratorViewFactory) {
            CollectionView.this.registerDecoratorViewFactory(decoratorFactoryId, collectionDecoratorViewFactory);
        }

        @Override
        public void deregisterDecoratorViewFactory(int decoratorFactoryId) {
            CollectionView.this.deregisterDecoratorViewFactory(decoratorFactoryId);
        }

    };


    /**
     * A data change only re-triggers preparation through setupAdapter; invalidation does nothing,
     * so existing children stay until the next layout.
     */
    private DataSetObserver mDataSetObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            setupAdapter();
        }

        @Override
        public void onInvalidated() {
        }


    };


    /**
     * All constructors end here; initialize runs after the base class has set up the view.
     */
    public CollectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initialize();

    }

    public CollectionView(Context context) {
        this(context, null);
    }

    public CollectionView(Context context, AttributeSet attrs) {
        // Resolves the platform scrollViewStyle attribute id by name at runtime and passes it as
        // the default style.
        this(context, attrs, Resources.getSystem().getIdentifier("scrollViewStyle", "attr", "android"));
    }

    /**
     * Forces the saved-state class to be loaded and statically initialised with the context's
     * class loader; a failure is only logged and construction continues.
     */
    private void initialize() {
        try {
            Class.forName(AbsoluteScrollViewSavedState.class.getCanonicalName(), true, getContext().getClassLoader());
        } catch(Throwable t) {
            Log.e(LOG_TAG, "Could not load class "+AbsoluteScrollViewSavedState.class.getCanonicalName()+
                    ". Somethings broken with this droid!", t);
        }
    }

    /**
     * Factories are keyed by their own getId value; replacing an existing factory first removes
     * visible views tagged with that id. The returned value is the previous factory, or null when
     * there was none.
     */
    public CollectionItemViewFactory registerItemViewFactory(CollectionItemViewFactory collectionItemViewFactory) {
        CollectionItemViewFactory previousFactory = mViewsFactories.get(collectionItemViewFactory.getId());
        if (previousFactory != null)
            removeVisibleViewsOfFactory(collectionItemViewFactory.getId());
        mViewsFactories.put(collectionItemViewFactory.getId(), collectionItemViewFactory);
        // The queue is always replaced by a new empty list, so views recycled under this id before
        // are dropped from reuse even when the factory is the same.
        mReusableViewsQueues.put(collectionItemViewFactory.getId(), new LinkedList<View>());

        return previousFactory;
    }

    /**
     * Visible views and the queue for the id are removed even when no factory is registered under
     * it, in which case null is returned.
     */
    public CollectionItemViewFactory deregisterItemViewFactory(int factoryId) {
        CollectionItemViewFactory factory = mViewsFactories.get(factoryId);
        removeVisibleViewsOfFactory(factoryId);
        mViewsFactories.remove(factoryId);
        mReusableViewsQueues.remove(factoryId);

        return factory;
    }

    /**
     * Same pattern as item factories, but keyed by the id the caller passes rather than one read
     * from the factory.
     */
    protected CollectionDecoratorViewFactory registerDecoratorViewFactory(int decoratorFactoryId, CollectionDecoratorViewFactory collectionDecoratorViewFactory) {
        CollectionDecoratorViewFactory previousFactory = mDecoratorFactories.get(decoratorFactoryId);
        if (previousFactory != null)
            removeVisibleDecoratorOfFactory(decoratorFactoryId);
        mDecoratorFactories.put(decoratorFactoryId, collectionDecoratorViewFactory);
        mReusableDecoratorQueues.put(decoratorFactoryId, new LinkedList<View>());

        return previousFactory;
    }

    protected CollectionDecoratorViewFactory deregisterDecoratorViewFactory(int decoratorFactoryId) {
        CollectionDecoratorViewFactory factory = mDecoratorFactories.get(decoratorFactoryId);
        removeVisibleDecoratorOfFactory(decoratorFactoryId);
        mDecoratorFactories.remove(decoratorFactoryId);
        mReusableDecoratorQueues.remove(decoratorFactoryId);

        return factory;
    }


    protected void deregisterDecoratorViewFactories() {
        // Copies the ids first because deregisterDecoratorViewFactory removes entries from
        // mDecoratorFactories, and removing while iterating its live key set would throw
        // ConcurrentModificationException.
        Set<Integer> factoriesIds = new HashSet<Integer>(mDecoratorFactories.keySet());
        Iterator<Integer> iterator = factoriesIds.iterator();
        while (iterator.hasNext()) {
            int id = iterator.next();
            deregisterDecoratorViewFactory(id);
        }
    }

    /**
     * Clears the old drawable's callback and pending scheduled frames, then makes this view the
     * callback of the new one so its invalidations reach this view (verifyDrawable accepts it); a
     * redraw is posted in both cases.
     */
    public void setScrollingBackgroundDrawable(Drawable scrollingBackground) {
        if (mScrollingBackgroundDrawable != null) {
            mScrollingBackgroundDrawable.setCallback(null);
            unscheduleDrawable(mScrollingBackgroundDrawable);
        }

        mScrollingBackgroundDrawable = scrollingBackground;
        if (scrollingBackground != null) {
            scrollingBackground.setCallback(this);
        }

        postInvalidateOnAnimation();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == mScrollingBackgroundDrawable || super.verifyDrawable(who);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Bounds are kept at the origin with the frame's size and the canvas is translated
        // instead. For example, a frame of (0,500,1080,2500) gives bounds (0,0,1080,2000) drawn
        // after a translate of (0,500). Because super.onDraw runs afterwards and children draw
        // later still, the background sits underneath them.
        if (mScrollingBackgroundDrawable != null && mScrollingBackgroundRect.width() > 0 &&
                mScrollingBackgroundRect.height() > 0) {
            Rect backgroundBounds = mScrollingBackgroundDrawable.copyBounds();
            // setBounds is only called when the size or origin actually differs, so a steady frame
            // does not reset bounds on every draw.
            if (backgroundBounds.height() != mScrollingBackgroundRect.height() ||
                    backgroundBounds.width() != mScrollingBackgroundRect.width() ||
                    backgroundBounds.left != 0 || backgroundBounds.top != 0) {
                backgroundBounds.top = 0;
                backgroundBounds.left = 0;
                backgroundBounds.bottom = mScrollingBackgroundRect.height();
                backgroundBounds.right = mScrollingBackgroundRect.width();
                mScrollingBackgroundDrawable.setBounds(backgroundBounds);
            }

            canvas.save();
            canvas.translate(mScrollingBackgroundRect.left, mScrollingBackgroundRect.top);
            mScrollingBackgroundDrawable.draw(canvas);
            canvas.restore();
        }

        super.onDraw(canvas);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children must receive their params from the layout, so neither default nor XML-inflated
        // params are allowed.
        throw new UnsupportedOperationException("Do not use generate default layout params!");
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        throw new UnsupportedOperationException("Do not use generate layout params!");
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only this class's own LayoutParams, meaning item or decorator params, are accepted for
        // children.
        return p instanceof LayoutParams;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T dequeueCollectionItemView(int factoryId ) {
        Iterator<View> iterator = mReusableViewsQueues.get(factoryId).iterator();
        View viewToReuse = null;
        if (iterator.hasNext()) {
            viewToReuse = iterator.next();
            iterator.remove();
        } else {
            CollectionItemViewFactory factory = mViewsFactories.get(factoryId);
            if (factory != null) {
                viewToReuse = factory.createCollectionItemView(this);
                viewToReuse.setTag(R.id.tag_collection_item_view_factory_id, factoryId);
            }
        }
        return (T)viewToReuse;
    }


    @SuppressWarnings("unchecked")
    protected <T extends View> T dequeueCollectionDecoratorView(int decoratorFactoryId) {
        Iterator<View> iterator = mReusableDecoratorQueues.get(decoratorFactoryId).iterator();
        View viewToReuse = null;
        if (iterator.hasNext()) {
            viewToReuse = iterator.next();
            iterator.remove();
        } else {
            CollectionDecoratorViewFactory factory = mDecoratorFactories.get(decoratorFactoryId);
            if (factory != null) {
                viewToReuse = factory.createCollectionDecoratorView(this);
                viewToReuse.setTag(R.id.tag_collection_item_decorator_factory_id, decoratorFactoryId);
            }
        }
        return (T)viewToReuse;
    }


    /**
     * Decorator factories belong to a layout, so all of them are deregistered (which also removes
     * visible decorators) before the new layout registers its own through the registrant. The
     * parameter shadows the field, so this.mLayout is the stored one.
     */
    public void setLayout(CollectionViewLayout mLayout) {
        if (this.mLayout != null)
            this.mLayout.setCollectionView(null, mDecoratorFactoriesRegistrant);

        deregisterDecoratorViewFactories();

        if (mLayout != null) {
            this.mLayout = mLayout;

            // Drawing is enabled only when the layout supports a scrolling background, since
            // onDraw exists solely to paint it.
            setWillNotDraw(!mLayout.supportsScrollableBackground());

            this.mLayout.setCollectionView(this, mDecoratorFactoriesRegistrant);
        } else {
            this.mLayout = null;
            mDonePrepareLayout = false;
            setWillNotDraw(true);
        }
    }

    public CollectionViewLayout getLayout() {
        return mLayout;
    }

    /**
     * Moves the observer from the old adapter to the new one before forcing a fresh preparation.
     */
    public void setAdapter(CollectionAdapter mAdapter) {
        if (this.mAdapter != null)
            this.mAdapter.unregisterDataSetObserver(mDataSetObserver);
        this.mAdapter = mAdapter;
        if (mAdapter != null)
            this.mAdapter.registerDataSetObserver(mDataSetObserver);

        setupAdapter();
    }

    /**
     * Clears the prepared flag so the next onLayout re-runs prepareLayout. With no adapter or a
     * zero-sized view, the scroll position and scroll size are also reset to zero. The
     * requestLayout is swallowed if it happens while mBlockRequestLayout is raised.
     */
    private void setupAdapter() {
        mDonePrepareLayout = false;

        if (mAdapter == null || getWidth() == 0 || getHeight() == 0) {
            scrollTo(0, 0);
            setScrollSize(0, 0);
        }

        requestLayout();
    }

    public CollectionAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Walks children from the end so removing one does not shift the indices still to be visited;
     * removed views are not queued for reuse.
     */
    private void removeVisibleDecoratorOfFactory(int factoryId) {
        final int childCount = getChildCount();

        for (int i=childCount-1; i>=0; i--) {
            View item = getChildAt(i);
            Integer viewFactoryId =
                    (Integer)item.getTag(R.id.tag_collection_item_decorator_factory_id);

            if (viewFactoryId != null && viewFactoryId.intValue() == factoryId) {
                removeViewInLayout(item);
            }
        }
    }

    /**
     * Same backward walk as for decorators, matching on the item factory-id tag.
     */
    private void removeVisibleViewsOfFactory(int factoryId) {
        final int childCount = getChildCount();

        for (int i=childCount-1; i>=0; i--) {
            View item = getChildAt(i);
            if (item != null) {
                Integer viewFactoryId =
                        (Integer)item.getTag(R.id.tag_collection_item_view_factory_id);

                if (viewFactoryId != null && viewFactoryId.intValue() == factoryId) {
                    removeViewInLayout(item);
                }
            }
        }
    }

    /**
     * Always reads index 0 because every branch takes child 0 out of the child list, either by
     * detaching or by removing it, so the next child moves into index 0. Views whose factory still
     * has a queue are detached, recorded in mTemporaryDetachedViews and pushed to the queue front;
     * all others are removed outright.
     */
    protected void temporaryDetachAllItemViews() {
        int childCount = getChildCount();
        while (childCount > 0) {
            View item = getChildAt(0);
            Integer viewFactoryId = (Integer)item.getTag(R.id.tag_collection_item_view_factory_id);
            Integer decoratorFactoryId =
                    (Integer)item.getTag(R.id.tag_collection_item_decorator_factory_id);

            if (viewFactoryId != null) {
                LinkedList<View> reusableViews = mReusableViewsQueues.get(viewFactoryId);
                if (reusableViews != null) {
                    mTemporaryDetachedViews.add(item);
                    detachViewFromParent(0);
                    // A non-null recycled tag makes layoutChild skip re-measuring unless the view
                    // has requested layout.
                    item.setTag(R.id.tag_collection_item_recycled, true);
                    reusableViews.add(0, item);
                } else
                    removeViewInLayout(item);
            } else if (decoratorFactoryId != null) {
                LinkedList<View> reusableDecoratorViews = mReusableDecoratorQueues.get(decoratorFactoryId);
                if (reusableDecoratorViews != null) {
                    mTemporaryDetachedViews.add(item);
                    detachViewFromParent(0);
                    item.setTag(R.id.tag_collection_item_recycled, true);
                    reusableDecoratorViews.add(0, item);
                } else
                    removeViewInLayout(item);
            } else {
                removeViewInLayout(item);
            }

            --childCount;
        }
    }

    @Override
    protected int computeVerticalScrollRange() {
        // A negative scroll height means the content is exactly as tall as the view; otherwise it
        // is the scroll height plus vertical padding. The result is the excess over the view
        // height, and only in vertical mode. For example, a scroll height of 3000, padding of 20
        // and 20 and a height of 1000 give 3040 - 1000 = 2040.
        int contentHeight = mScrollSize.getHeight() < 0 ? getHeight() :
                mScrollSize.getHeight() + getPaddingTop() + getPaddingBottom();
        return mLayout != null && mLayout.getScrollDirection() == CollectionViewLayout.ScrollDirection.VERTICAL ?
                Math.max( contentHeight - getHeight(), 0 ) :
                0;
    }

    @Override
    protected int computeHorizontalScrollRange() {
        // Horizontal counterpart: returns the excess of the padded content width over the view
        // width, and only in horizontal mode.
        int contentWidth = mScrollSize.getWidth() < 0 ? getWidth() :
                mScrollSize.getWidth() + getPaddingLeft() + getPaddingRight();
        return mLayout != null && mLayout.getScrollDirection() == CollectionViewLayout.ScrollDirection.HORIZONTAL ?
                Math.max( contentWidth - getWidth(), 0 ) :
                0;
    }

    @Override
    public boolean isVerticalScrollEnabled() {
        return mLayout != null && mLayout.getScrollDirection() == CollectionViewLayout.ScrollDirection.VERTICAL;
    }

    @Override
    public boolean isHorizontalScrollEnabled() {
        return mLayout != null && mLayout.getScrollDirection() == CollectionViewLayout.ScrollDirection.HORIZONTAL;
    }

    /**
     * The visible rect is the scroll offset plus the view size in content coordinates; padding is
     * not subtracted, so it covers the whole view.
     */
    protected void updateVisibleRect() {
        mVisibleRect.left = getScrollX();
        mVisibleRect.right = mVisibleRect.left + getWidth();
        mVisibleRect.top = getScrollY();
        mVisibleRect.bottom = mVisibleRect.top + getHeight();
    }

    /**
     * Returns the live rect rather than a copy, so a caller that changes it also changes what
     * layoutItemViews culls against.
     */
    public Rect getVisibleRect() {
        return mVisibleRect;
    }

    @Override
    public void addView(View child) {
        throw new IllegalStateException("CollectionView can not have direct children - use Adapter instead!");
    }

    @Override
    public void addView(View child, int index) {
        throw new IllegalStateException("CollectionView can not have direct children - use Adapter instead!");
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        throw new IllegalStateException("CollectionView can not have direct children - use Adapter instead!");
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        throw new IllegalStateException("CollectionView can not have direct children - use Adapter instead!");
    }

    @Override
    public void removeView(View view) {
        throw new IllegalStateException("CollectionView can not have direct children - use Adapter instead!");
    }

    @Override
    public void removeViewAt(int index) {
        throw new IllegalStateException("CollectionView can not have direct children - use Adapter instead!");
    }

    @Override
    public void removeAllViews() {
        throw new IllegalStateException("CollectionView can not have direct children - use Adapter instead!");
    }

    @Override
    public void removeViews(int start, int count) {
        throw new IllegalStateException("CollectionView can not have direct children - use Adapter instead!");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes regardless of mode and does not measure children; each child is
        // measured exactly to its rect in layoutChild.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    public void setScrollX(int value) {
        // Each scroll setter refreshes the visible rect after the base class has applied the new
        // offset.
        super.setScrollX(value);

        updateVisibleRect();
    }

    @Override
    public void setScrollY(int value) {
        super.setScrollY(value);

        updateVisibleRect();
    }

    @Override
    public void scrollBy(int x, int y) {
        super.scrollBy(x, y);

        updateVisibleRect();
    }

    @Override
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        return super.performAccessibilityAction(action, arguments);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // Accessibility services see this class name rather than the base class name.
        info.setClassName(CollectionView.class.getName());
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(CollectionView.class.getName());
    }

    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        // Measures a child against this view's spec minus padding, using the child params' width
        // and height.
        final ViewGroup.LayoutParams lp = child.getLayoutParams();

        final int childWidthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec,
                getPaddingLeft() + getPaddingRight(), lp.width);
        final int childHeightMeasureSpec = getChildMeasureSpec(parentHeightMeasureSpec,
                getPaddingTop() + getPaddingBottom(), lp.height);

        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    /**
     * A view can keep new params either when both old and new are item params and the view's
     * factory tag equals the adapter's factory id for the new path, or when both are decorator
     * params with the same decorator factory id. Comparing the Integer tag with the int unboxes
     * the tag.
     */
    private boolean isViewValidForItemParams(View view, LayoutParams viewLayoutParams,
                                             LayoutParams itemLayoutParams, CollectionAdapter adapter) {
        Integer viewFactoryId = (Integer)view.getTag(R.id.tag_collection_item_view_factory_id);
        Integer viewDecoratorFactoryId =
                (Integer)view.getTag(R.id.tag_collection_item_decorator_factory_id);

        return (viewLayoutParams instanceof ItemLayoutParams &&
                itemLayoutParams instanceof ItemLayoutParams &&
                viewFactoryId == adapter.getItemViewFactoryId(this, itemLayoutParams.getItemPath())) ||
                (viewLayoutParams instanceof DecoratorLayoutParams &&
                        itemLayoutParams instanceof DecoratorLayoutParams &&
                        viewDecoratorFactoryId ==
                                ((DecoratorLayoutParams)itemLayoutParams).getDecoratorFactoryId());
    }

    @Override
    protected void measureChildWithMargins(View child,
                                           int parentWidthMeasureSpec, int widthUsed,
                                           int parentHeightMeasureSpec, int heightUsed) {
        // Assumes the child's params are MarginLayoutParams; margins and the used space are
        // subtracted along with padding.
        final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

        final int childWidthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec,
                getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin
                        + widthUsed, lp.width);
        final int childHeightMeasureSpec = getChildMeasureSpec(parentHeightMeasureSpec,
                getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin
                        + heightUsed, lp.height);

        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    /**
     * Runs three passes over the children: cull views outside the visible rect into reuse queues,
     * walk the layout's visible params matching or creating a child for each in order, then drop
     * any leftovers. It does nothing while a layout is pending. When the view is not ready, it
     * only finishes removing views detached earlier.
     */
    protected void layoutItemViews() {
        if (mWaitForLayout) {
            return;
        }

        final CollectionAdapter adapter = getAdapter();
        if (isInEditMode() ||
                !mDonePrepareLayout ||
                adapter == null ||
                !adapter.isDataValid()) {
            for (View view : mTemporaryDetachedViews) {
                removeDetachedView(view, false);
            }

            mTemporaryDetachedViews.clear();
            return;
        }

        // requestLayout is swallowed from here on so that attaching and measuring children inside
        // this pass cannot set mWaitForLayout.
        mBlockRequestLayout = true;
        invalidate();

        // first recycle any views that lie outside of the visible rect
        int childrenCount = getChildCount();
        // i only advances when a child is kept, because detaching or removing shifts the next
        // child into index i. For example, with A visible, B off-screen and C visible: at i=0 A is
        // kept, at i=1 B is detached so C becomes index 1, and childrenCount drops to 2.
        for (int i=0; i<childrenCount; ) {
            View childView = getChildAt(i);

            Integer viewFactoryId =
                    (Integer)childView.getTag(R.id.tag_collection_item_view_factory_id);
            Integer viewDecoratorFactoryId =
                    (Integer)childView.getTag(R.id.tag_collection_item_decorator_factory_id);

            LayoutParams layoutParams = (LayoutParams) childView.getLayoutParams();
            // Views carrying neither factory tag, or whose queue is gone, are removed instead of
            // recycled.
            if (!Rect.intersects(mVisibleRect, layoutParams.getRect())) {
                LinkedList<View> reusableViewsList = null;
                if (viewFactoryId != null)
                    reusableViewsList = mReusableViewsQueues.get(viewFactoryId);
                else if (viewDecoratorFactoryId != null)
                    reusableViewsList = mReusableDecoratorQueues.get(viewDecoratorFactoryId);

                if (reusableViewsList != null) {
                    mTemporaryDetachedViews.add(childView);
                    detachViewFromParent(i);
                    childView.setTag(R.id.tag_collection_item_recycled, true);
                    // Pushing to the front means dequeue returns the most recently culled view
                    // first, and such a view is still in mTemporaryDetachedViews, so it can be
                    // reattached rather than re-added.
                    reusableViewsList.add(0, childView);
                } else
                    removeViewInLayout(childView);

                --childrenCount;
                continue;
            }

            i++;
        }


        // EXISTING VIEWS TO MODIFY - for each view that already exists compare its position
        // with the last position and see if we need to update it

        final List<LayoutParams> visibleLayoutParams = getLayout().getLayoutParamsForVisibleRect(mVisibleRect);

        // The background frame is only refreshed when a drawable is set and the layout supports
        // it; otherwise the previous frame is kept.
        if (mScrollingBackgroundDrawable != null && getLayout().supportsScrollableBackground()) {
            Rect backgroundFrameRect = getLayout().getBackgroundFrameForVisibleRect(mVisibleRect);
            mScrollingBackgroundRect.set(backgroundFrameRect);
        }

        // Serves as both the index of the next existing child to compare and the insertion index
        // for new ones, so children end up in the same order as visibleLayoutParams.
        int layoutParamsIndex = 0;

        // find all views and update their position
        for (LayoutParams layoutParams : visibleLayoutParams) {
            // Params the layout returned that still do not intersect the visible rect are skipped
            // and get no child.
            if (!Rect.intersects(mVisibleRect, layoutParams.getRect()))
                continue;

            View pivotView = null;
            if (layoutParamsIndex < childrenCount)
                pivotView = getChildAt(layoutParamsIndex);

            // check see if we can/should reuse
            if (pivotView != null) {
                LayoutParams oldLayoutParams = (LayoutParams) pivotView.getLayoutParams();
                // A child at the current index is kept if it holds the very same params object, or
                // params of the same class and item path whose factory still matches. Otherwise a
                // new view is inserted at this index, and the mismatched child is pushed one slot
                // further on.
                if (oldLayoutParams == layoutParams ||
                    (oldLayoutParams.getItemPath().equals(layoutParams.getItemPath()) &&
                    oldLayoutParams.getClass().equals(layoutParams.getClass()) &&
                    isViewValidForItemParams(pivotView, oldLayoutParams, layoutParams, adapter))
                ) {
                    // Dirty means the rect differs from the rect recorded at the last layout. A
                    // size change or a pending layout request needs a full layoutChild; a pure
                    // move is applied as an offset. For example, a last rect of (0,100,500,300)
                    // and a new rect of (0,400,500,600) have the same size, so the view is only
                    // shifted by 300 vertically.
                    if (layoutParams.isDirty() || pivotView.isLayoutRequested()) {
                        if (layoutParams.didSizeChange() || pivotView.isLayoutRequested())
                            layoutChild(pivotView);
                        else {
                            // only the position changed - offset the view instead of a full layout
                            int xOffset = layoutParams.getXChangeOffset();
                            int yOffset = layoutParams.getYChangeOffset();

                            if (xOffset != 0)
                                pivotView.offsetLeftAndRight(xOffset);
                            if (yOffset != 0)
                                pivotView.offsetTopAndBottom(yOffset);

                            // Clears the view's pending layout flags, since it was moved without a
                            // layout call.
                            cleanupLayoutState(pivotView);

                            layoutParams.clearDirtyState();
                        }
                    }

                    layoutParamsIndex += 1;
                } else
                    pivotView = null;
            }

            // NEW VIEW TO BE CREATED - no view currently exists, needs to be added to container
            if (pivotView == null) {
                // The adapter chooses the factory from the item path. A dequeued view still in the
                // detached set is reattached; otherwise it is added with layout requests
                // suppressed. In both cases the adapter fills the view before layoutChild measures
                // and positions it.
                if (layoutParams instanceof ItemLayoutParams) {
                    ItemLayoutParams itemParams = (ItemLayoutParams)layoutParams;
                    int factoryId = adapter.getItemViewFactoryId(this,
                            ((ItemLayoutParams) layoutParams).getItemPath());
                    pivotView = dequeueCollectionItemView(factoryId);
                    if (mTemporaryDetachedViews.contains(pivotView)) {
                        mTemporaryDetachedViews.remove(pivotView);
                        attachViewToParent(pivotView, layoutParamsIndex, itemParams);
                        adapter.fillView(this, pivotView, itemParams.getItemPath());
                        layoutChild(pivotView);
                    } else {
                        addViewInLayout(pivotView, layoutParamsIndex, itemParams, true);
                        adapter.fillView(this, pivotView, itemParams.getItemPath());
                        layoutChild(pivotView);
                    }
                } else if (layoutParams instanceof DecoratorLayoutParams) {
                    // Decorator views are never passed to the adapter; they are only reused or
                    // created and then positioned.
                    DecoratorLayoutParams itemParams = (DecoratorLayoutParams)layoutParams;
                    pivotView = dequeueCollectionDecoratorView(itemParams.getDecoratorFactoryId());
                    if (mTemporaryDetachedViews.contains(pivotView)) {
                        mTemporaryDetachedViews.remove(pivotView);
                        attachViewToParent(pivotView, layoutParamsIndex, itemParams);
                        layoutChild(pivotView);
                    } else {
                        addViewInLayout(pivotView, layoutParamsIndex, itemParams, true);
                        layoutChild(pivotView);
                    }
                }

                // layoutChild has already run by now, so a freshly created view (tag still null)
                // got measured. Setting the tag to false keeps it non-null, which lets later
                // layoutChild calls skip measuring unless the view requests layout.
                if (pivotView != null) {
                    pivotView.setTag(R.id.tag_collection_item_recycled, false);
                    layoutParamsIndex += 1;
                    // The inserted view adds a child, so the count of children still to reconcile
                    // grows by one.
                    ++childrenCount;
                }
            }
        }


        // remove excess old views that werent used
        while (layoutParamsIndex < childrenCount) {
            View child = getChildAt(layoutParamsIndex);
            removeViewInLayout(child);

            Integer viewFactoryId =
                    (Integer)child.getTag(R.id.tag_collection_item_view_factory_id);
            Integer viewDecoratorFactoryId =
                    (Integer)child.getTag(R.id.tag_collection_item_decorator_factory_id);

            LinkedList<View> reusableViewsList = null;
            if (viewFactoryId != null)
                reusableViewsList = mReusableViewsQueues.get(viewFactoryId);
            else if (viewDecoratorFactoryId != null)
                reusableViewsList = mReusableDecoratorQueues.get(viewDecoratorFactoryId);

            if (reusableViewsList != null) {
                child.setTag(R.id.tag_collection_item_recycled, true);
                reusableViewsList.add(child);
            }

            --childrenCount;
        }

        // Detached views that were not reused must be formally removed, without animation, to
        // leave a consistent child list; they stay in their queues and will come back later
        // through addViewInLayout.
        if (mTemporaryDetachedViews.size() > 0) {
            for (View view : mTemporaryDetachedViews) {
                removeDetachedView(view, false);
            }
        }

        mTemporaryDetachedViews.clear();

        mBlockRequestLayout = false;
    }

    @Override
    public void requestLayout() {
        // While blocked, requests are dropped entirely; otherwise the pending flag makes
        // layoutItemViews wait for onLayout.
        if (!mBlockRequestLayout) {
            mWaitForLayout = true;

            super.requestLayout();
        }
    }

    /**
     * Positions a child at its params' rect and records that rect as the last laid-out one, so
     * isDirty stays false until the rect changes again.
     */
    protected void layoutChild(View view) {
        LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
        Rect layoutRect = layoutParams.getRect();

        // The tag is null only for views that have never passed through the recycled or placed
        // states, so those, and any view asking for layout, are measured exactly to the rect; all
        // others only have their layout state cleared.
        boolean updateChildSize = view.getTag(R.id.tag_collection_item_recycled) == null || view.isLayoutRequested();
        if (updateChildSize)
            view.measure(MeasureSpec.makeMeasureSpec(layoutRect.width(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(layoutRect.height(), MeasureSpec.EXACTLY));
        else
            cleanupLayoutState(view);

        view.layout(layoutRect.left, layoutRect.top, layoutRect.right, layoutRect.bottom);

        layoutParams.clearDirtyState();
    }




    /**
     * Climbs from any nested descendant up to the direct child of this view, then reads that
     * child's item path. It returns null when the view is not inside this container or when the
     * direct child is a decorator.
     */
    public ItemPath getItemPathOfView(View view) {
        while(view != null) {
            ViewParent viewParent = view.getParent();
            // got wrong parent
            if (!(viewParent instanceof View)) {
                view = null;
                continue;
            }
            // got immediate parent
            else if (viewParent == this)
                break;

            // not our parent still, try again
            view = (View) viewParent;
        }

        if (view == null)
            return null;

        ItemPath path = null;

        ViewGroup.LayoutParams layoutParams  = view.getLayoutParams();
        if (layoutParams instanceof ItemLayoutParams)
            path = ((ItemLayoutParams)layoutParams).getItemPath();

        return path;
    }


    /**
     * Linear scan returning the first item child whose path equals the given one; decorators are
     * skipped even when they share the path, and null is returned when nothing matches.
     */
    public View getItemViewAtPath(ItemPath path) {
        View pathView = null;

        int childrenCount = getChildCount();
        for (int i=0; i<childrenCount; i++) {
            View childView = getChildAt(i);
            ViewGroup.LayoutParams layoutParams = childView.getLayoutParams();
            if (layoutParams instanceof ItemLayoutParams &&
                    ((ItemLayoutParams)layoutParams).getItemPath().equals(path)) {
                pathView = childView;
                break;
            }
        }

        return pathView;
    }


    /**
     * Returns -1 for null, for decorator views and for views never created by an item factory.
     */
    public int getItemViewFactoryId(View view) {
        Object lastFactoryId = view != null ? view.getTag(R.id.tag_collection_item_view_factory_id) : null;
        return lastFactoryId instanceof Integer ? (Integer)lastFactoryId : -1;
    }


    /**
     * A TreeSet orders the paths by their natural ordering and collapses duplicates, so ItemPath
     * must be Comparable.
     */
    public SortedSet<ItemPath> getVisibleItemViewsPaths() {
        SortedSet<ItemPath> paths = new TreeSet<ItemPath>();

        int childrenCount = getChildCount();
        for (int i=0; i<childrenCount; i++) {
            View view = getChildAt(i);
            if (view.getLayoutParams() instanceof ItemLayoutParams)
                paths.add(((ItemLayoutParams)view.getLayoutParams()).getItemPath());
        }

        return paths;
    }



    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Cleared first so that the layoutItemViews call inside this method is not skipped.
        mWaitForLayout = false;

        if (isInEditMode()) {
            return;
        }


        final int childCount = getChildCount();
        // Without a layout nothing is prepared and children stay untouched. Otherwise
        // prepareLayout supplies the scroll size, every child is parked in the reuse queues, the
        // base class lays out (its child hook below does nothing), and the visible children are
        // rebuilt from the queues.
        if (!mDonePrepareLayout) {
            if (mLayout == null)
                return;
            setScrollSize(getLayout().prepareLayout());
            mDonePrepareLayout = true;

            // reset views in container back to the pool
            temporaryDetachAllItemViews();
            super.onLayout(changed, left, top, right, bottom);
            // layout sub-views
            layoutItemViews();
        } else {
            // Already prepared: each child is re-laid at its current rect with layout requests
            // suppressed, then scrollTo re-applies the current offset, which refreshes the visible
            // rect.
            mBlockRequestLayout = true;

            for (int i = 0; i < childCount; i++) {
                final int chilrenCount = getChildCount();
                for (int j = 0; j < chilrenCount; j++) {
                    final View child = getChildAt(j);
                    layoutChild(child);
                }
            }

            mBlockRequestLayout = false;

            scrollTo(getScrollX(), getScrollY());
        }
    }

    @Override
    protected void onLayoutChildren(boolean changed, int left, int top, int right, int bottom) {
        // Do nothing here because CollectionView should not have any direct children managed
        // by the super class. ALL children should be managed by the CollectionView itself.
    }


    /**
     * Clamps the maximum first and the minimum second, so content smaller than the view ends at 0.
     * For example, a width of 1080, a scroll width of 1000, no padding and newX of 50 give 1130 >=
     * 1000, so newX becomes -80 and then 0. Y is applied before X, only on changed axes, and the
     * return value reports whether either changed.
     */
    private boolean setScrollOffsetWithValidation(int newX, int newY) {
        final int oldX = getScrollX();
        final int oldY = getScrollY();
        boolean scrolling = false;

        if ((newX + getWidth()) >= (getScrollSize().getWidth() + getPaddingRight() + getPaddingLeft()))
            newX = (getScrollSize().getWidth() + getPaddingRight() + getPaddingLeft()) - getWidth();
        if (newX < 0)
            newX = 0;


        if ((newY + getHeight()) >= (getScrollSize().getHeight() + getPaddingTop() + getPaddingBottom()))
            newY = (getScrollSize().getHeight() + getPaddingTop() + getPaddingBottom()) - getHeight();
        if (newY < 0)
            newY = 0;


        if (oldY != newY) {
            scrolling = true;
            setScrollY(newY);
        }

        if (oldX != newX) {
            scrolling = true;
            setScrollX(newX);
        }

        return scrolling;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Re-clamps the scroll offset for the new size and rebuilds the visible rect from the new
        // width and height. It forces a fresh preparation only if the layout says the size change
        // matters; the logged Throwable exists only to record a stack trace.
        super.onSizeChanged(w, h, oldw, oldh);

        setScrollOffsetWithValidation(getScrollX(), getScrollY());

        mVisibleRect.left = getScrollX();
        mVisibleRect.top = getScrollY();
        mVisibleRect.right = mVisibleRect.left + w;
        mVisibleRect.bottom = mVisibleRect.top + h;

        if (mDonePrepareLayout && mLayout != null && mLayout.onCollectionViewSizeChanged()) {
            Log.i(LOG_TAG, "CollectionView: Collection view size changed!", new Throwable("CollectionView: Collection view size changed!"));
            mDonePrepareLayout = false;
            requestLayout();
        }

        // HACK to correctly overscroll new scroll positions
        onOverScrolled(getScrollX(), getScrollY(), false, false);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // A padding change after preparation is treated like a size change and re-prepares the
        // layout only if the layout asks for it.
        super.setPadding(left, top, right, bottom);

        if (mDonePrepareLayout && mLayout != null && mLayout.onCollectionViewSizeChanged()) {
            mDonePrepareLayout = false;
            requestLayout();
        }
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY,
                                  boolean clampedX, boolean clampedY) {
        // After the base class applies a scroll, children are culled, recycled and created for the
        // new visible rect.
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);

        layoutItemViews();
    }

    @Override
    public void scrollTo(int x, int y) {
        // Keeps the visible rect in step with programmatic scrolls.
        super.scrollTo(x, y);

        updateVisibleRect();
    }

    @Override
    protected Parcelable createSaveInstanceState(Parcelable superSavedState) {
        final int childrenCount = getChildCount();
        ItemPath topLeftItemPath = null;
        // find top-left item - the item that is the most top left that is visible
        View firstItemView = null;
        for (int i=0; i<childrenCount; i++) {
            View view = getChildAt(i);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams instanceof ItemLayoutParams) {
                ItemPath itemPath = ((ItemLayoutParams)view.getLayoutParams()).getItemPath();
                if (topLeftItemPath == null || topLeftItemPath.compareTo(itemPath) > 0) {
                    topLeftItemPath = itemPath;
                    firstItemView = view;
                }
            }
            // has to be other layout params like decorator
            else if (!(layoutParams instanceof DecoratorLayoutParams))
            {
                // Children that are neither item nor decorator params are only logged, with an
                // exception attached for its stack trace.
                String exceptionMsg = "CollectionView ItemView at index "+i+" ("+view+") should have " +
                        "correct layout params connected here, yet instead it has: "+layoutParams;
                Log.w(LOG_TAG, exceptionMsg, new RuntimeException(exceptionMsg));
            }

        }

        Point scrollOffset = null;
        if (topLeftItemPath != null) {
            Rect visibleRect = getVisibleRect();
            Rect itemRect = ((ItemLayoutParams)firstItemView.getLayoutParams()).getRect();
            Rect resultRect = new Rect(visibleRect);
            if (resultRect.intersect(itemRect))
                scrollOffset = new Point(resultRect.left-itemRect.left, resultRect.top-itemRect.top);
            else
                scrollOffset = new Point(0,0);
        }

        return new CollectionViewSavedState(superSavedState, topLeftItemPath, scrollOffset);
    }

    @Override
    protected void restoreSavedState() {
        CollectionViewSavedState saveState = (CollectionViewSavedState)mSavedState;
        if (saveState != null) {
            ItemPath itemPath = saveState.getFirstVisibleItemPath();
            if (itemPath != null) {
                Point itemOffset = saveState.getScrollOffset();
                if (itemOffset == null)
                    itemOffset = new Point();

                CollectionAdapter adapter = getAdapter();
                CollectionViewLayout layout = getLayout();
                if (adapter != null && adapter.isDataValid()) {
                    int sectionsCount = adapter.getSectionsCount();
                    int section = itemPath.getSection();
                    // sanity check
                    if (section >= sectionsCount)
                        section = sectionsCount - 1;
                    int itemsCount = section >= 0 ? adapter.getItemsCount(section) : 0;
                    int item = itemPath.getItem();
                    // sanity check 2
                    if (item >= itemsCount)
                        item = itemsCount - 1;
                    itemPath = new ItemPath(section, item);

                    if (layout != null) {
                        ItemLayoutParams layoutParams = null;
                        try {
                            // Requires a prepared layout because only then can the layout return
                            // params for the path; any exception from the layout is caught and
                            // logged below.
                            if (mDonePrepareLayout &&
                                    (layoutParams = layout.getLayoutParamsForItemPath(itemPath)) != null) {
                                int x = layoutParams.getRect().left - itemOffset.x;
                                int y = layoutParams.getRect().top - itemOffset.y;

                                setScrollOffsetWithValidation(x, y);
                                updateVisibleRect();
                            } else if (!mDonePrepareLayout)
                                Log.w(LOG_TAG, "CollectionView: Could not restore saved state because layout has not been prepared!", new RuntimeException("CollectionView: Could not restore saved state because layout has not been prepared!"));
                            else if (layoutParams == null)
                                Log.w(LOG_TAG, "CollectionView: Could not restore saved state because layout params returned by layout were null!", new RuntimeException("CollectionView: Could not restore saved state because layout params returned by layout were null!"));
                        } catch(Throwable t) {
                            Log.e(LOG_TAG, "Could not restore saved state because of some layout problems!", t);
                        }
                    } else
                        Log.w(LOG_TAG, "CollectionView: Could not restore saved state because layout has not been set!", new RuntimeException("CollectionView: Could not restore saved state because layout has not been set!"));
                } else
                    Log.w(LOG_TAG, "CollectionView: Could not restore saved state because adapter is not connected!", new RuntimeException("CollectionView: Could not restore saved state because adapter is not connected!"));
            }
        }
    }

    /**
     * Params for decorator views; the extra factory id selects the decorator factory and queue and
     * is part of the reuse check in isViewValidForItemParams.
     */
    public static class DecoratorLayoutParams extends LayoutParams {

        private int mDecoratorFactoryId;


        public DecoratorLayoutParams(int decoratorFactoryId, int x, int y, int width, int height, ItemPath itemPath) {
            super(x, y, width, height, itemPath);
            this.mDecoratorFactoryId = decoratorFactoryId;
        }

        public DecoratorLayoutParams(int decoratorFactoryId, Rect itemBounds, ItemPath itemPath) {
            super(itemBounds, itemPath);
            this.mDecoratorFactoryId = decoratorFactoryId;
        }

        public DecoratorLayoutParams(ViewGroup.LayoutParams lp) {
            super(lp);
            // The base constructor has already required this class's LayoutParams; this
            // additionally requires decorator params so the factory id can be copied.
            if (!(lp instanceof DecoratorLayoutParams))
                throw new IllegalStateException("Input param is not a CollectionView.LayoutParams subclass!");

            this.mDecoratorFactoryId = ((DecoratorLayoutParams) lp).getDecoratorFactoryId();
        }

        public int getDecoratorFactoryId() {
            return mDecoratorFactoryId;
        }

        @Override
        protected Object clone() throws CloneNotSupportedException {
            // The base clone gives a fresh rect and a reset last rect, so the clone counts as
            // dirty.
            DecoratorLayoutParams result = (DecoratorLayoutParams)super.clone();
            result.mDecoratorFactoryId = mDecoratorFactoryId;
            return result;
        }

        @Override
        public boolean equals(Object o) {
            // Equal only when the other object is decorator params with the same path, rect and
            // factory id.
            boolean theSame = o == this;
            if (!theSame && o instanceof DecoratorLayoutParams) {
                DecoratorLayoutParams clp = (DecoratorLayoutParams)o;
                if (getItemPath().equals(clp.getItemPath()) && getRect().equals(clp.getRect()) &&
                        mDecoratorFactoryId == clp.getDecoratorFactoryId())
                    theSame = true;
            }

            return theSame;
        }

        @Override
        public int hashCode() {
            // Adds the factory id to the base hash, so params differing only in factory id usually
            // hash differently.
            return super.hashCode() + mDecoratorFactoryId * 31 + 17;
        }
    }


    /**
     * Marks params whose views come from item factories and are filled by the adapter; code tells
     * them apart from decorators with instanceof.
     */
    public static class ItemLayoutParams extends LayoutParams {

        public ItemLayoutParams(int x, int y, int width, int height, ItemPath itemPath) {
            super(x, y, width, height, itemPath);
        }

        public ItemLayoutParams(Rect itemBounds, ItemPath itemPath) {
            super(itemBounds, itemPath);
        }

        public ItemLayoutParams(ViewGroup.LayoutParams lp) {
            super(lp);
        }


    }


    /**
     * Holds the item path, the rect the layout assigns and the rect last applied to the view.
     * Comparing the two rects drives the dirty, size-change and offset logic in layoutItemViews.
     * The last rect starts at (0,0,0,0), so fresh params are dirty unless their rect is also empty
     * at the origin.
     */
    public static abstract class LayoutParams extends AbsoluteScrollView.LayoutParams implements Cloneable {

        private ItemPath mItemPath;

        private Rect mLayoutRect;
        private Rect mLastLayoutRect;


        public LayoutParams(int x, int y, int width, int height, ItemPath itemPath) {
            super(x, y, width, height );
            // The path must be non-null because equals, hashCode and the reuse checks dereference
            // it.
            Objects.requireNonNull(itemPath, "ItemPath cannot be null!");

            this.mLastLayoutRect = new Rect(0,0,0,0);
            // Width and height are turned into right and bottom edges; for example, (10,20,100,50)
            // becomes the rect (10,20,110,70).
            this.mLayoutRect = new Rect(x, y, width+x, height+y);
            this.mItemPath = itemPath;
        }

        public LayoutParams(Rect itemBounds, ItemPath itemPath) {
            super(itemBounds.left, itemBounds.top, itemBounds.width(), itemBounds.height());
            Objects.requireNonNull(itemPath, "ItemPath cannot be null!");

            this.mLastLayoutRect = new Rect(0,0,0,0);
            // Copies the bounds, so later changes to the caller's rect do not move these params.
            this.mLayoutRect = new Rect(itemBounds);
            this.mItemPath = itemPath;
        }

        public LayoutParams(ViewGroup.LayoutParams lp) {
            super(lp);
            // super(lp) runs first, so the type is checked only after the base copy; only this
            // class's LayoutParams can be copied.
            if (!(lp instanceof LayoutParams))
                throw new IllegalStateException("Input param is not a CollectionView.LayoutParams subclass!");

            ItemPath itemPath = ((LayoutParams) lp).getItemPath();
            Objects.requireNonNull(itemPath, "ItemPath cannot be null!");

            this.mLastLayoutRect = new Rect(0,0,0,0);
            // Only the current rect is copied; the last rect is reset, so the copy starts dirty.
            this.mLayoutRect = new Rect(((LayoutParams) lp).getRect());
            this.mItemPath = itemPath;
        }

        @Override
        protected Object clone() throws CloneNotSupportedException {
            LayoutParams result = (LayoutParams)super.clone();
            // Object.clone copies fields shallowly, so the rects are replaced to stop the clone
            // sharing them with the original.
            result.mLayoutRect = new Rect(result.mLayoutRect);
            result.mLastLayoutRect = new Rect(0,0,0,0);
            return result;
        }

        @Override
        public boolean equals(Object o) {
            boolean theSame = o == this;
            if (!theSame && o instanceof LayoutParams) {
                LayoutParams clp = (LayoutParams)o;
                // The last rect and the concrete class are ignored, so item params compare equal
                // to any params with the same path and rect.
                if (mItemPath.equals(clp.getItemPath()) && mLayoutRect.equals(clp.getRect()))
                    theSame = true;
            }

            return theSame;
        }

        @Override
        public int hashCode() {
            // Built from the same path and rect edges that equals compares, so equal params hash
            // alike.
            int result = mItemPath.hashCode();
            result = 31 * result + 17;
            result = 31 * result + mLayoutRect.left;
            result = 31 * result + mLayoutRect.top;
            result = 31 * result + mLayoutRect.right;
            result = 31 * result + mLayoutRect.bottom;
            return result + 1;
        }


        /**
         * Returns the live rect; changing it through this reference is what makes isDirty report a
         * change at the next layout pass.
         */
        public Rect getRect() {
            return mLayoutRect;
        }


        public ItemPath getItemPath() {
            return mItemPath;
        }



        /**
         * True whenever any edge differs from the rect last applied to the view.
         */
        private boolean isDirty() {
            return !mLayoutRect.equals(mLastLayoutRect);
        }

        /**
         * For example, last (0,100,500,300) and current (0,400,500,600) both measure 500 by 200,
         * so this is false and only the offsets (0 and 300) are applied.
         */
        private boolean didSizeChange() {
            return mLastLayoutRect.width() != mLayoutRect.width() || mLastLayoutRect.height() != mLayoutRect.height();
        }

        private int getXChangeOffset() {
            return mLayoutRect.left - mLastLayoutRect.left;
        }

        private int getYChangeOffset() {
            return mLayoutRect.top - mLastLayoutRect.top;
        }

        /**
         * Copies the current rect into the last rect, so isDirty is false and both offsets are 0
         * until the rect changes again.
         */
        private void clearDirtyState() {
            mLastLayoutRect.set(mLayoutRect.left, mLayoutRect.top, mLayoutRect.right, mLayoutRect.bottom);
        }

    }

}
