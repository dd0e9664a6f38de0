/*
 * Holds the display values for a weather tile in the check-in timeline: high and low temperature
 * text, an icon name and a background resource, tied to one check-in or to a list of them. Both
 * public constructors go through initialize, which records the primary check-in and builds the id
 * by joining the type string, that check-in's remote id and the suffix, leaving out any null part.
 * The TimelineObject methods return fixed values for timestamp, type, subtype, factory id and
 * enabled state. The day count and the associated check-ins come from the stored check-in or
 * check-ins.
 */
package com.tellalio.android.argus.check_ins.timeline.objects;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.TimelineObject;

import java.util.Collections;
import java.util.List;

public class WeatherTimelineObject implements TimelineObject {
    /**
     * Primary check-in; null when the object was built from an empty or null list.
     */
    protected ICheckIn checkIn;
    protected String id;
    protected CharSequence lowTemperature;
    protected CharSequence highTemperature;
    protected int backgroundResourceId;
    protected String weatherIconName;
    /**
     * Set only by the list constructor; for single check-in objects it is filled on first use by
     * getAssociatedCheckIns.
     */
    protected List<ICheckIn> checkIns;

    /**
     * Subclasses using this constructor must call initialize themselves, otherwise id and checkIn
     * stay null.
     */
    protected WeatherTimelineObject() {
    }

    public WeatherTimelineObject(String typeString, String idSuffix, ICheckIn checkIn, CharSequence highTemperature, CharSequence lowTemperature, String weatherIconName, int backgroundResourceId) {
        initialize(typeString, idSuffix, checkIn);
        this.highTemperature = highTemperature;
        this.lowTemperature = lowTemperature;
        this.backgroundResourceId = backgroundResourceId;
        this.weatherIconName = weatherIconName;
    }

    /**
     * A null list becomes an empty one, so a first element is used as the primary check-in only
     * when one exists; e.g. an empty list with type "weather:" and suffix "x" gives id
     * "weather:x".
     */
    public WeatherTimelineObject(String typeString, String idSuffix, List<ICheckIn> checkIns, CharSequence highTemperature, CharSequence lowTemperature, String weatherIconName, int backgroundResourceId) {
        if (checkIns == null) {
            checkIns = Collections.emptyList();
        }
        this.checkIns = checkIns;
        initialize(typeString, idSuffix, checkIns.isEmpty() ? null : this.checkIns.get(0));
        this.highTemperature = highTemperature;
        this.lowTemperature = lowTemperature;
        this.backgroundResourceId = backgroundResourceId;
        this.weatherIconName = weatherIconName;
    }

    protected void initialize(String typeString, String idSuffix, ICheckIn checkIn) {
        this.checkIn = checkIn;
        // Null parts become empty strings, so e.g. type "weather:", a remote id of 42 and a null
        // suffix give "weather:42".
        this.id = (typeString != null ? typeString : "") + (checkIn != null ? checkIn.getRemoteId() : "") + (idSuffix != null ? idSuffix : "");
    }

    public CharSequence getLowTemperature() {
        return lowTemperature;
    }

    public CharSequence getHighTemperature() {
        return highTemperature;
    }

    public String getWeatherIconName() {
        return weatherIconName;
    }

    public int getBackgroundResourceId() {
        return backgroundResourceId;
    }

    @Override
    public long getTimestamp() {
        // Returns a constant rather than the check-in's time; only getTimestampInDays reads the
        // check-in.
        return 1;
    }

    @Override
    public String getType() {
        return "date";
    }

    @Override
    public long getTimestampInDays() {
        // Zero when there is no primary check-in.
        return checkIn != null ? checkIn.countTimestampInDays() : 0;
    }

    @Override
    public int getFactoryId() {
        return R.id.weather_hexagon_view_factory;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public String getSubtype() {
        return "Weather";
    }

    @Override
    public ICheckIn getAssociatedCheckIn() {
        return checkIn;
    }

    @Override
    public List<ICheckIn> getAssociatedCheckIns() {
        // For objects built from a single check-in, wraps that check-in in a one-element list on
        // the first call and keeps it for later calls.
        if (checkIns == null) {
            checkIns = Collections.singletonList(checkIn);
        }
        return checkIns;
    }

    @Override
    public String getId() {
        return id;
    }

}
