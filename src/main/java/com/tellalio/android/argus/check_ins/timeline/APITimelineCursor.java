/*
 * Holds a user's check-ins fetched from the API, grouped into day sections and exposed by section
 * and position. Each check-in goes into the TimelineSection for its day stamp; objectsMap finds a
 * section by day stamp, while objectsSections keeps the same keys newest first so a section index
 * resolves to a key and then to a section. Each section builds its timeline objects lazily through
 * one shared factory and drops them whenever its check-ins or the units type change. loadOlder
 * pages backwards from the oldest timestamp seen, and the state can be saved to and restored from
 * a Parcel.
 */
package com.tellalio.android.argus.check_ins.timeline;

import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.CheckIns;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.TimelineObject;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.CheckInsRequest;
import com.tellalio.android.argus.db.ObjectCursor;
import com.tellalio.android.argus.db.ObjectDatabase;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ParcelHelper;
import com.tellalio.android.argus.utils.SortedList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeSet;

public class APITimelineCursor implements TimelineCursor, Parcelable {

    private static final String LOG_TAG = "APITimelineCursor";
    /**
     * Only a flag: close sets it and isClosed reports it, and nothing else in this class reads it.
     */
    private boolean isClosed = false;
    private boolean mCanLoadOlder = true;
    /**
     * Must hold exactly the keys of objectsMap; addCheckIns and the parcel constructor add to
     * both, and every section lookup goes index, then key, then map.
     */
    private final SortedList<Long> objectsSections =
            new SortedList(new DescendingLongComparator());
    private final HashMap<Long, TimelineSection> objectsMap = new HashMap(64);
    private final TimelineObjectsFactory timelineObjectsFactory;
    /**
     * Told about each batch that addCheckIns merges in, while holding this object's lock.
     */
    private ObjectCursor.ObjectCursorDataObserver<TimelineObject, ICheckIn> mDataObserver;
    private String mUserId;
    /**
     * Smallest check-in timestamp received so far; it stays null until the first page arrives, so
     * the first request carries no before bound.
     */
    private Long mOldestTimestamp;
    /**
     * Guards against overlapping requests and is reset by both API callbacks; it is not written to
     * the Parcel, so a restored cursor starts idle.
     */
    private boolean mIsInLoadOlder;
    private UnitsType mUnitsType = UnitsType.DEFAULT;

    /**
     * Every section is given this same factory instance, which is how a units change made once in
     * setUnitsType reaches all of them.
     */
    protected APITimelineCursor() {
        timelineObjectsFactory = TimelineObjectsFactory.getDefaultFactory();
        timelineObjectsFactory.setUnitsType(mUnitsType);
    }

    /**
     * Fields are read in the order writeToParcel writes them: user id, the load-older flag, the
     * nullable oldest timestamp, then the section map.
     */
    protected APITimelineCursor(Parcel in) {
        this();
        mUserId = in.readString();
        mCanLoadOlder = ParcelHelper.readBoolean(in);
        mOldestTimestamp = ParcelHelper.readNullableLong(in);
        try {
            Map<Long, TimelineSection> checkIns = ParcelHelper.readParcelableMap(in, APITimelineCursor.class.getClassLoader());
            if (checkIns != null && !checkIns.isEmpty()) {
                objectsMap.putAll(checkIns);
            }
            // The sorted key list is not parceled, so it is rebuilt from the map keys; the factory
            // is attached again because the TimelineSection parcel constructor leaves it unset and
            // generateTimelineObjects relies on it.
            objectsSections.addAll(objectsMap.keySet());
            for (Long timestamp : objectsSections) {
                objectsMap.get(timestamp).setTimelineObjectsFactory(timelineObjectsFactory);
            }
        } catch (Throwable e) {
            // at least we tried...
            mCanLoadOlder = true;
            mOldestTimestamp = null;
            Log.e(LOG_TAG, "Could not read check ins list from parcel!", e);
        }
    }

    public APITimelineCursor(String user) {
        this();
        // Throws NullPointerException for a null user, since every loadOlder request is built with
        // this id.
        Objects.requireNonNull(user, "UserId cannot be null!");
        mUserId = user;
    }

