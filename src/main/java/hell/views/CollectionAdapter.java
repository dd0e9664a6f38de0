package hell.views;

import android.view.View;

/**
 * Data of a {@link CollectionView}, in sections of items addressed by {@link ItemPath}.
 */
public interface CollectionAdapter {

    int getSectionsCount();

    int getItemsCount(int section);

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);

    boolean isDataValid();

    /**
     * Id of the {@link CollectionItemViewFactory} whose views show the item.
     */
    int getItemViewFactoryId(CollectionView collectionView, ItemPath itemPath);

    /**
     * Fills a view made by the item's factory (new or reused) with the item's data.
     */
    void fillView(CollectionView collectionView, View view, ItemPath itemPath);
}
