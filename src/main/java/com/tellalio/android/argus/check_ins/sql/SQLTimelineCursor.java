package com.tellalio.android.argus.check_ins.sql;

import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.TimelineObject;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.check_ins.timeline.TimelineCursor;
import com.tellalio.android.argus.check_ins.timeline.TimelineObjectsFactory;
import com.tellalio.android.argus.db.ObjectCursor;
import com.tellalio.android.argus.db.ObjectDatabase;
import com.tellalio.android.argus.utils.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * A Timeline cursor implementation that bases on {@link ICheckIn checkins} retrieved
 * from a check ins cursor.
 */
public class SQLTimelineCursor implements TimelineCursor {

	private static final String LOG_TAG = "SQLTimelineCursor";

	private com.tellalio.android.argus.check_ins.CheckInsCursor mCheckInsCursor;

	private TimelineObjectsFactory mTimelineObjectsFactory;

	/**
	 * Number of timeline items in each section. It is parallel to mCheckInsCursorSections, and
	 * both arrays always have the same length.
	 */
	private int[] mTimelineSections;

	private int[] mCheckInsCursorSections;

	/**
	 * Start index of each section in the flat timeline numbering, as running sums. For example,
	 * sections {3, 2, 4} give offsets {0, 3, 5}.
	 */
	private int[] mTimelineSectionsOffset;

	/**
	 * Start position of each section's check-ins in mCheckInsCursor. getObjectAtItemPath reads the
	 * range [offset, offset + size) from here.
	 */
	private int[] mCheckInsCursorSectionsOffset;

	/**
	 * Timeline objects for each section, built lazily. An empty list means the section is not
	 * built yet and will be built on the next access.
	 */
	private ArrayList<TimelineObject>[] mObjectsMap;

	/**
	 * Check-ins behind section 0. They are filled whenever section 0 is built, so a live-only
	 * change can rebuild that section without reading the cursor again.
	 */
	private ArrayList<ICheckIn> mFirstSectionCheckIns;

	private LinkedList<TimelineObject> mTemporaryFirstSectionTimelineObjects;

	/**
	 * Reusable buffer for one section's check-ins. It is cleared before every use.
	 */
	private ArrayList<ICheckIn> mExtractionList;

	private ObjectCursor.ObjectCursorDataObserver<TimelineObject, ICheckIn> mDataObserver;

	/**
	 * Indicates that last time data changed on underlying cursor, only live
	 * items of the first section were modified.
	 */
	private boolean mOnlyLiveItemsOfFirstSectionChanged;

	/**
	 * UnitsType to be used by constructed objects.
	 * 
	 * @see UnitsType
	 */
	private UnitsType mUnitsType = UnitsType.DEFAULT;

	/**
	 * Constructs new Timeline cursor.
	 * 
	 * @param checkInsCursor
	 *            Check Ins cursor acting as one of data sources.
	 * @param checkInsCursorSections
	 *            Array of sizes of sections in the check ins cursor. The size
	 *            must be the same as timelineSections array.
	 * @param timelineSections
	 *            Array of sizes of timeline sections. The size must be the
	 *            same as checkInsCursorSections array.
	 * @throws IllegalArgumentException
	 *             if <var>checkInsCursor</var> is <code>null</code> or if
	 *             <var>checkInsCursorSections</var> or
	 *             <var>timelineSections</var> length is different.
	 */
	public SQLTimelineCursor(com.tellalio.android.argus.check_ins.CheckInsCursor checkInsCursor,
			int[] checkInsCursorSections, int[] timelineSections) {
		if (checkInsCursor == null)
			throw new IllegalArgumentException(
					"Check Ins cursor cannot be null!");
		if (checkInsCursorSections == null
				|| timelineSections == null
				|| checkInsCursorSections.length != timelineSections.length) {
			// The cursor is closed here because this object would have owned it, and no instance
			// exists to close it later.
			if (checkInsCursor != null && !checkInsCursor.isClosed())
				checkInsCursor.close();
			throw new IllegalArgumentException(
					"CheckIns sections length ("
							+ (checkInsCursorSections != null ? checkInsCursorSections.length
									: 0)
							+ ") and timeline sections length ("
							+ (timelineSections != null ? timelineSections.length
									: 0) + ") must be the same!");
		}

		mTimelineSections = timelineSections;
		mCheckInsCursorSections = checkInsCursorSections;
		mTimelineSectionsOffset = new int[timelineSections.length];
		mCheckInsCursorSectionsOffset = new int[timelineSections.length];
		mObjectsMap = new ArrayList[timelineSections.length];
		mFirstSectionCheckIns = new ArrayList<ICheckIn>(
				mCheckInsCursorSections.length > 0 ? mCheckInsCursorSections[0]
						: 0);
		mTemporaryFirstSectionTimelineObjects = new LinkedList<TimelineObject>();

		mExtractionList = new ArrayList<ICheckIn>(64);

		// Running sums. With timeline sections {3, 2} and check-in sections {5, 1}, the offsets
		// become {0, 3} and {0, 5}.
		int tlOffset = 0;
		int ciOffset = 0;
		for (int i = 0; i < mTimelineSections.length; i++) {
			mObjectsMap[i] = new ArrayList<TimelineObject>();
			mTimelineSectionsOffset[i] = tlOffset;
			mCheckInsCursorSectionsOffset[i] = ciOffset;
			tlOffset += mTimelineSections[i];
			ciOffset += mCheckInsCursorSections[i];
		}
		mTimelineObjectsFactory = TimelineObjectsFactory.getDefaultFactory();
		mTimelineObjectsFactory.setUnitsType(mUnitsType);

		mCheckInsCursor = checkInsCursor;
		// mWrapperObserver comes from a field initializer, which runs before the constructor body,
		// so it is already non-null here.
		mCheckInsCursor.setObjectCursorDataObserver(mWrapperObserver);
	}

