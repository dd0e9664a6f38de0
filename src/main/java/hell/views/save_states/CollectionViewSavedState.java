/*
 * Keeps a collection view's first visible item path and scroll offset through Android state
 * saving. After the parent state a flag byte is written: 1 followed by the ItemPath parcelable and
 * the offset's x and y ints when both are non-null, or 0 with nothing after it. The Parcel
 * constructor reads the same layout, so after restore the two fields are either both set or both
 * null. Unmarshalling failures are logged and yield null from CREATOR.
 */
package hell.views.save_states;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;

import hell.views.ItemPath;

public class CollectionViewSavedState extends View.BaseSavedState {

	private static final String LOG_TAG = "CollectionViewSavedState";

	public static final Creator<CollectionViewSavedState> CREATOR = new Creator<CollectionViewSavedState>() {
		@Override
		public CollectionViewSavedState createFromParcel(Parcel source) {
			try {
				return new CollectionViewSavedState(source);
			} catch (Throwable e) {
				Log.e(LOG_TAG, "Exception while unmarshalling!", e);
				return null;
			}
		}

		@Override
		public CollectionViewSavedState[] newArray(int size) {
			return new CollectionViewSavedState[size];
		}
	};

	private final ItemPath mFirstVisibleItemPath;
	private final Point mScrollOffset;

	public CollectionViewSavedState(Parcelable superState, ItemPath firstVisibleItemPath, Point scrollOffset) {
		super(superState);
		// Keeps the caller's Point reference, so later changes to that object show through
		// getScrollOffset.
		mScrollOffset = scrollOffset;
		mFirstVisibleItemPath = firstVisibleItemPath;
	}

	protected CollectionViewSavedState(Parcel source) {
		super(source);
		/* restore the scroll position and the first visible item position */
		if (source.readByte() != 0) {
			// ItemPath's class loader lets readParcelable find its CREATOR.
			mFirstVisibleItemPath = source.readParcelable(ItemPath.class.getClassLoader());
			mScrollOffset = new Point();
			mScrollOffset.x = source.readInt();
			mScrollOffset.y = source.readInt();
		} else {
			mFirstVisibleItemPath = null;
			mScrollOffset = null;
		}
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);

		// If either value is null, both are dropped and a restored state reports both as null.
		if (mFirstVisibleItemPath != null && mScrollOffset != null) {
			out.writeByte((byte)1);
			out.writeParcelable(mFirstVisibleItemPath, flags);
			out.writeInt(mScrollOffset.x);
			out.writeInt(mScrollOffset.y);
		} else {
			out.writeByte((byte)0);
		}
	}

	public ItemPath getFirstVisibleItemPath() {
		return mFirstVisibleItemPath;
	}

	public Point getScrollOffset() {
		return mScrollOffset;
	}

	@Override
	public String toString() {
		// Without both values only the identity hash and "null" are shown.
		if (mFirstVisibleItemPath != null && mScrollOffset != null) {
			return "CollectionViewSavedState{" + Integer.toHexString(System.identityHashCode(this)) + " firstItemPath.section="
					+ mFirstVisibleItemPath.getSection() + ", firstItemPath.item=" + mFirstVisibleItemPath.getItem() + ", scrollOffsetX="
					+ mScrollOffset.x + ", scrollOffsetY=" + mScrollOffset.y + '}';
		} else {
			return "CollectionViewSavedState{" + Integer.toHexString(System.identityHashCode(this)) + " null}";
		}
	}
}
