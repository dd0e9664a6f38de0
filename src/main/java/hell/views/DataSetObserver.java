package hell.views;

/**
 * Told by a {@link DataSetObservable} when the data of a {@link CollectionAdapter} changes or
 * stops being valid.
 */
public abstract class DataSetObserver {

    public void onChanged() {
    }

    public void onInvalidated() {
    }
}