	/**
	 * The observer for underlying cursor used to recalculate timeline items. By
	 * intercepting events coming from cursor data, we may also perform
	 * additional optimizations.
	 */
	private ObjectCursor.ObjectCursorDataObserver<ICheckIn, ICheckIn> mWrapperObserver = new ObjectCursor.ObjectCursorDataObserver<ICheckIn, ICheckIn>() {

		@Override
		public void onDataAdded(ObjectCursor<ICheckIn, ICheckIn> objectCursor,
				Collection<ICheckIn> addedEntities) {
			// The flag is reset first, so a skipped or failed notification never leaves a stale
			// true.
			mOnlyLiveItemsOfFirstSectionChanged = false;
			try {
				if (mDataObserver != null && !isClosed()) {
					mDataObserver.onDataAdded(SQLTimelineCursor.this,
							addedEntities);
				}
			} catch (Throwable anottherError) {
				Log.e(LOG_TAG,
						"Could not inform data observer!", anottherError);
			}
		}

		@Override
		public void onDataChanged(ObjectCursor<ICheckIn, ICheckIn> objectCursor,
				Collection<ICheckIn> changedEntities) {
			mOnlyLiveItemsOfFirstSectionChanged = false;
			try {
				if (mDataObserver != null && !isClosed()) {
					// We have to check if only live items of first section have
					// been changed: all changed items must be live and belong
					// to the day of the first item of the first section.

					boolean onlyLiveItemsOfFirstSectionChanged;
					// Reading item (0, 0) may build section 0 lazily, which also fills
					// mFirstSectionCheckIns.
					if (getSectionsCount() > 0 && getItemsCount(0) > 0) {
						TimelineObject i0 = getObjectAtItemPath(0, 0);
						if (i0 != null) {
							final long last_day_1 = i0.getTimestampInDays();
							onlyLiveItemsOfFirstSectionChanged = true;
							for (ICheckIn changedEntity : changedEntities) {
								// Check if item is live and it belongs to the
								// same day.
								if (changedEntity.getLive() == null
										|| !changedEntity.getLive()
										|| changedEntity.countTimestampInDays() != last_day_1) {
									onlyLiveItemsOfFirstSectionChanged = false;
									break;
								}
							}
						} else {
							onlyLiveItemsOfFirstSectionChanged = false;
						}
					} else {
						onlyLiveItemsOfFirstSectionChanged = false;
					}

					if (onlyLiveItemsOfFirstSectionChanged) {
						// we simply need to update our check ins and rebuild
						// first section in our model.
						ListIterator<ICheckIn> i = mFirstSectionCheckIns
								.listIterator();
						while (i.hasNext()) {
							final ICheckIn oldEntity = i.next();
							ICheckIn newEntity = null;
							for (ICheckIn changedEntity : changedEntities) {
								// Check-ins are matched by remote id. Unmatched old check-ins keep
								// their value, and changed check-ins not already in section 0 are
								// ignored.
								if (changedEntity.getRemoteId().equals(
												oldEntity.getRemoteId())) {
									newEntity = changedEntity;
									break;
								}
							}
							if (newEntity != null) {
								i.set(newEntity);
							}
						}
						// check ins list has been updated. Now build the
						// section items in temporary linked list.
						mTemporaryFirstSectionTimelineObjects.clear();
						mTimelineObjectsFactory.createTimelineObjects(
								mFirstSectionCheckIns,
								mTemporaryFirstSectionTimelineObjects);

						// The rebuilt section must have exactly the item count the database
						// reported. Otherwise the flag stays false and observers treat this as a
						// full change.
						if (mTemporaryFirstSectionTimelineObjects.size() == mTimelineSections[0]) {
							// let's compare this list with the previous one. If
							// it holds the same items, we'll copy them from the
							// temporary linked list to the array list of our
							// objects model.
							boolean skipTlObjectsCopying = true;

							ListIterator<TimelineObject> j = mObjectsMap[0].listIterator();
							ListIterator<TimelineObject> k = mTemporaryFirstSectionTimelineObjects
									.listIterator();

							// Ids are compared pair by pair in order. If section 0 was cleared,
							// for example by setUnitsType, the loop does nothing and the new
							// objects are copied in.
							while (k.hasNext() && j.hasNext()) {
								final TimelineObject itemA = j.next();
								final TimelineObject itemB = k.next();

								if (!itemA.getId().equals(itemB.getId())) {
									// not the same items in our model
									skipTlObjectsCopying = false;
									break;
								}
							}

							if (skipTlObjectsCopying) {
								mObjectsMap[0].clear();
								mObjectsMap[0]
										.addAll(mTemporaryFirstSectionTimelineObjects);
							}
							// This is true only when section 0 was replaced in place with the same
							// item ids. When it is false, mObjectsMap[0] is left untouched.
							onlyLiveItemsOfFirstSectionChanged = skipTlObjectsCopying;
						} else {
							onlyLiveItemsOfFirstSectionChanged = false;
						}
					}

					mOnlyLiveItemsOfFirstSectionChanged = onlyLiveItemsOfFirstSectionChanged;

					// The observer is always notified. It can call
					// didOnlyLiveItemsOFirstSectionChanged to choose a partial refresh.
					mDataObserver.onDataChanged(SQLTimelineCursor.this, changedEntities);
				}
			} catch (Throwable anottherError) {
				Log.e(LOG_TAG,
						"Could not inform data observer!", anottherError);
			}
		}

		@Override
		public void onDataRemoved(
				ObjectCursor<ICheckIn, ICheckIn> objectCursor,
				Collection<ICheckIn> removedEntities) {
			mOnlyLiveItemsOfFirstSectionChanged = false;
			try {
				if (mDataObserver != null && !isClosed()) {
					mDataObserver.onDataRemoved(SQLTimelineCursor.this, removedEntities);
				}
			} catch (Throwable anottherError) {
				Log.e(LOG_TAG,
						"Could not inform data observer!", anottherError);
			}
		}
	};
	
	
	@Override
	public void setUnitsType(UnitsType unitsType) {
		if (unitsType == null)
			unitsType = UnitsType.DEFAULT;
		// Changing units clears every built section, so each one is rebuilt with the new units on
		// its next access.
		if (mUnitsType != unitsType) {
			mUnitsType = unitsType;
			mTimelineObjectsFactory.setUnitsType(unitsType);
			// clear lazy loaded timeline items
			if (mObjectsMap != null) {
				for (int i = 0; i < mObjectsMap.length; i++) {
					ArrayList<TimelineObject> list = mObjectsMap[i];
					if (list != null) {
						list.clear();
					}
				}
			}
		}
	}
	
