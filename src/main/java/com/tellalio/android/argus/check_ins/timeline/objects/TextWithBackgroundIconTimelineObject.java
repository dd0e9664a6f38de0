package com.tellalio.android.argus.check_ins.timeline.objects;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ICheckIn;

import java.util.Collections;
import java.util.List;

/**
 * {@link com.tellalio.android.argus.api.model.TimelineObject} implementation which has a text
 * and supports {@link BackgroundIconTimelineObject} interface.
 *
 */
public class TextWithBackgroundIconTimelineObject implements BackgroundIconTimelineObject {
    /**
     * Id of this object.
     */
    protected String id;
    /**
     * CheckIn that this object is associated with.
     */
    protected ICheckIn checkIn;
    /**
     * Checkins related to this object.
     */
    protected List<ICheckIn> checkIns;
    /**
     * Main text displayed by this object.
     */
    protected CharSequence text;
    /**
     * Background icon resource id.
     */
    protected int backgroundIconResourceId;

    /**
     * Empty protected constructor.
     */
    protected TextWithBackgroundIconTimelineObject() {
    }

    /**
     * Creates a TimelineObject with associated ICheckIn.
     *
     * @param idPrefix Optional id prefix.
     * @param idSufix Optional id sufix.
     * @param checkIn ICheckIn associated with the timeline object.
     * @param text Text used by timeline object.
     * @param backgroundIconResourceId Id of resource to use as background image.
     */
    public TextWithBackgroundIconTimelineObject(String idPrefix, String idSufix, ICheckIn checkIn,
                                                CharSequence text,
                                                int backgroundIconResourceId) {
        // initialize is overridable and runs before text and icon are assigned. An override sees
        // them as null and 0.
        initialize(idPrefix, idSufix, checkIn);
        this.text = text;
        this.backgroundIconResourceId = backgroundIconResourceId;
    }

    /**
     * Creates a TimelineObject with associated ICheckIns list.
     * @param idPrefix Optional id prefix.
     * @param idSufix Optional id sufix.
     * @param checkIns ICheckIns associated with the timeline object.
     * @param text Text used by timeline object.
     * @param backgroundIconResourceId Id of resource to use as background image.
     */
    public TextWithBackgroundIconTimelineObject(String idPrefix, String idSufix, List<ICheckIn> checkIns,
                                                CharSequence text,
                                                int backgroundIconResourceId) {
        if (checkIns == null) {
            checkIns = Collections.emptyList();
        }
        this.checkIns = checkIns;
        // The first check-in decides the id and the type, subtype and timestamps. An empty or null
        // list leaves only the prefix and suffix in the id.
        initialize(idPrefix, idSufix, this.checkIns.isEmpty() ? null : this.checkIns.get(0));
        this.text = text;
        this.backgroundIconResourceId = backgroundIconResourceId;
    }

    /**
     * Initializes TextWithBackgroundIconTimelineObject with data.
     *
     * @param idPrefix Optional id prefix.
     * @param idSufix Optional id sufix.
     * @param checkIn ICheckIn associated with the timeline object.
     */
    protected void initialize(String idPrefix, String idSufix, ICheckIn checkIn) {
        this.checkIn = checkIn;
        // Example: prefix "t:", remote id "abc" and suffix ":1" give "t:abc:1". Null parts are
        // skipped, not written as "null".
        this.id = (idPrefix != null ? idPrefix : "") + (this.checkIn != null ? this.checkIn.getRemoteId() : "") +
                (idSufix != null ? idSufix : "");
    }

    /**
     * @see TextWithBackgroundIconTimelineObject#text
     * @return Main text used by timeline object.
     */
    public CharSequence getText() {
        return text;
    }

    /**
     * @see TextWithBackgroundIconTimelineObject#checkIn
     * @return Associated ICheckIn.
     */
    @Override
    public ICheckIn getAssociatedCheckIn() {
        return checkIn;
    }

    /**
     * @see TextWithBackgroundIconTimelineObject#checkIns
     * @return Associated ICheckIns list.
     */
    @Override
    public List<ICheckIn> getAssociatedCheckIns() {
        if (checkIns == null) {
            // The single check-in constructor leaves the list null, so it is wrapped here on first
            // use. With no check-in, the list holds one null element. The returned list cannot be
            // modified.
            checkIns = Collections.singletonList(checkIn);
        }
        return checkIns;
    }

    /**
     * @see TextWithBackgroundIconTimelineObject#id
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
    public int getBackgroundIconResourceId() {
        // This is a resource id supplied by the caller and is never checked here. Objects built by
        // the protected constructor return 0.
        return backgroundIconResourceId;
    }

    @Override
    public int getFactoryId() {
        // This factory id pairs this object with the text-with-background-icon hexagon view
        // factory.
        return R.id.text_with_background_icon_hexagon_view_factory;
    }

    /**
     * TextWithBackgroundIconTimelineObjects are enabled by default.
     */
    @Override
    public boolean isEnabled() {
        return true;
    }
}
