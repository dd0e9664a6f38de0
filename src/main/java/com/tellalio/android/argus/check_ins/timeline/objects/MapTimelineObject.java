package com.tellalio.android.argus.check_ins.timeline.objects;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.TimelineObject;
import com.tellalio.android.argus.check_ins.MapUriCreationTask;
import com.tellalio.android.argus.check_ins.fragmented_properties.CheckInsFragmentsLoader;
import com.tellalio.android.argus.utils.AppContextProvider;

import java.util.Collections;
import java.util.List;

/**
 * Represents TimelineObject used to display hexagon tile map with
 * map uri that are managed using property fragments system.
 *
 */
public class MapTimelineObject implements TimelineObject {
    /**
     * Map uris cached so the same uri won't be recreated every time map is created for
     * the check-in.
     */
    private static final String SHARED_PREFERENCES_MAP_URIS_CACHE_NAME = "MapUrisCache";
    /**
     * Id of the map.
     */
    protected String mId;
    /**
     * CheckIn that this map is associated with.
     */
    protected ICheckIn mCheckIn;
    /**
     * List of check-ins that this map is associated with.
     */
    protected List<ICheckIn> mCheckIns;
    /**
     * Internal map images uri cache.
     */
    protected SharedPreferences mMapsUrisCache;

    /**
     * Empty constructor.
     */
    public MapTimelineObject() {
    }

    /**
     * Creates a TimelineObject with associated ICheckIn.
     *
     * @param idPrefix Optional id prefix.
     * @param idSufix Optional id sufix.
     * @param checkIn ICheckIn associated with the timeline object.
     */
    public MapTimelineObject(String idPrefix, String idSufix, ICheckIn checkIn) {
        // initialize is overridable and runs here, before any subclass field initializers. It also
        // needs AppContextProvider to already hold a context.
        initialize(idPrefix, idSufix, checkIn);
    }

    /**
     * Creates a TimelineObject with associated ICheckIns list.
     *
     * @param idPrefix Optional id prefix.
     * @param idSufix Optional id sufix.
     * @param checkIns ICheckIns associated with the timeline object.
     */
    public MapTimelineObject(String idPrefix, String idSufix, List<ICheckIn> checkIns) {
        if (checkIns == null) {
            checkIns = Collections.emptyList();
        }
        mCheckIns = checkIns;
        // The first check-in gives the id and the cache keys. An empty or null list gives an id of
        // just the prefix and suffix.
        initialize(idPrefix, idSufix, mCheckIns.isEmpty() ? null : mCheckIns.get(0));
    }

    /**
     * Initializes MapTimelineObject with data.
     *
     * @param idPrefix Optional id prefix.
     * @param idSufix Optional id sufix.
     * @param checkIn ICheckIn associated with the timeline object.
     */
    protected void initialize(String idPrefix, String idSufix, ICheckIn checkIn) {
        // This is the same preferences file for every instance, so cached uris survive across
        // objects and app restarts.
        mMapsUrisCache = AppContextProvider.getContext().getSharedPreferences(
                SHARED_PREFERENCES_MAP_URIS_CACHE_NAME, Context.MODE_PRIVATE);
        mCheckIn = checkIn;
        // Example: prefix "map:", remote id "abc" and a null suffix give "map:abc". Null parts add
        // nothing.
        mId = (idPrefix != null ? idPrefix : "") + (mCheckIn != null ? mCheckIn.getRemoteId() : "") +
                (idSufix != null ? idSufix : "");
    }

    /**
     * @return Associated ICheckIn.
     */
    @Override
    public ICheckIn getAssociatedCheckIn() {
        return mCheckIn;
    }

    /**
     * @return Associated ICheckIns list.
     */
    @Override
    public List<ICheckIn> getAssociatedCheckIns() {
        // The single check-in constructor leaves the list null, so it is wrapped here on first
        // use. When no check-in exists, the list holds one null element. The returned list cannot
        // be modified.
        if (mCheckIns == null) {
          mCheckIns = Collections.singletonList(mCheckIn);
        }
        return mCheckIns;
    }

