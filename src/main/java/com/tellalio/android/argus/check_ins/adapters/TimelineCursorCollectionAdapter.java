package com.tellalio.android.argus.check_ins.adapters;

import android.content.Context;

import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.TimelineObject;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.check_ins.timeline.TimelineCursor;
import com.tellalio.android.argus.db.ObjectCursor;

import hell.views.ItemPath;

import java.util.Collection;

/**
 * Adapts a TimelineCursor into sections and items. It registers itself as the cursor's data
 * observer, so every add, change or remove in the cursor refreshes the observers.
 */
public class TimelineCursorCollectionAdapter extends BaseTimelineCollectionAdapter
		implements ObjectCursor.ObjectCursorDataObserver<TimelineObject, ICheckIn> {

	/**
	 * The log errors logging class name.
	 * **/
	private static final String LOG_TAG = "TimelineCursorCollectionAdapter";

	/**
	 * Minimum number of items counted back from the end when picking the section that triggers
	 * loading more.
	 */
	private static final int LOAD_MORE_THRESHOLD = 10;

	protected boolean mDataValid;
	protected TimelineCursor mCursor;

	protected UserProfile mUserProfile;
	protected Context mContext;

	protected int mLoadMoreMinTriggerSection;

	protected UnitsType mUnitsType = UnitsType.DEFAULT;

	public TimelineCursorCollectionAdapter(UserProfile userProfile, Context context, TimelineCursor cursor) {
		mUserProfile = userProfile;
		init(context, cursor);
	}

	public void setUserProfile(UserProfile userProfile) {
		mUserProfile = userProfile;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();
		}
	}

	/**
	 * Null falls back to DEFAULT. The cursor and observers are only touched when the value
	 * actually changes and the data is valid.
	 */
	public void setUnitsType(UnitsType unitsType) {
		if (unitsType == null)
			unitsType = UnitsType.DEFAULT;
		if (mUnitsType != unitsType) {
			mUnitsType = unitsType;
			if (mDataValid) {
				mCursor.setUnitsType(unitsType);
				dataSetObservable.notifyChanged();
			}
		}
	}

	public UnitsType getUnitsType() {
		return mUnitsType;
	}

	@Override
	public void onDataAdded(ObjectCursor<TimelineObject, ICheckIn> cursor, Collection<ICheckIn> added) {
		dataSetObservable.notifyChanged();
	}

	@Override
	public void onDataChanged(ObjectCursor<TimelineObject, ICheckIn> cursor, Collection<ICheckIn> changed) {
		dataSetObservable.notifyChanged();
	}

	@Override
	public void onDataRemoved(ObjectCursor<TimelineObject, ICheckIn> cursor, Collection<ICheckIn> removed) {
		dataSetObservable.notifyChanged();
	}

	/**
	 * The data is valid only for a non-null, open cursor. Without a profile, units setup waits for
	 * the repository's user; until then mUnitsType stays DEFAULT and no observer is attached.
	 */
	protected void init(Context context, TimelineCursor c) {
		boolean cursorPresent = c != null;
		mCursor = c;
		mDataValid = (cursorPresent && !mCursor.isClosed());
		mContext = context;
		if (mUserProfile == null) {
			TestProfileRepositoryImpl.INSTANCE.getUser()
					.subscribe(u -> {
						mUserProfile = u;
						setupUnits(cursorPresent);
					});
		} else {
			setupUnits(cursorPresent);
		}
	}

	/**
	 * Needs mUserProfile to be non-null. The observer is attached to any non-null cursor, even a
	 * closed one.
	 */
	private void setupUnits(boolean cursorPresent) {
		mUnitsType = mUserProfile.getUnitsOrDefault();

		if (cursorPresent) {
			if (mDataValid) {
				mCursor.setUnitsType(mUnitsType);
			}
			mCursor.setObjectCursorDataObserver(this);
			mLoadMoreMinTriggerSection = countMinLoadMoreSectionIndex();
		}
	}

	/**
	 * Example: item counts per section [6,4,3,5,2]. Counting from section 4 gives 2, 7, 10, and
	 * the loop stops with result 1. An empty adapter gives -1, which is clamped to 0.
	 */
	protected int countMinLoadMoreSectionIndex() {
		int result = getSectionsCount() - 1;
		// walk back from the last section until enough items have been counted
		for (int i = 0; result >= 0 && i < LOAD_MORE_THRESHOLD; result--) {
			i += getItemsCount(result);
		}
		return Math.max(result, 0);
	}

	@Override
	public boolean isDataValid() {
		return mDataValid;
	}

	/**
	 * Change the underlying cursor to a new cursor. If there is an existing
	 * cursor it will be closed.
	 *
	 * @param cursor The new cursor to be used
	 */
	public void changeCursor(TimelineCursor cursor) {
		TimelineCursor old = swapCursor(cursor);
		if (old != null && !old.isClosed()) {
			old.close();
		}
	}

	/**
	 * Swap in a new Cursor, returning the old Cursor. Unlike
	 * {@link #changeCursor(TimelineCursor)}, the returned old Cursor is <em>not</em>
	 * closed.
	 *
	 * @param newCursor The new cursor to be used.
	 * @return Returns the previously set Cursor, or null if there was not one. If the
	 * given new Cursor is the same instance is the previously set
	 * Cursor, null is also returned.
	 */
	public TimelineCursor swapCursor(TimelineCursor newCursor) {
		// Returning null for the same instance keeps changeCursor from closing the cursor still in
		// use.
		if (newCursor == mCursor) {
			return null;
		}
		TimelineCursor oldCursor = mCursor;
		// Detach first so the replaced cursor no longer notifies this adapter.
		if (oldCursor != null) {
			oldCursor.setObjectCursorDataObserver(null);
		}
		mCursor = newCursor;
		if (newCursor != null && !newCursor.isClosed()) {
			mCursor.setUnitsType(mUnitsType);
			mCursor.setObjectCursorDataObserver(this);
			mLoadMoreMinTriggerSection = countMinLoadMoreSectionIndex();
			mDataValid = true;

			dataSetObservable.notifyChanged();
		} else {
			mDataValid = false;

			// notify the observers about the lack of a data set
			dataSetObservable.notifyInvalidated();
		}
		return oldCursor;
	}

	@Override
	public int getSectionsCount() {
		TimelineCursor cursor = mCursor;
		if (isDataValid()) {
			return cursor.getSectionsCount();
		} else {
			return 0;
		}
	}

	@Override
	public int getItemsCount(int section) {
		TimelineCursor cursor = mCursor;
		if (isDataValid()) {
			return cursor.getItemsCount(section);
		} else {
			return 0;
		}
	}

	@Override
	public TimelineObject getTimelineObject(ItemPath itemPath) {
		// Returns null whenever there is no valid cursor.
		return isDataValid() ? mCursor.getObjectAtItemPath(itemPath.getSection(), itemPath.getItem())
				: null;
	}
}
