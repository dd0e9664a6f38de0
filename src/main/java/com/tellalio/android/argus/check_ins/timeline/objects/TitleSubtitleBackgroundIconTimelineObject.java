package com.tellalio.android.argus.check_ins.timeline.objects;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ICheckIn;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * {@link com.tellalio.android.argus.api.model.TimelineObject} implementation which has title and subtitle
 * texts and supports {@link BackgroundIconTimelineObject} interface.
 *
 */
public class TitleSubtitleBackgroundIconTimelineObject extends TitleSubtitleTimelineObject
                                            implements BackgroundIconTimelineObject {
    /**
     * CheckIn that this object is associated with.
     */
    protected ICheckIn mCheckIn;
    /**
     * Checkins related to this object.
     */
    protected List<ICheckIn> mCheckIns;
    /**
     * Main mTitle displayed by this object.
     */
    protected CharSequence mTitle;
    /**
     * Subtitle displayed by this object.
     */
    protected CharSequence mSubtitle;
    /**
     * Background icon resource id.
     */
    protected int mBackgroundIconResourceId;
    /**
     * Id of this object.
     */
    protected String mId;

    /**
     * Empty protected constructor.
     */
    protected TitleSubtitleBackgroundIconTimelineObject() {
    }

    /**
     * Creates a TimelineObject with associated ICheckIn.
     *
     * @param idPrefix Optional id prefix.
     * @param idSufix Optional id sufix.
     * @param checkIn ICheckIn associated with the timeline object.
     * @param title Title used by timeline object.
     * @param subtitle Subtitle used by timeline object.
     * @param backgroundIconResourceId Id of resource to use as background image.
     */
    public TitleSubtitleBackgroundIconTimelineObject(String idPrefix, String idSufix, ICheckIn checkIn,
                                                     CharSequence title,
                                                     CharSequence subtitle,
                                                     int backgroundIconResourceId) {
        // The implicit super() is the empty constructor, so the superclass fields named checkIn,
        // checkIns, title, subtitle and id stay null. Every getter reading them is overridden here
        // except isEnabled.
        initialize(idPrefix, idSufix, checkIn);
        this.mTitle = title;
        this.mSubtitle = subtitle;
        this.mBackgroundIconResourceId = backgroundIconResourceId;
    }

    /**
     * Creates a TimelineObject with associated ICheckIns list.
     * @param idPrefix Optional id prefix.
     * @param idSufix Optional id sufix.
     * @param checkIns ICheckIns associated with the timeline object.
     * @param title Title used by timeline object.
     * @param subtitle Subtitle used by timeline object.
     * @param backgroundIconResourceId Id of resource to use as background image.
     */
    public TitleSubtitleBackgroundIconTimelineObject(String idPrefix, String idSufix, List<ICheckIn> checkIns,
                                                     CharSequence title,
                                                     CharSequence subtitle,
                                                     int backgroundIconResourceId) {
        if (checkIns == null) {
            checkIns = Collections.emptyList();
        }
        this.mCheckIns = checkIns;
        // The first check-in decides the id and the type, subtype and timestamps. An empty or null
        // list leaves only the prefix and suffix in the id.
        initialize(idPrefix, idSufix, this.mCheckIns.isEmpty() ? null : this.mCheckIns.get(0));
        this.mTitle = title;
        this.mSubtitle = subtitle;
        this.mBackgroundIconResourceId = backgroundIconResourceId;
    }

    /**
     * Initializes TitleSubtitleBackgroundIconTimelineObject with data.
     *
     * @param idPrefix Optional id prefix.
     * @param idSufix Optional id sufix.
     * @param checkIn ICheckIn associated with the timeline object.
     */
    @Override
    protected void initialize(String idPrefix, String idSufix, ICheckIn checkIn) {
        // This does not call super.initialize, so the superclass check-in and id fields stay null.
        // Code reading those fields directly instead of the getters gets null.
        mCheckIn = checkIn;
        // Example: prefix "i:" and remote id "abc" with no suffix give "i:abc". Null parts add
        // nothing.
        mId = (idPrefix != null ? idPrefix : "") + (mCheckIn != null ? mCheckIn.getRemoteId() : "") +
                (idSufix != null ? idSufix : "");
    }

    /**
     * @see TitleSubtitleBackgroundIconTimelineObject#mTitle
     * @return Main mTitle used by timeline object.
     */
    @Override
    public CharSequence getTitle() {
        return mTitle;
    }

    /**
     * @see TitleSubtitleBackgroundIconTimelineObject#mSubtitle
     * @return Subtitle used by timeline object.
     */
    @Override
    public CharSequence getSubtitle() {
        return mSubtitle;
    }

    /**
     * @see TitleSubtitleBackgroundIconTimelineObject#mCheckIn
     * @return Associated ICheckIn.
     */
    @Override
    public ICheckIn getAssociatedCheckIn() {
        return mCheckIn;
    }

    /**
     * @see TitleSubtitleBackgroundIconTimelineObject#mCheckIns
     * @return Associated ICheckIns list.
     */
    @Override
    public List<ICheckIn> getAssociatedCheckIns() {
        if (mCheckIns == null) {
            // Arrays.asList gives a fixed-size list, which, unlike the singletonList used in the
            // sibling classes, allows set() but not add(). With no check-in it holds one null
            // element.
            mCheckIns = Arrays.asList(mCheckIn);
        }
        return mCheckIns;
    }

    @Override
    public int getBackgroundIconResourceId() {
        return mBackgroundIconResourceId;
    }

    /**
     * @see TitleSubtitleBackgroundIconTimelineObject#mId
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

    @Override
    public String toString() {
        // Only title and subtitle are printed. Id and check-in are left out.
        return String.format("TitleSubtitleBackgroundIconTimelineObject{mTitle=%s, mSubtitle=%s}", mTitle, mSubtitle);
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

    @Override
    public int getFactoryId() {
        // This factory id differs from the superclass one, so these objects are drawn by the
        // background icon hexagon view factory.
        return R.id.title_subtitle_background_icon_hexagon_view_factory;
    }
}
