package hell.views;

import android.graphics.Rect;

import java.util.List;

/**
 * Places the items and decorators of a {@link CollectionView}.
 */
public interface CollectionViewLayout {

    enum ScrollDirection {
        VERTICAL,
        HORIZONTAL
    }

    /**
     * Lets a layout register the factories of the decorator views it places.
     */
    interface DecoratorFactoriesRegistrant {

        void registerDecoratorViewFactory(int decoratorFactoryId, CollectionDecoratorViewFactory collectionDecoratorViewFactory);

        void deregisterDecoratorViewFactory(int decoratorFactoryId);
    }

    /**
     * Called with the view when the layout is set, and with null when it is replaced.
     */
    void setCollectionView(CollectionView collectionView, DecoratorFactoriesRegistrant decoratorFactoriesRegistrant);

    CollectionView getCollectionView();

    ScrollDirection getScrollDirection();

    /**
     * Computes every position from the adapter and returns the size of the whole content.
     */
    Size prepareLayout();

    /**
     * Returns true when the new size of the view needs the layout to be prepared again.
     */
    boolean onCollectionViewSizeChanged();

    CollectionView.ItemLayoutParams getLayoutParamsForItemPath(ItemPath itemPath);

    /**
     * Params of the items and decorators that intersect the rect, in the order their views are
     * kept.
     */
    List<CollectionView.LayoutParams> getLayoutParamsForVisibleRect(Rect visibleRect);

    Rect getBackgroundFrameForVisibleRect(Rect visibleRect);

    boolean supportsScrollableBackground();
}
