package com.tellalio.android.argus.check_ins.timeline.objects;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.TimelineObject;

import java.util.Collections;
import java.util.List;

/**
 * Timeline object that displays photo of some check-ins
 * and allows to pass information about photo to CheckInsViewFactory.
 *
 */
public class PhotoTimelineObject implements TimelineObject{
    /**
     * Id of the object.
     */
    protected String mId;
    /**
     * CheckIn that this object is associated with.
     */
    protected ICheckIn mCheckIn;
    /**
     * List of check-ins that this object is associated with.
     */
    protected List<ICheckIn> mCheckIns;
    /**
     * Photo resource uri.
     */
    protected String mPhotoUri;

    /**
     * Empty protected constructor.
     */
    protected PhotoTimelineObject() {}

    /**
     * Creates a PhotoTimelineObject with associated ICheckIn and photoUri.
     *
     * @param idPrefix Optional id prefix.
     * @param idSufix Optional id sufix.
     * @param checkIn ICheckIn associated with this object.
     * @param photoUri Uri of the photo.
     */
    public PhotoTimelineObject(String idPrefix, String idSufix, ICheckIn checkIn, String photoUri) {
        // The uri is set after initialize, so an initialize override cannot read it yet.
        initialize(idPrefix, idSufix, checkIn);
        mPhotoUri = photoUri;
    }

    /**
     * Creates a PhotoTimelineObject with associated list of ICheckIns and
     * one photoUri.
     *
     * @param idPrefix Optional id prefix.
     * @param idSufix Optional id sufix.
     * @param checkIns ICheckIns associated with this object.
     * @param photoUri Uri of the photo.
     */
    public PhotoTimelineObject(String idPrefix, String idSufix, List<ICheckIn> checkIns, String photoUri) {
        if (checkIns == null) {
            checkIns = Collections.emptyList();
        }
        mCheckIns = checkIns;
        // The first check-in gives the id and the type, subtype and timestamps. An empty or null
        // list leaves all of them empty, null or 0.
        initialize(idPrefix, idSufix, mCheckIns.isEmpty() ? null : mCheckIns.get(0));
        mPhotoUri = photoUri;
    }

    /**
     * Initializes PhotoTimelineObject with given data.
     *
     * @param idPrefix Optional id prefix.
     * @param idSufix Optional id sufix.
     * @param checkIn ICheckIn associated with this object.
     */
    protected void initialize(String idPrefix, String idSufix, ICheckIn checkIn) {
        mCheckIn = checkIn;
        // Example: prefix "photo:" and remote id "abc" with no suffix give "photo:abc". Null parts
        // add nothing.
        mId = (idPrefix != null ? idPrefix : "") + (mCheckIn != null ? mCheckIn.getRemoteId() : "") +
                (idSufix != null ? idSufix : "");
    }

    /**
     * @return Photo uri.
     */
    public String getPhotoUri() {
        return mPhotoUri;
    }

    /**
     * @return Associated ICheckIn.
     */
    @Override
    public ICheckIn getAssociatedCheckIn() {
        return mCheckIn;
    }

    /**
     * @return Associated ICheckIns list
     *
     * @see TimelineObject#getAssociatedCheckIns()
     */
    @Override
    public List<ICheckIn> getAssociatedCheckIns() {
        if (this.mCheckIns == null) {
            // The single check-in constructor leaves the list null, so it is wrapped on first use.
            // With no check-in, the list holds one null element and cannot be modified.
            mCheckIns = Collections.singletonList(mCheckIn);
        }
        return mCheckIns;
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
     * PhotoTimelineObjects are enabled by default.
     */
    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int getFactoryId() {
        // This is the same factory id as MapTimelineObject, so both are drawn by the image hexagon
        // factory.
        return R.id.image_hexagon_view_factory;
    }
}