    /**
     * Provides map uri if it was created by map creation async task and cached.
     *
     * @param mapWidth Width of the map to use.
     * @param mapHeight Height of the map to use.
     * @param rgbBorderColor Color of the map border to use.
     *
     * @return Cached map uri or null if map is not yet created. In that case createMapUri
     *         for this object with the same parameters needs to be called.
     *
     * @see #createMapUri(com.tellalio.android.argus.check_ins.fragmented_properties.CheckInsFragmentsLoader, int, int, int, com.tellalio.android.argus.check_ins.MapUriCreationTask.OnMapUriCreatedListener, Object)
     */
    public String getCachedMapUri(int mapWidth, int mapHeight, int rgbBorderColor) {
        ICheckIn checkIn = getAssociatedCheckIn();
        if (checkIn != null) {
            // The key must match addToCache exactly. Example: remote id "abc", version 3, 512x200
            // and color 0xFF00FF00 give "abc:3:200:C8:FF00FF00". Width and height are hex and the
            // color is padded to 8 hex digits. A new check-in version misses the old entry.
            return mMapsUrisCache.getString(String.format("%s:%d:%X:%X:%08X",
                    checkIn.getRemoteId(),checkIn.getVersion(),mapWidth,mapHeight,rgbBorderColor), null);
        }
        return null;
    }

    /**
     * Creates map uri using MapUriCreationTask and notifies listener when done.
     *
     * @param checkInsFragmentsLoader Loader used to retrieve data.
     * @param mapWidth Width of the map to use.
     * @param mapHeight Height of the map to use.
     * @param rgbBorderColor Color of the map border  to use.
     * @param onMapUriCreatedListener Listener notified when map was created or error occurred.
     * @param userData Related arbitrary data passed to the task.
     *
     * @see com.tellalio.android.argus.check_ins.MapUriCreationTask
     */
    public void createMapUri(CheckInsFragmentsLoader checkInsFragmentsLoader,
                             int mapWidth,
                             int mapHeight,
                             int rgbBorderColor,
                             MapUriCreationTask.OnMapUriCreatedListener onMapUriCreatedListener,
                             Object userData)
    {
        // The task takes the border color before width and height, unlike this method's parameter
        // order.
        MapUriCreationTask mapUriCreationTask = new MapUriCreationTask(checkInsFragmentsLoader,
                this, rgbBorderColor, mapWidth,
                mapHeight, onMapUriCreatedListener, userData);
        // This runs on the API's HTTP executor, so the listener is called later, not before this
        // method returns.
        mapUriCreationTask.executeOnExecutor(API.getInstance().mHTTPAsyncTasksExecutor);
    }

    /**
     * Add map uri of this check-in to uri cache.
     *
     * @param mapWidth Width of the map to use.
     * @param mapHeight Height of the map to use.
     * @param rgbBorderColor Color of the map border to use.
     * @param uri Url to add to cache.
     */
    public void addToCache(int mapWidth, int mapHeight, int rgbBorderColor, String uri) {
        ICheckIn checkIn = getAssociatedCheckIn();
        if (checkIn != null) {
            // apply() updates the in-memory preferences at once and writes to disk later. A
            // getCachedMapUri right after this sees the new uri. Without a check-in nothing is
            // stored.
            mMapsUrisCache.
                    edit().
                    putString(String.format("%s:%d:%X:%X:%08X",
                            checkIn.getRemoteId(),checkIn.getVersion(),mapWidth,mapHeight,rgbBorderColor),
                              uri).
                    apply();
        }
    }

    /**
     * @return Id of this object.
     */
    @Override
    public String getId() {
        return mId;
    }

    /**
     * @return associated CheckIn type or null if no associated CheckIn.
     */
    @Override
    public String getType() {
        return mCheckIn != null ? mCheckIn.getType() : null;
    }

    /**
     * @return associated CheckIn subtype or null if no associated CheckIn.
     */
    @Override
    public String getSubtype() {
        return mCheckIn != null ? mCheckIn.getSubtype() : null;
    }

    /**
     * @return associated CheckIn timestamp in days or 0 if no associated CheckIn.
     */
    @Override
    public long getTimestampInDays() {
        return mCheckIn != null ? mCheckIn.countTimestampInDays() : 0;
    }

    /**
     * @return Associated check-in timestamp in milliseconds or 0 if no associated CheckIn.
     */
    @Override
    public long getTimestamp() {
        return mCheckIn != null ? mCheckIn.getTimeStamp() : 0;
    }

    /**
     * MapTimelineObjects are enabled by default.
     */
    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int getFactoryId() {
        // This is the same factory id as PhotoTimelineObject, so both are drawn by the image
        // hexagon factory.
        return R.id.image_hexagon_view_factory;
    }
}