    @Override
    public void setUnitsType(UnitsType unitsType) {
        // A null units type is treated as DEFAULT, so mUnitsType is never null.
        if (unitsType == null) {
            unitsType = UnitsType.DEFAULT;
        }
        // Nothing happens when the type is unchanged; otherwise each section's cached objects are
        // cleared, and the next count or lookup rebuilds them with the new units.
        if (mUnitsType != unitsType) {
            mUnitsType = unitsType;
            synchronized (this) {
                timelineObjectsFactory.setUnitsType(mUnitsType);
                if (objectsMap != null) {
                    for (Long timestamp : objectsSections) {
                        TimelineSection section = objectsMap.get(timestamp);
                        if (section != null) {
                            section.clearTimelineObjects();
                        }
                    }
                }
            }
        }
    }

    @Override
    public UnitsType getUnitsType() {
        return mUnitsType;
    }

    @Override
    public void setUserProfile(UserProfile profile) {

    }

    @Override
    public ObjectDatabase.OnObjectDatabaseChangeListener<ICheckIn> getObjectDatabaseChangeListener() {
        return null;
    }

    @Override
    public ObjectCursor.ObjectCursorDataObserver<TimelineObject, ICheckIn> getObjectCursorDataObserver() {
        return mDataObserver;
    }

    @Override
    public void setObjectCursorDataObserver(ObjectCursor.ObjectCursorDataObserver<TimelineObject, ICheckIn> observer) {
        mDataObserver = observer;
    }

    @Override
    public int getSectionsCount() {
        int result;
        synchronized (this) {
            result = objectsSections.size();
        }
        return result;
    }

    /**
     * A section index out of range or a key missing from the map throws inside the try, is logged,
     * and the method returns 0.
     */
    @Override
    public int getItemsCount(int section) {
        int result = 0;
        try {
            synchronized (this) {
                result = objectsMap.get(objectsSections.get(section)).getTimelineObjectsCount();
            }
        } catch (Throwable e) {
            Log.wtf(LOG_TAG, "Unexpected error!\n Objects: " + objectsMap + "\nSections: " + objectsSections, e);
        }
        return result;
    }

    /**
     * Returns null instead of throwing when either index is out of range; the count check also
     * makes the section build its objects before the lookup.
     */
    @Override
    public TimelineObject getObjectAtItemPath(int section, int pos) {
        TimelineObject result = null;
        synchronized (this) {
            if (objectsSections.size() > section) {
                Long sectionTimestamp = objectsSections.get(section);
                TimelineSection sectionObjects = objectsMap.get(sectionTimestamp);
                if (sectionObjects != null && sectionObjects.getTimelineObjectsCount() > pos) {
                    result = sectionObjects.getTimelineObject(pos);
                } else {
                    Log.d(LOG_TAG, "Requested out of bounds timeline object!\nSection: " + sectionObjects);
                }
            } else {
                Log.d(LOG_TAG, "Requested out of bounds timeline object!\nSections: " + objectsSections + "\nObjects: " + objectsMap);
            }
        }

        return result;
    }

    /**
     * This cursor only supports section and item paths, so flat positions are rejected.
     */
    @Override
    @Deprecated
    public int getCount() {
        throw new UnsupportedOperationException("Use getSectionsCount() and getItemsCount(int) instead!");
    }

    @Override
    @Deprecated
    public TimelineObject getObjectAtPosition(int position) {
        throw new UnsupportedOperationException("Use getObjectAtItemPath(int,int) instead!");
    }

    @Override
    public boolean isClosed() {
        return isClosed;
    }

