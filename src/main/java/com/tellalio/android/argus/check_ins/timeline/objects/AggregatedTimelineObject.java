package com.tellalio.android.argus.check_ins.timeline.objects;

import com.tellalio.android.argus.api.model.ICheckIn;

import java.util.List;

/**
 * Timeline object sharing one ID for multiple check-ins of the same type,
 * subtype and day.
 */
public class AggregatedTimelineObject extends TitleSubtitleTimelineObject{
    /**
     * Counts id for aggregated check-ins.
     *
     * Format is "aggregated:{type}-{subtype}:{timestamp in days}"
     *
     * @param type Associated checkIn type.
     * @param subtype Associated checkIn subtype.
     * @param timestampInDays Timestamp of aggregated check-ins.
     * @return Id for the aggregated check-ins.
     */
    public static final String newId(String type, String subtype, long timestampInDays) {
        // Example: type "run", subtype "gps" and day 16000 give "aggregated:run-gps:16000".
        // Check-ins of the same type, subtype and day share this id whatever their remote ids.
        return "aggregated:" + type + "-" + subtype + ":" + timestampInDays;
    }

    /**
     * Creates AggregatedTimelineObject for given ICheckIn.
     * @param checkIn ICheckIn associated with object.
     * @param title Title of the created object.
     * @param subtitle Subtitle of the created object.
     */
    public AggregatedTimelineObject(ICheckIn checkIn, CharSequence title, CharSequence subtitle) {
        // Prefix and suffix are null because the initialize override replaces the id whenever the
        // check-in is non-null. That override runs inside the superclass constructor, before this
        // class's own field initializers.
        super(null,null,checkIn,title, subtitle);
    }

    /**
     * Creates AggregatedTimelineObject for given list of ICheckIns.
     * @param checkIns ICheckIns associated with object.
     * @param title Title of the created object.
     * @param subtitle Subtitle of the created object.
     */
    public AggregatedTimelineObject(List<ICheckIn> checkIns,
                                    CharSequence title,
                                    CharSequence subtitle)
    {
        // The id comes from the first check-in in the list. An empty or null list leaves the id as
        // the empty string.
        super(null,null,checkIns,title, subtitle);
    }

    /**
     * Stores data from TimelineObject class and for aggregated new id is created.
     *
     * @param checkIn Associated check-in. If null the id built by the superclass is kept.
     */
    @Override
    protected void initialize(String idPrefix, String idSufix, ICheckIn checkIn) {
        // The superclass must run first so the check-in field is set. The id it builds is then
        // overwritten here.
        super.initialize(idPrefix, idSufix, checkIn);
        if (checkIn != null) {
            id = newId(checkIn.getType(),checkIn.getSubtype(),checkIn.countTimestampInDays());
        }
    }

}
