package hell.views;

import android.view.View;

/**
 * Creates the item views of one kind for a {@link CollectionView}. The id tells the kinds apart:
 * the adapter names it for each item, and views are reused only within the same id.
 */
public interface CollectionItemViewFactory {

    int getId();

    View createCollectionItemView(CollectionView parent);
}