    @Override
    public void close() {
        isClosed = true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only the map is written, since the key list can be rebuilt from it; the order must match the
     * Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUserId);
        ParcelHelper.write(dest, mCanLoadOlder);
        ParcelHelper.writeNullable(dest, mOldestTimestamp);
        ParcelHelper.writeParcelableMap(dest, objectsMap, flags);
    }

    /**
     * Files each check-in under the day stamp returned by countTimestampInDays, creating a section
     * and adding its key to the sorted list the first time that day appears. The observer then
     * gets the whole batch once per call, not once per check-in; a null or empty batch does
     * nothing and sends no notification.
     */
    private void addCheckIns(Collection<ICheckIn> checkIns) {
        if (checkIns != null && !checkIns.isEmpty()) {
            synchronized (this) {
                for (ICheckIn checkIn : checkIns) {
                    long dayStamp = checkIn.countTimestampInDays();
                    TimelineSection data = objectsMap.get(dayStamp);
                    if (data == null) {
                        data = new TimelineSection(dayStamp);
                        data.setTimelineObjectsFactory(timelineObjectsFactory);
                        objectsMap.put(dayStamp, data);
                        objectsSections.add(dayStamp);
                    }
                    data.addCheckIn(checkIn);
                }

                if (mDataObserver != null) {
                    mDataObserver.onDataAdded(this, checkIns);
                } else {
                    Log.d(LOG_TAG, "Data set observer is null!");
                }
            }
        }
    }

    public boolean canLoadOlder() {
        return mCanLoadOlder;
    }

    /**
     * Does nothing and never calls the listener while a request is running or after the server has
     * said there is nothing more. The request asks for check-ins before mOldestTimestamp once that
     * is set, and both callbacks are delivered through a Handler on the main looper.
     */
    public void loadOlder(final OnTimelineLoadedListener listener) {
        if (mCanLoadOlder && !mIsInLoadOlder) {
            mIsInLoadOlder = true;
            CheckInsRequest.Builder builder = new CheckInsRequest.Builder().setUserId(mUserId);
            if (mOldestTimestamp != null) {
                builder.setTimestampBefore(mOldestTimestamp);
            }
            CheckInsRequest callback = builder.build();
            API.getInstance().asyncCallRequest(callback, new API.OnAPIAsyncResponse<CheckIns>() {
                        @Override
                        public void onAPIRequestSuccess(APIRequest<CheckIns> apiRequest, CheckIns response) {
                            mIsInLoadOlder = false;
                            // The server's hasMore answer decides whether any later call will make
                            // a request at all.
                            mCanLoadOlder = response.hasMore();
                            List<ICheckIn> checkIns = response.getCheckIns();
                            if (checkIns != null && !checkIns.isEmpty()) {
                                // Keeps the smallest timestamp seen: with mOldestTimestamp at 500
                                // and a page holding 490 and 480, it ends at 480, so the next
                                // request asks for check-ins before 480.
                                for (ICheckIn checkIn : checkIns) {
                                    long timestamp = checkIn.getTimeStamp();
                                    if (mOldestTimestamp == null || mOldestTimestamp > timestamp) {
                                        mOldestTimestamp = timestamp;
                                    }
                                }
                                // The oldest timestamp is updated before the merge, so the
                                // observer called from addCheckIns already sees the new paging
                                // bound.
                                addCheckIns(checkIns);
                            }
                            if (listener != null) {
                                listener.onTimelineLoadSuccess(APITimelineCursor.this);
                            }
                        }

                        @Override
                        public void onAPIRequestFailure(APIRequest<CheckIns> apiRequest, APIException apiException) {
                            // A failure leaves mCanLoadOlder and mOldestTimestamp as they were, so
                            // a retry asks for the same page.
                            mIsInLoadOlder = false;
                            if (listener != null) {
                                listener.onTimelineLoadFailure(APITimelineCursor.this, apiException);
                            }
                        }
                    }
                    , new Handler(Looper.getMainLooper()));
        }
    }

    public boolean isLoadOlderInProgress() {
        return mIsInLoadOlder;
    }

    public static final Creator<APITimelineCursor> CREATOR = new Creator<APITimelineCursor>() {
        @Override
        public APITimelineCursor createFromParcel(Parcel in) {
            return new APITimelineCursor(in);
        }

        @Override
        public APITimelineCursor[] newArray(int size) {
            return new APITimelineCursor[size];
        }
    };

    public interface OnTimelineLoadedListener {
        void onTimelineLoadSuccess(APITimelineCursor cursor);

        void onTimelineLoadFailure(APITimelineCursor cursor, Throwable error);
    }

    /**
     * One day of check-ins: a set ordered by remote id, plus a cache of timeline objects built
     * from that set and emptied whenever it changes.
     */
    private static final class TimelineSection implements Parcelable {
        private final long dayStamp;
        private final TreeSet<ICheckIn> checkIns;
        private final List<TimelineObject> timelineObjects;
        private TimelineObjectsFactory mTimelineObjectsFactory;

        public TimelineSection(long mDayStamp) {
            this.dayStamp = mDayStamp;
            // Because the set uses this comparator, two check-ins with the same remote id count as
            // one element; two with no remote id also compare as equal.
            checkIns = new TreeSet<>(new CheckInsRemoteIdComparator());
            timelineObjects = new ArrayList<>(64);
        }

        /**
         * The factory is not restored here, so setTimelineObjectsFactory must be called before any
         * objects are built.
         */
        protected TimelineSection(Parcel in) {
            dayStamp = in.readLong();
            List<ICheckIn> tmp = ParcelHelper.readParcelableList(in, TimelineSection.class.getClassLoader());
            checkIns = new TreeSet<>(new CheckInsRemoteIdComparator());
            timelineObjects = new ArrayList<>(64);
            if (tmp != null) {
                checkIns.addAll(tmp);
            }
        }

        public void setTimelineObjectsFactory(TimelineObjectsFactory mTimelineObjectsFactory) {
            this.mTimelineObjectsFactory = mTimelineObjectsFactory;
        }

        /**
         * A null check-in is ignored; any other add empties the cache so the next read rebuilds it
         * from the updated set.
         */
        public void addCheckIn(ICheckIn c) {
            if (c != null) {
                performAddCheckIn(c);
                clearTimelineObjects();
            }
        }

        /**
         * add returns false when a check-in with the same remote id is already present; removing
         * it and adding again puts the new instance in its place, so the newer copy wins.
         */
        private void performAddCheckIn(ICheckIn c) {
            if (!checkIns.add(c)) {
                checkIns.remove(c);
                checkIns.add(c);
            }
        }

        public boolean isEmpty() {
            return checkIns.isEmpty();
        }

        public void clearTimelineObjects(){
            timelineObjects.clear();
        }

        /**
         * An empty section returns 0 without calling the factory; otherwise an empty cache is
         * rebuilt first.
         */
        public int getTimelineObjectsCount() {
            if (!checkIns.isEmpty() && timelineObjects.isEmpty()) {
                generateTimelineObjects();
            }
            return timelineObjects.size();
        }

        /**
         * An out-of-range pos makes the list access throw, so callers check
         * getTimelineObjectsCount first, as getObjectAtItemPath does.
         */
        public TimelineObject getTimelineObject(int pos) {
            if (!checkIns.isEmpty() && timelineObjects.isEmpty()) {
                generateTimelineObjects();
            }
            return timelineObjects.get(pos);
        }

        /**
         * Hands the factory a copy of the set in remote-id order and lets it fill timelineObjects
         * in place.
         */
        private void generateTimelineObjects() {
            List<ICheckIn> list = null;
            if (checkIns != null) {
                list = new LinkedList<>(checkIns);
            }
            mTimelineObjectsFactory.createTimelineObjects(list, timelineObjects);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Only the day stamp and the check-ins are written; the timeline objects are rebuilt after
         * reading.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(dayStamp);
            List<ICheckIn> tmp = null;
            if (checkIns != null) {
                tmp = new LinkedList<ICheckIn>(checkIns);
            }
            ParcelHelper.writeParcelableList(dest, tmp, flags);
        }

        @Override
        public String toString() {
            return "TimelineSection{" +
                    "mDayStamp=" + dayStamp +
                    ", mCheckIns=" + checkIns +
                    ", mTimelineObjects=" + timelineObjects +
                    '}';
        }

        public static final Creator<TimelineSection> CREATOR = new Creator<TimelineSection>() {
            @Override
            public TimelineSection createFromParcel(Parcel in) {
                return new TimelineSection(in);
            }

            @Override
            public TimelineSection[] newArray(int size) {
                return new TimelineSection[size];
            }
        };
    }


    /**
     * Sorts larger values first: compare(5, 3) gives -1, so 5 comes before 3, which makes section
     * 0 the newest day. When exactly one value is null, it sorts after the non-null one.
     */
    private static final class DescendingLongComparator implements Comparator<Long> {

        @Override
        public int compare(final Long o1, final Long o2) {
            if (o1 != null && o2 != null) {
                int result;
                if (o2 < o1) {
                    result = -1;
                } else if (o2 <= o1) {
                    result = 0;
                } else {
                    result = 1;
                }
                return result;
            } else {
                return (o2 != null) ? 1 : -1;
            }
        }
    }

    /**
     * Orders check-ins by remote id in string order, with a missing remote id after any present
     * one; a null check-in sorts after a non-null one.
     */
    private static final class CheckInsRemoteIdComparator implements Comparator<ICheckIn> {
        @Override
        public int compare(ICheckIn o1, ICheckIn o2) {
            if (o1 == o2) {
                return 0;
            }

            if ((o2 == null) || (o1 == null)) {
                return (o2 != null) ? 1 : -1;
            }

            String rid1 = o1.getRemoteId();
            String rid2 = o2.getRemoteId();
            if (rid1 != null && rid2 != null) {
                return rid1.compareTo(rid2);
            } else {
                // check-ins without a remote id sort last
                return rid2 != null ? 1 : (rid1 != null ? -1 : 0);
            }
        }
    }
}
