package hell.views;

import android.view.View;

/**
 * Creates decorator views, which a {@link CollectionViewLayout} places between the items.
 */
public interface CollectionDecoratorViewFactory {

    View createCollectionDecoratorView(CollectionView parent);
}
