/*
 * Keeps a view's absolute scroll position through Android state saving. The parent state is
 * written first, then x and y as two ints, and the Parcel constructor reads them back in that same
 * order. Unmarshalling failures are logged and yield null. clipScrollPositionToBounds clamps a
 * restored position into the current scroll range.
 */
package hell.views.save_states;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;

public class AbsoluteScrollViewSavedState extends View.BaseSavedState {

	private static final String LOG_TAG = "AbsoluteScrollViewSavedState";

	public static final Creator<AbsoluteScrollViewSavedState> CREATOR = new Creator<AbsoluteScrollViewSavedState>() {

		@Override
		public AbsoluteScrollViewSavedState createFromParcel(Parcel source) {
			try {
				// Any exception from the Parcel constructor is caught here.
				return new AbsoluteScrollViewSavedState(source);
			} catch (Throwable e) {
				Log.e(LOG_TAG, "Exception while unmarshalling!", e);
				// The caller gets null instead of a crash.
				return null;
			}
		}

		@Override
		public AbsoluteScrollViewSavedState[] newArray(int size) {
			return new AbsoluteScrollViewSavedState[size];
		}
	};

	/**
	 * Final but mutable: the coordinates are set in place, and a state built from a parent state
	 * starts at (0, 0).
	 */
	public final Point scrollPosition = new Point();

	protected AbsoluteScrollViewSavedState(Parcel source) {
		super(source);
		// Must match the write order in writeToParcel, x before y.
		scrollPosition.x = source.readInt();
		scrollPosition.y = source.readInt();
	}

	public AbsoluteScrollViewSavedState(Parcelable superState) {
		super(superState);
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeInt(scrollPosition.x);
		out.writeInt(scrollPosition.y);
	}

	@Override
	public String toString() {
		return "AbsoluteScrollViewSavedState{" + Integer.toHexString(System.identityHashCode(this)) + " scrollX=" + scrollPosition.x
				+ ", scrollY=" + scrollPosition.y + "}";
	}

	public void clipScrollPositionToBounds(int maxScrollXInclusive, int maxScrollYInclusive) {
		scrollPosition.x = clipScrollValue(scrollPosition.x, maxScrollXInclusive);
		scrollPosition.y = clipScrollValue(scrollPosition.y, maxScrollYInclusive);
	}

	/**
	 * Raises negatives to 0 and caps values above the limit, e.g. 120 with limit 100 gives 100, -5
	 * gives 0 and 40 stays 40.
	 */
	public static int clipScrollValue(int scrollValue, int contentOverlapSize) {
		// limit the scroll to the content overlap area
		if (scrollValue > contentOverlapSize) {
			scrollValue = contentOverlapSize;
		} else if (scrollValue < 0) {
			scrollValue = 0;
		}
		return scrollValue;
	}
}
