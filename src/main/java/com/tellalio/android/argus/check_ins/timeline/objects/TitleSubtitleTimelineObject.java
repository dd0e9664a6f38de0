package com.tellalio.android.argus.check_ins.timeline.objects;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.TimelineObject;

import java.util.Collections;
import java.util.List;

/**
 * {@link com.tellalio.android.argus.api.model.TimelineObject} implementation
 * that has title and subtitle texts.
 *
 */
public class TitleSubtitleTimelineObject implements TimelineObject {
    /**
     * CheckIn that this object is associated with.
     */
    protected ICheckIn checkIn;
    /**
     * Checkins related to this object.
     */
    protected List<ICheckIn> checkIns;
    /**
     * Main title displayed by this object.
     */
    protected CharSequence title;
    /**
     * Subtitle displayed by this object.
     */
    protected CharSequence subtitle;
    /**
     * Id of this object.
     */
    protected String id;

    /**
     * Empty protected constructor.
     */
    protected TitleSubtitleTimelineObject() {
    }

    /**
     * Creates a TimelineObject with associated ICheckIn.
     *
     * @param idPrefix Optional id prefix.
     * @param idSufix Optional id sufix.
     * @param checkIn ICheckIn associated with the timeline object.
     * @param title Title used by timeline object.
     * @param subtitle Subtitle used by timeline object.
     */
    public TitleSubtitleTimelineObject(String idPrefix, String idSufix, ICheckIn checkIn, CharSequence title, CharSequence subtitle) {
        // initialize is overridable and runs before title and subtitle are set.
        // AggregatedTimelineObject and TitleSubtitleBackgroundIconTimelineObject override it, and
        // those overrides run here before their own field initializers.
        initialize(idPrefix, idSufix, checkIn);
        this.title = title;
        this.subtitle = subtitle;
    }

    /**
     * Creates a TimelineObject with associated ICheckIns list.
     * @param idPrefix Optional id prefix.
     * @param idSufix Optional id sufix.
     * @param checkIns ICheckIns associated with the timeline object.
     * @param title Title used by timeline object.
     * @param subtitle Subtitle used by timeline object.
     */
    public TitleSubtitleTimelineObject(String idPrefix, String idSufix, List<ICheckIn> checkIns,
                                       CharSequence title,
                                       CharSequence subtitle) {
        if (checkIns == null) {
            checkIns = Collections.emptyList();
        }
        this.checkIns = checkIns;
        // The first check-in decides the id and the type, subtype and timestamps. An empty or null
        // list leaves only the prefix and suffix in the id.
        initialize(idPrefix, idSufix, this.checkIns.isEmpty() ? null : this.checkIns.get(0));
        this.title = title;
        this.subtitle = subtitle;
    }

    /**
     * Initializes TitleSubtitleTimelineObject with given data.
     *
     * @param idPrefix Optional id prefix.
     * @param idSufix Optional id sufix.
     * @param checkIn ICheckIn associated with the timeline object.
     */
    protected void initialize(String idPrefix, String idSufix, ICheckIn checkIn) {
        this.checkIn = checkIn;
        // Example: prefix "x:", remote id "abc" and suffix "-1" give "x:abc-1". Null parts add
        // nothing. Subclasses may replace this id afterwards.
        this.id = (idPrefix != null ? idPrefix : "") + (this.checkIn != null ? this.checkIn.getRemoteId() : "") +
                (idSufix != null ? idSufix : "");
    }

    /**
     * @see TitleSubtitleTimelineObject#title
     * @return Main title used by timeline object.
     */
    public CharSequence getTitle() {
        return title;
    }

    /**
     * @see TitleSubtitleTimelineObject#subtitle
     * @return Subtitle used by timeline object.
     */
    public CharSequence getSubtitle() {
        return subtitle;
    }

    /**
     * @see TitleSubtitleTimelineObject#checkIn
     * @return Associated ICheckIn.
     */
    @Override
    public ICheckIn getAssociatedCheckIn() {
        return checkIn;
    }

    /**
     * @see TitleSubtitleTimelineObject#checkIns
     * @return Associated ICheckIns list.
     */
    @Override
    public List<ICheckIn> getAssociatedCheckIns() {
        if (checkIns == null) {
            // The single check-in constructor leaves the list null, so it is wrapped on first use.
            // With no check-in, the list holds one null element. The returned list cannot be
            // modified.
            checkIns = Collections.singletonList(checkIn);
        }
        return checkIns;
    }

    /**
     * @see TitleSubtitleTimelineObject#id
     * @return Id of this object.
     */
    @Override
    public String getId() {
        return id;
    }

    /**
     * @return associated CheckIn type or null if no associated CheckIn.
     */
    @Override
    public String getType() {
        return checkIn != null ? checkIn.getType() : null;
    }

    /**
     * @return associated CheckIn subtype or null if no associated CheckIn.
     */
    @Override
    public String getSubtype() {
        return checkIn != null ? checkIn.getSubtype() : null;
    }

    /**
     * @return associated CheckIn timestamp in days or 0 if no associated CheckIn.
     */
    @Override
    public long getTimestampInDays() {
        return checkIn != null ? checkIn.countTimestampInDays() : 0;
    }

    /**
     * @return Associated check-in timestamp in milliseconds or 0 if no associated CheckIn.
     */
    @Override
    public long getTimestamp() {
        return checkIn != null ? checkIn.getTimeStamp() : 0;
    }

    @Override
    public int getFactoryId() {
        // Subclasses that need another view factory override this. AggregatedTimelineObject and
        // DayTimelineObject keep this one.
        return R.id.title_subtitle_hexagon_view_factory;
    }

    /**
     * TitleSubtitleTimelineObject are enabled by default.
     */
    @Override
    public boolean isEnabled() {
        return true;
    }
}