	@Override
	public UnitsType getUnitsType() {
		return mUnitsType;
	}
	
	/**
	 * This reports the result of the most recent data event only. Additions and removals always
	 * reset it to false.
	 */
	public boolean didOnlyLiveItemsOFirstSectionChanged() {
		return mOnlyLiveItemsOfFirstSectionChanged;
	}
	
	@Override
	public ObjectDatabase.OnObjectDatabaseChangeListener<ICheckIn> getObjectDatabaseChangeListener() {
		return mCheckInsCursor != null ? mCheckInsCursor.getObjectDatabaseChangeListener() : null;
	}
	
	@Override
	public ObjectCursor.ObjectCursorDataObserver<TimelineObject, ICheckIn> getObjectCursorDataObserver() {
		return mDataObserver;
	}
	
	@Override
	public void setObjectCursorDataObserver(
			ObjectCursor.ObjectCursorDataObserver<TimelineObject, ICheckIn> dataObserver) {
		mDataObserver = dataObserver;
	}
	
	
	@Override
	public int getSectionsCount() {
		return mTimelineSections.length;
	}

	@Override
	public int getItemsCount(int sectionIndex) {
		return mTimelineSections[sectionIndex];
	}

	/**
	 * This implementation of timeline cursor requires only item path to be
	 * usable.
	 */
	@Override
	public TimelineObject getObjectAtItemPath(int section, int item) {
		ArrayList<TimelineObject> sectionObjects = mObjectsMap[section];
		// Lazy build. A section whose factory output is empty stays empty, so it is rebuilt on
		// every call.
		if (sectionObjects.isEmpty() && mCheckInsCursor != null) {
			final int checkInsOffset = mCheckInsCursorSectionsOffset[section];
			final int checkInsLimit = checkInsOffset
					+ mCheckInsCursorSections[section];
			mExtractionList.clear();
			for (int i = checkInsOffset; i < checkInsLimit; i++) {
				ICheckIn entity = mCheckInsCursor.getObjectAtPosition(i);
				if (entity != null) {
					mExtractionList.add(entity);
				}
			}
			mTimelineObjectsFactory.createTimelineObjects(mExtractionList,
					sectionObjects);
			if (section == 0) {
				mFirstSectionCheckIns.clear();
				mFirstSectionCheckIns.addAll(mExtractionList);
			}

			// A size mismatch is only logged. Extra objects are beyond getItemsCount and are not
			// reached through it, and missing ones come back as null below.
			if (sectionObjects.size() != mTimelineSections[section]) {
				final long timestampInDays;
				if (sectionObjects.isEmpty()) {
					timestampInDays = 0;
				} else {
					timestampInDays = sectionObjects
							.get(0).getTimestampInDays();
				}
				if (sectionObjects.size() > mTimelineSections[section]) {
					Log.w(LOG_TAG,
							"Computed items size of "
									+ sectionObjects.size()
									+ " for section "
									+ section
									+ " (day "
									+ timestampInDays
									+ ") is different than the one computed by database ("
									+ mTimelineSections[section]
									+ ")! Some items will be missing...");
				} else {
					Log.w(LOG_TAG,
							"Computed items size of "
									+ sectionObjects.size()
									+ " for section "
									+ section
									+ " (day "
									+ timestampInDays
									+ ") is different than the one computed by database ("
									+ mTimelineSections[section]
									+ ")! Some items will be returned as nulls...");
				}
			}
		}
		
		// An item index past the built objects returns null instead of throwing.
		return item < sectionObjects.size() ? sectionObjects.get(item) : null;
	}

	/**
	 * This implementation will modify underlying timeline objects factory.
	 */
	@Override
	public void setUserProfile(UserProfile profile) {
		// pass user profile to timeline objects factory
		if (mTimelineObjectsFactory != null) {
			mTimelineObjectsFactory.setUserProfile(profile);
		}
	}

	@Deprecated
	@Override
	public int getCount() {
		// This implementation requires count per section to be accessed.
		throw new UnsupportedOperationException(
				"Use getSectionsCount() and getItemsCount(int) instead!");
	}

	@Deprecated
	@Override
	public TimelineObject getObjectAtPosition(int position) {
		// This implementation requires section to be known when positioning.
		throw new UnsupportedOperationException(
				"Use getObjectAtItemPath(int,int) instead!");
	}

	@Override
	public boolean isClosed() {
		// close() nulls the cursor, so after close this always reports true.
		return mCheckInsCursor == null || mCheckInsCursor.isClosed();
	}

	@Override
	public void close() {
		if (mCheckInsCursor != null) {
			// The observer is detached before closing, so closing the cursor cannot call back into
			// this object.
			mCheckInsCursor.setObjectCursorDataObserver(null);
			mCheckInsCursor.close();
			mCheckInsCursor = null;
		}
	}

}
