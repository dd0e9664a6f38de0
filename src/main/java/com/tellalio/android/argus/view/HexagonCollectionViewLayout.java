/*
 * Lays out an adapter's items as a vertically scrolling honeycomb whose rows alternate between the
 * full column count and one cell fewer, each section taking its own run of rows. prepareLayout
 * reads the view's size and padding, derives hexagon size and column count, maps rows to sections
 * and returns the content size. The rect and item-path queries then build each row's item and
 * decorator params on first use and cache them in its RowInfo until the next prepareLayout, so
 * prepareLayout must run first. With a missing-hexagons factory, decorators fill the half cells
 * beside short rows and the empty cells of a section's partial row.
 */
package com.tellalio.android.argus.view;

import android.graphics.Rect;

import hell.views.CollectionAdapter;
import hell.views.CollectionDecoratorViewFactory;
import hell.views.CollectionView;
import hell.views.CollectionViewLayout;
import hell.views.ItemPath;
import hell.views.Size;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HexagonCollectionViewLayout implements CollectionViewLayout {

    private static final double SQRT_3 = Math.sqrt(3.0);
    private static final int MISSING_HEXAGONS_FACTORY_ID = 0;

    /**
     * A weak reference does not keep the view reachable; getCollectionView yields null before
     * setCollectionView or once the view is collected, and prepareLayout then returns null.
     */
    private WeakReference<CollectionView> mWeakCollectionView;
    private CollectionDecoratorViewFactory mMissingHexagonsFactory;
    private Size mDesiredHexagonSize;
    private Size mHexagonSize;
    private Size mSize;
    /**
     * mPadding mirrors the view padding as of the last onCollectionViewSizeChanged;
     * mCachedBackgroundRect is one instance overwritten by every getBackgroundFrameForVisibleRect
     * call.
     */
    private Rect mPadding, mCachedBackgroundRect;
    private int mMaxColumnsCount;
    /**
     * mHeightOverlap is a quarter of the hexagon height, how far consecutive rows interlock
     * vertically; mWidthOverlap is half the horizontal cell pitch, the shift of short rows against
     * full ones.
     */
    private int mHeightOverlap, mWidthOverlap;
    private int mMinimumHexagonSpacing;
    private int mCollectionViewVisibleWidth, mCollectionViewVisibleHeight;
    /**
     * Left offset that centres the column block inside the visible width; computeLayoutVariables
     * first stores the used width here, then replaces it with half of what is left over.
     */
    private int mNotScrollableDimensionOffset;
    private int mRowsCount;
    /**
     * Either 0 or 1, chosen from section 0 alone; a row is short (one cell fewer) when its
     * absolute index plus this value is odd.
     */
    private int mFirstRowOddness;
    private boolean mStackSectionsFromBottom;
    private RowInfo[] mRowsArray;
    private SectionInfo[] mSectionsArray;
    /**
     * Vertical offset that centres content shorter than the visible height; 0 when the content is
     * taller.
     */
    private int mTopOffset;
    /**
     * One list cleared and refilled on each visible-rect query, so a caller sees its contents
     * change on the next call.
     */
    private ArrayList<CollectionView.LayoutParams> mCachedLayoutParamsList;

    public HexagonCollectionViewLayout(boolean stackSectionsFromBottom, HexagonDimension hexagonDimensions) {
        mDesiredHexagonSize = hexagonDimensions.getHexagonSize();
        mMinimumHexagonSpacing = hexagonDimensions.getItemMargin();
        mCachedLayoutParamsList = new ArrayList<>(36);
        mCachedBackgroundRect = new Rect();
        mStackSectionsFromBottom = stackSectionsFromBottom;
        mPadding = new Rect();
    }

    /**
     * Only with this constructor do short rows and partial rows get decorator params; otherwise
     * mMissingHexagonsFactory stays null and only items are placed.
     */
    public HexagonCollectionViewLayout(boolean stackSectionsFromBottom, HexagonDimension hexagonDimensions, CollectionDecoratorViewFactory missingHexagonsFactory) {
        this(stackSectionsFromBottom, hexagonDimensions);
        mMissingHexagonsFactory = missingHexagonsFactory;
    }

    @Override
    public void setCollectionView(CollectionView collectionView, DecoratorFactoriesRegistrant decoratorFactoriesRegistrant) {
        mWeakCollectionView = new WeakReference<>(collectionView);
        if(collectionView != null) {
            if(mMissingHexagonsFactory != null) {
                decoratorFactoriesRegistrant.registerDecoratorViewFactory(MISSING_HEXAGONS_FACTORY_ID, mMissingHexagonsFactory);
            }
        } else {
            decoratorFactoriesRegistrant.deregisterDecoratorViewFactory(MISSING_HEXAGONS_FACTORY_ID);
        }
    }

    @Override
    public CollectionView getCollectionView() {
        return mWeakCollectionView != null ? mWeakCollectionView.get() : null;
    }

    @Override
    public ScrollDirection getScrollDirection() {
        return ScrollDirection.VERTICAL;
    }

    /**
     * Derives how many full cells fit across the visible width and the hexagon size used. Example:
     * width 1000, desired width 306, gap 20 gives 1000/306 = 3, and 3*306 + 4*20 = 998 fits, so 3
     * columns; the centring offset becomes (1000 - 998)/2 = 1, height round(306*2/√3) = 353,
     * height overlap 353/4 = 88, width overlap (306 + 20)/2 = 163.
     */
    private void computeLayoutVariables() {
        final ScrollDirection scrollDirection = getScrollDirection();
        final int visibleScrollableSize = (ScrollDirection.HORIZONTAL == scrollDirection) ? mCollectionViewVisibleHeight : mCollectionViewVisibleWidth;
        final int desiredHexagonScrollableSize = (ScrollDirection.HORIZONTAL == scrollDirection) ? mDesiredHexagonSize.getHeight() : mDesiredHexagonSize.getWidth();
        int hexagonScrollableSize = desiredHexagonScrollableSize;
        int maxColumnsCount = visibleScrollableSize / desiredHexagonScrollableSize;
        // Removes columns until n cells plus n + 1 gaps (outer edges and between cells) fit; the >
        // 0 guard stops the loop at zero.
        while (maxColumnsCount * hexagonScrollableSize + (maxColumnsCount + 1) * mMinimumHexagonSpacing > visibleScrollableSize && maxColumnsCount > 0) {
            maxColumnsCount--;
        }
        // Fewer than two columns, zero included, falls back to one column whose width is two
        // thirds of the visible width minus one gap, capped at the desired width; visible 300 and
        // gap 20 give round(2*280/3) = 187.
        if (maxColumnsCount < 2) {
            maxColumnsCount = 1;
            if (ScrollDirection.HORIZONTAL == scrollDirection) {
                hexagonScrollableSize = Math.min(Math.round(2 * (visibleScrollableSize - mMinimumHexagonSpacing) / (float)3), mDesiredHexagonSize.getHeight());
            } else {
                hexagonScrollableSize = Math.min(Math.round(2 * (visibleScrollableSize - mMinimumHexagonSpacing) / (float)3), mDesiredHexagonSize.getWidth());
            }
        }

        mNotScrollableDimensionOffset = mMinimumHexagonSpacing + maxColumnsCount * (hexagonScrollableSize + mMinimumHexagonSpacing);

        final int hexagonNotScrollableSize;
        final int visibleNotScrollableSize;
        if (ScrollDirection.HORIZONTAL == scrollDirection) {
            hexagonNotScrollableSize = hexagonScrollableSize;
            hexagonScrollableSize = (int) Math.round(hexagonNotScrollableSize / (double)2 * SQRT_3);
            visibleNotScrollableSize = mCollectionViewVisibleHeight;
        } else {
            // Pointy-top hexagon proportion: height is width times 2/√3.
            hexagonNotScrollableSize = (int) Math.round(hexagonScrollableSize * 2 / SQRT_3);
            visibleNotScrollableSize = mCollectionViewVisibleWidth;
        }

        // Turns the used width into the left margin that centres the block; the used width counts
        // full rows only, and short rows are shifted inside it by mWidthOverlap.
        mNotScrollableDimensionOffset = (visibleNotScrollableSize - mNotScrollableDimensionOffset) / 2;

        mHexagonSize = new Size(hexagonScrollableSize, hexagonNotScrollableSize);
        mMaxColumnsCount = maxColumnsCount;

        mHeightOverlap = mHexagonSize.getHeight()/4;
        mWidthOverlap = (mHexagonSize.getWidth() + mMinimumHexagonSpacing) / 2;
    }

    @Override
    public Size prepareLayout() {
        final CollectionView collectionView = getCollectionView();
        if(collectionView == null) {
            return null;
        }

        final CollectionAdapter adapter = collectionView.getAdapter();
        if(adapter == null) {
            return null;
        }
        onCollectionViewSizeChanged();
        computeLayoutVariables();
        mRowsCount = prepareSectionsList(adapter);
        mSize = computeSize(getScrollDirection(), mRowsCount);
        // Example: visible height 2000 and content height 1500 give a top offset of 250.
        mTopOffset = (getScrollDirection() == ScrollDirection.VERTICAL) ? Math.max(0, (mCollectionViewVisibleHeight - mSize.getHeight())/2) : 0;
        return mSize;
    }

    /**
     * Grows geometrically and never shrinks: capacity 5 yields 8 slots and capacity 8 yields 16,
     * while an array already long enough is returned as is with its old objects reused. Every new
     * slot is filled so setup can be called on any index below the capacity.
     */
    private final SectionInfo[] ensureArrayCapacity(SectionInfo[] array, int capacity) {
        int targetCapacity = Math.max(capacity, Integer.highestOneBit(capacity) << 1);
        if (array == null) {
            array = new SectionInfo[targetCapacity];
            for (int i = 0; i < targetCapacity; i++) {
                array[i] = new SectionInfo();
            }
        } else if (array.length < capacity) {
            int oldCapacity = array.length;
            array = Arrays.copyOf(array, targetCapacity);
            for (int i = oldCapacity; i < targetCapacity; i++) {
                array[i] = new SectionInfo();
            }
        }

        return array;
    }

    /**
     * Same growth rule as the SectionInfo overload; the column counts passed to RowInfo only set
     * its lists' initial capacity.
     */
    private final RowInfo[] ensureArrayCapacity(RowInfo[] array, int capacity) {
        final int targetCapacity = Math.max(capacity, Integer.highestOneBit(capacity) << 1);
        if (array == null) {
            array = new RowInfo[targetCapacity];
            for (int i = 0; i < targetCapacity; i++) {
                array[i] = new RowInfo(mMaxColumnsCount, mMaxColumnsCount + 1);
            }
        } else if (array.length < capacity) {
            final int oldCapacity = array.length;
            array = Arrays.copyOf(array, targetCapacity);
            for (int i = oldCapacity; i < targetCapacity; i++) {
                array[i] = new RowInfo(mMaxColumnsCount, mMaxColumnsCount + 1);
            }
        }

        return array;
    }

    /**
     * Assigns each section a contiguous run of rows and returns the total. Items are counted in
     * objects of 2*columns - 1, a full row plus a short row, and a remainder takes one or two
     * further rows depending on whether the next row is full or short.
     */
    private final int prepareSectionsList(CollectionAdapter adapter) {
        final int sectionsCount = adapter.getSectionsCount();
        mSectionsArray = ensureArrayCapacity(mSectionsArray, sectionsCount);

        // Example: 3 columns give objects of 5 items.
        final int columnsObjectSpan = mMaxColumnsCount + mMaxColumnsCount - 1;
        final float inverseColumnsObjectSpan = 1f / (float)columnsObjectSpan;
        int totalRowsCount = 0;
        mFirstRowOddness = 0;

        // Let's see if first row will be odd
        int itemsCountInCurrentSection, remainingItemsCountInCurrentSection, obtainedObjects, rowsOccupiedByObjects, itemsPositionOffsetInSection;
        // Only section 0 sets the parity: whole objects always use an even number of rows, so
        // oddness becomes 1 when its remainder exceeds the full column count or when it has no
        // remainder (an empty section included), and stays 0 otherwise.
        if (sectionsCount > 0) {
            itemsCountInCurrentSection = adapter.getItemsCount(0);
            remainingItemsCountInCurrentSection = itemsCountInCurrentSection % columnsObjectSpan;
            obtainedObjects = (int)(itemsCountInCurrentSection * inverseColumnsObjectSpan);
            rowsOccupiedByObjects = 2 * obtainedObjects;
            if (remainingItemsCountInCurrentSection > 0) {
                if (remainingItemsCountInCurrentSection > mMaxColumnsCount - (totalRowsCount + rowsOccupiedByObjects) % 2) {
                    mFirstRowOddness = 1;
                }
            } else {
                mFirstRowOddness = 1;
            }
        }

        // This code calculates positions for each rows
        SectionInfo section = null;
        for (int i = 0; i < sectionsCount; i++) {
            itemsCountInCurrentSection = adapter.getItemsCount(i);
            remainingItemsCountInCurrentSection = itemsCountInCurrentSection % columnsObjectSpan;
            obtainedObjects = (int)(itemsCountInCurrentSection * inverseColumnsObjectSpan);
            rowsOccupiedByObjects = 2 * obtainedObjects;
            if (remainingItemsCountInCurrentSection > 0) {
                // A row holds one cell fewer when its absolute index plus mFirstRowOddness is odd;
                // a remainder larger than that row spills into one further row, whose capacity is
                // recomputed.
                int availableColumnsCountInLastRow = mMaxColumnsCount - (totalRowsCount + rowsOccupiedByObjects + mFirstRowOddness) % 2;
                if (remainingItemsCountInCurrentSection > availableColumnsCountInLastRow) {
                    rowsOccupiedByObjects++;
                    remainingItemsCountInCurrentSection -= availableColumnsCountInLastRow;
                    availableColumnsCountInLastRow = mMaxColumnsCount - (totalRowsCount + rowsOccupiedByObjects + mFirstRowOddness) % 2;
                }
                rowsOccupiedByObjects++;
                // Stacking from the bottom puts the empty cells at the start of the section's
                // first row so its last row ends full. Example with 3 columns, 7 items, start row
                // 0, oddness 0: one object uses rows 0 and 1, the remainder 2 fits the full row 2
                // of 3 cells, so the section takes 3 rows with offset 1.
                if (mStackSectionsFromBottom) {
                    itemsPositionOffsetInSection = availableColumnsCountInLastRow - remainingItemsCountInCurrentSection;
                } else {
                    itemsPositionOffsetInSection = 0;
                }
            } else {
                itemsPositionOffsetInSection = 0;
            }
            // An empty section gets 0 rows, so no row points to it.
            mSectionsArray[i].setup(totalRowsCount, rowsOccupiedByObjects, i, itemsCountInCurrentSection, itemsPositionOffsetInSection);
            totalRowsCount += rowsOccupiedByObjects;
        }

        mRowsArray = ensureArrayCapacity(mRowsArray, totalRowsCount);

        // Every row is re-pointed at its section and its cached params cleared, so params are
        // rebuilt lazily after each prepareLayout.
        for (int i = 0; i < sectionsCount; i++) {
            section = mSectionsArray[i];
            final int firstRowIndex = section.getFirstRowIndex();
            final int count = firstRowIndex + section.getRowsCount();

            for (int j = firstRowIndex; j < count; j++) {
                mRowsArray[j].setup(section);
            }
        }

        return totalRowsCount;
    }

    /**
     * Width is the visible width without padding; height is one gap and one overlap plus one pitch
     * of height + gap - overlap per row, leaving a gap below the last row. Example: height 353,
     * gap 20, overlap 88 and 4 rows give 20 + 88 + 4*285 = 1248; zero rows still give 108.
     */
    public Size computeSize(ScrollDirection scrollDirection, int rowsCount) {
        if(scrollDirection != ScrollDirection.VERTICAL) {
            throw new UnsupportedOperationException("Not yet implemented!");
        }

        final int collectionViewSize = mCollectionViewVisibleWidth;
        final int viewHeight = mMinimumHexagonSpacing + mHeightOverlap + rowsCount * (mHexagonSize.getHeight() + mMinimumHexagonSpacing - mHeightOverlap);

        return new Size(collectionViewSize, viewHeight);
    }

    /**
     * One section's run of rows: first absolute row, row count, item count and the number of empty
     * leading cells when stacking from the bottom. The -1 values mark a slot not yet passed to
     * setup; the offset starts at 0.
     */
    private static final class SectionInfo {
        private int mFirstRowIndex;
        private int mSectionIndex;
        private int mRowsCount;
        private int mItemsCount;
        private int mItemsPositionOffset;


        public SectionInfo() {
            mFirstRowIndex = -1;
            mSectionIndex = -1;
            mRowsCount = -1;
            mItemsCount = -1;
        }

        public int getFirstRowIndex() {
            return mFirstRowIndex;
        }

        public int getSectionIndex() {
            return mSectionIndex;
        }

        public int getItemsCount() {
            return mItemsCount;
        }

        public int getRowsCount() {
            return mRowsCount;
        }

        public int getItemsPositionOffset() {
            return mItemsPositionOffset;
        }

        public void setup(int firstRowIndex, int rowsCount, int sectionIndex, int itemsCount, int itemsPositionOffset) {
            mFirstRowIndex = firstRowIndex;
            mRowsCount = rowsCount;
            mSectionIndex = sectionIndex;
            mItemsCount = itemsCount;
            mItemsPositionOffset = itemsPositionOffset;
        }
    }

    /**
     * Per-row cache of generated params plus a flag telling whether they were built; setup
     * re-points the row and empties both lists so the next query rebuilds them.
     */
    private static final class RowInfo {
        private boolean mGenerated;
        private SectionInfo mSectionInfo;
        private ArrayList<CollectionView.ItemLayoutParams> mItemsLayoutParams;
        private ArrayList<CollectionView.DecoratorLayoutParams> mDecoratorLayoutParams;

        public RowInfo(int maxItems, int maxDecorators) {
            mItemsLayoutParams = new ArrayList<>(maxItems);
            mDecoratorLayoutParams = new ArrayList<>(maxDecorators);
        }

        public void setup(SectionInfo sectionInfo) {
            mSectionInfo = sectionInfo;
            mGenerated = false;
            mItemsLayoutParams.clear();
            mDecoratorLayoutParams.clear();
        }

        public boolean isGenerated() {
            return mGenerated;
        }

        public void setGenerated(boolean generated) {
            mGenerated = generated;
        }

        public SectionInfo getSectionInfo() {
            return mSectionInfo;
        }

        public ArrayList<CollectionView.ItemLayoutParams> getItemsLayoutParamsList() {
            return mItemsLayoutParams;
        }

        public ArrayList<CollectionView.DecoratorLayoutParams> getDecoratorsLayoutParamsList() {
            return mDecoratorLayoutParams;
        }


    }

    @Override
    public boolean onCollectionViewSizeChanged() {
        final CollectionView collectionView = getCollectionView();

        if(collectionView == null) {
            return false;
        }

        final int lastCollectionViewVisibleWidth = mCollectionViewVisibleWidth;
        final int lastCollectionViewVisibleHeight = mCollectionViewVisibleHeight;
        mCollectionViewVisibleWidth = collectionView.getWidth() - collectionView.getPaddingLeft() - collectionView.getPaddingRight();
        mCollectionViewVisibleHeight = collectionView.getHeight() - collectionView.getPaddingTop() - collectionView.getPaddingBottom();

        boolean paddingChanged = false;

        if(mPadding.left != collectionView.getPaddingLeft()) {
            mPadding.left = collectionView.getPaddingLeft();
            paddingChanged = true;
        }

        if(mPadding.top != collectionView.getPaddingTop()) {
            mPadding.top = collectionView.getPaddingTop();
            paddingChanged = true;
        }

        if(mPadding.right != collectionView.getPaddingRight()) {
            mPadding.right = collectionView.getPaddingRight();
            paddingChanged = true;
        }

        if(mPadding.bottom != collectionView.getPaddingBottom()) {
            mPadding.bottom = collectionView.getPaddingBottom();
            paddingChanged = true;
        }

        final ScrollDirection scrollDirection = getScrollDirection();
        return  paddingChanged ||
                (ScrollDirection.HORIZONTAL == scrollDirection && mCollectionViewVisibleHeight != lastCollectionViewVisibleHeight) ||
                (ScrollDirection.VERTICAL == scrollDirection && mCollectionViewVisibleWidth != lastCollectionViewVisibleWidth);
    }

    /**
     * Builds a row's params at most once between prepareLayout calls; both the rect query and the
     * item-path lookup come through here.
     */
    private void ensureLayoutParamsExistForRow(int rowIndex, RowInfo rowInfo) {
        if(!rowInfo.isGenerated()) {
            // Generating layout parameters
            generateVerticalLayoutParamsForRowInfo(rowIndex, rowInfo);
            rowInfo.setGenerated(true);
        }
    }

    /**
     * Rows whose in-section index parity equals rowParity are short: their cells sit half a pitch
     * to the right and are numbered left to right. Full rows are numbered from the right edge. In
     * a short row, column -1 or mMaxColumnsCount - 1 lands at the left or right end, reaching half
     * a pitch past the full rows. Example with offset 1, width 306, gap 20, 3 columns: full-row
     * column 0 has left 1 + 20 + 2*326 = 673 before padding.
     */
    private Rect generateVerticalRect(int rowIndexInSection, int itemIndexInSection, int absoluteRowIndex, int rowParity) {
        final Rect returnRect = new Rect();

        // Calculate and fill in results
        if (rowIndexInSection % 2 == rowParity) {
            returnRect.left = mNotScrollableDimensionOffset + mWidthOverlap + mMinimumHexagonSpacing + itemIndexInSection * (mHexagonSize.getWidth() + mMinimumHexagonSpacing);
            returnRect.right = returnRect.left + mHexagonSize.getWidth();
        } else {
            returnRect.left = mNotScrollableDimensionOffset + mMinimumHexagonSpacing + (mMaxColumnsCount - 1 - itemIndexInSection) * (mHexagonSize.getWidth() + mMinimumHexagonSpacing);
            returnRect.right = returnRect.left + mHexagonSize.getWidth();
        }

        // Uses the same row pitch as computeSize, shifted by mTopOffset and top padding; with the
        // figures above row 2 starts 2*285 = 570 below row 0.
        returnRect.top = mTopOffset + mPadding.top + mMinimumHexagonSpacing + absoluteRowIndex * (mHexagonSize.getHeight() + mMinimumHexagonSpacing - mHeightOverlap);
        returnRect.bottom = returnRect.top + mHexagonSize.getHeight();

        returnRect.left += mPadding.left;
        returnRect.right += mPadding.left;
        return returnRect;
    }

    /**
     * Items advance by objects of 2*columns - 1; the second row of a pair starts after the first
     * row's cells, whose count depends on which row is short. Example with 3 columns, 7 items and
     * offset 1 (first row full): row 0 puts items 0 and 1 in columns 1 and 2, short row 1 starts
     * at 0 - 1 + 3 = 2 for items 2 and 3, and row 2 starts at 5 - 1 = 4 for items 4 to 6.
     */
    private void generateVerticalLayoutParamsForRowInfo(int rowIndex, RowInfo rowInfo) {
        final SectionInfo sectionInfo = rowInfo.getSectionInfo();
        // 1 when the section's first row plus mFirstRowOddness is even; in-section rows of this
        // parity are the short ones, matching the absolute-row rule of prepareSectionsList.
        final int rowParity = 1 - (sectionInfo.getFirstRowIndex() + mFirstRowOddness) % 2;

        int sectionRowIndex = rowIndex - sectionInfo.getFirstRowIndex();
        int itemsLoopStart, objectIndexStart;
        final int objectSpan = mMaxColumnsCount + mMaxColumnsCount - 1;
        int rowColumnsCount = mMaxColumnsCount;

        int oddness = sectionRowIndex % 2;
        // Rows matching the parity hold one hexagon less
        if(oddness == rowParity) {
            rowColumnsCount--;
        }

        int rowObjectsCount;
        if (sectionRowIndex == 0) {
            rowObjectsCount = rowColumnsCount - sectionInfo.getItemsPositionOffset();
            objectIndexStart = 0;
            itemsLoopStart = sectionInfo.getItemsPositionOffset();
        } else {
            rowObjectsCount = rowColumnsCount;
            objectIndexStart = (int) (sectionRowIndex * 0.5f) * objectSpan - sectionInfo.getItemsPositionOffset();
            itemsLoopStart = 0;
        }

        int startItemIndex = objectIndexStart;

        // Let's check if we need to shift starting position
        if (oddness > 0) {
            startItemIndex += (oddness != rowParity) ? mMaxColumnsCount - 1 : mMaxColumnsCount;
        }
        final int endItemIndex = Math.min(sectionInfo.getItemsCount(), startItemIndex + rowObjectsCount);

        // Short rows get two edge decorators; item indices near Integer.MAX_VALUE keep decorator
        // paths apart from real items, MAX_VALUE - 1 and - 2 for the edges and MAX_VALUE - 3 -
        // column for gap cells.
        if(oddness == rowParity && mMissingHexagonsFactory != null) {
            final ItemPath firstPath = new ItemPath(sectionInfo.getSectionIndex(), Integer.MAX_VALUE - 1);
            final ItemPath secondPath = new ItemPath(sectionInfo.getSectionIndex(), Integer.MAX_VALUE - 2);
            Rect rect = generateVerticalRect(sectionRowIndex, -1, rowIndex, rowParity);
            CollectionView.DecoratorLayoutParams lp = new CollectionView.DecoratorLayoutParams(MISSING_HEXAGONS_FACTORY_ID, rect, firstPath);
            rowInfo.getDecoratorsLayoutParamsList().add(lp);

            rect = generateVerticalRect(sectionRowIndex, mMaxColumnsCount-1, rowIndex, rowParity);
            lp = new CollectionView.DecoratorLayoutParams(MISSING_HEXAGONS_FACTORY_ID, rect, secondPath);
            rowInfo.getDecoratorsLayoutParamsList().add(lp);
        }

        // itemsLoopStart is nonzero only in a section's first row, so bottom stacking fills
        // leading gaps there alone; neither gap branch runs on absolute row 0.
        if(mMissingHexagonsFactory != null && mStackSectionsFromBottom && itemsLoopStart > 0 && rowIndex > 0) {
            for (int i = 0; i < itemsLoopStart; i++) {
                final ItemPath path = new ItemPath(sectionInfo.getSectionIndex(), Integer.MAX_VALUE - 3 - i);
                Rect rect = generateVerticalRect(sectionRowIndex, i, rowIndex, rowParity);
                CollectionView.DecoratorLayoutParams lp = new CollectionView.DecoratorLayoutParams(MISSING_HEXAGONS_FACTORY_ID, rect, path);
                rowInfo.getDecoratorsLayoutParamsList().add(lp);
            }
        }

        // itemsLoopStart doubles as the running column, so after the loop it holds the row's first
        // free column.
        for (int itemIndex = startItemIndex; itemIndex < endItemIndex; itemIndex++) {
            final ItemPath path = new ItemPath(sectionInfo.getSectionIndex(), itemIndex);
            Rect rect = generateVerticalRect(sectionRowIndex, itemsLoopStart, rowIndex, rowParity);
            CollectionView.ItemLayoutParams lp = new CollectionView.ItemLayoutParams(rect, path);
            rowInfo.getItemsLayoutParamsList().add(lp);
            itemsLoopStart++;
        }

        // Top stacking leaves trailing cells of a section's last row empty; they are filled from
        // the first free column up to the row's cell count.
        if (mMissingHexagonsFactory != null && !mStackSectionsFromBottom && itemsLoopStart < rowColumnsCount && rowIndex > 0) {
            for (int i = itemsLoopStart; i < rowColumnsCount; i++) {
                final ItemPath path = new ItemPath(sectionInfo.getSectionIndex(), Integer.MAX_VALUE - 3 - i);
                Rect rect = generateVerticalRect(sectionRowIndex, i, rowIndex, rowParity);
                CollectionView.DecoratorLayoutParams lp = new CollectionView.DecoratorLayoutParams(MISSING_HEXAGONS_FACTORY_ID, rect, path);
                rowInfo.getDecoratorsLayoutParamsList().add(lp);
            }
        }
    }

    /**
     * Maps the visible band to rows by dividing by the row pitch, clamped to 0 and to the last
     * row; max(…, 1) keeps the divisor positive. With no rows the upper bound is -1 and nothing is
     * added. Each row adds its decorators before its items.
     */
    public List<CollectionView.LayoutParams> getVerticalLayoutParamsForVisibleRect(Rect visibleRect) {
        mCachedLayoutParamsList.clear();
        final int topRow = Math.max(0, (visibleRect.top - mPadding.top - mMinimumHexagonSpacing - mHeightOverlap) / Math.max(mHexagonSize.getHeight() + mMinimumHexagonSpacing - mHeightOverlap, 1));
        final int bottomRow = Math.min(mRowsCount - 1, (visibleRect.bottom - mPadding.top - mMinimumHexagonSpacing) / Math.max(mHexagonSize.getHeight() + mMinimumHexagonSpacing - mHeightOverlap, 1));
        RowInfo rowInfo;

        for(int rowIndex = topRow; rowIndex <= bottomRow; rowIndex++) {
            rowInfo = mRowsArray[rowIndex];
            ensureLayoutParamsExistForRow(rowIndex, rowInfo);

            // Adding layout parameters to output array
            mCachedLayoutParamsList.addAll(rowInfo.getDecoratorsLayoutParamsList());
            mCachedLayoutParamsList.addAll(rowInfo.getItemsLayoutParamsList());
        }

        return mCachedLayoutParamsList;
    }

    public List<CollectionView.LayoutParams> getHorizontalLayoutParamsForVisibleRect(Rect visibleRect) {
        throw new UnsupportedOperationException("Not yet implemented!");
    }

    @Override
    public CollectionView.ItemLayoutParams getLayoutParamsForItemPath(ItemPath itemPath) {
        SectionInfo sectionInfo;

        if( itemPath.getSection() < mSectionsArray.length &&
            itemPath.getItem() < (sectionInfo = mSectionsArray[itemPath.getSection()]).getItemsCount()) {
            int absoluteRowIndex;
            int rowStartItem;
            final int objectSpan = mMaxColumnsCount + mMaxColumnsCount - 1;

            int objectsLeft = (itemPath.getItem() + sectionInfo.getItemsPositionOffset()) % objectSpan;
            rowStartItem = 0;
            absoluteRowIndex = sectionInfo.getFirstRowIndex() + (itemPath.getItem() + sectionInfo.getItemsPositionOffset()) / objectSpan * 2;
            if(objectsLeft > 0) {
                int firstRow = sectionInfo.getFirstRowIndex();
                // Capacity of the pair's first row; the section's first row keeps its list from
                // column offset onward, so the offset is subtracted only there.
                int itemsToTheEnd = mMaxColumnsCount - (absoluteRowIndex + mFirstRowOddness) % 2;
                if (objectsLeft < itemsToTheEnd) {
                    rowStartItem = objectsLeft - ((absoluteRowIndex == firstRow) ? sectionInfo.getItemsPositionOffset() : 0);
                } else {
                    absoluteRowIndex++;
                    rowStartItem = objectsLeft - itemsToTheEnd;
                }
            }

            RowInfo rowInfo = mRowsArray[absoluteRowIndex];
            ensureLayoutParamsExistForRow(absoluteRowIndex, rowInfo);
            return rowInfo.getItemsLayoutParamsList().get(rowStartItem);
        }
        return null;
    }

    @Override
    public List<CollectionView.LayoutParams> getLayoutParamsForVisibleRect(Rect visibleRect) {
        if(getScrollDirection() == ScrollDirection.VERTICAL) {
            return getVerticalLayoutParamsForVisibleRect(visibleRect);
        }

        return getHorizontalLayoutParamsForVisibleRect(visibleRect);
    }

    @Override
    public Rect getBackgroundFrameForVisibleRect(Rect visibleRect) {
        // The start row is rounded down to even so the frame begins on the honeycomb's two-row
        // period. Height covers the visible height in whole periods plus one: pitch 285 gives
        // period 570, and visible height 1200 gives (ceil(2.1) + 1)*570 = 2280.
        int startRow = Math.max(0, (visibleRect.top - mPadding.top - mMinimumHexagonSpacing - mHeightOverlap) / Math.max(mHexagonSize.getHeight() + mMinimumHexagonSpacing - mHeightOverlap, 1));
        if(startRow % 2 == 1) {
            startRow--;
        }
        int bgHeight = visibleRect.height();
        final int onePeriodHeight = (mHexagonSize.getHeight() + mMinimumHexagonSpacing - mHexagonSize.getHeight()/4)*2;
        bgHeight = ((int)Math.ceil((float)bgHeight / (float)onePeriodHeight)+1)*onePeriodHeight;

        int heightOffset = mPadding.top + startRow * (mHexagonSize.getHeight() + mMinimumHexagonSpacing - mHeightOverlap);

        mCachedBackgroundRect.set(
                visibleRect.left,
                heightOffset,
                visibleRect.right,
                heightOffset + bgHeight
        );

        return mCachedBackgroundRect;
    }

    @Override
    public boolean supportsScrollableBackground() {
        return false;
    }
}
