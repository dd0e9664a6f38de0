/*
 * Collects form values for one check-in of a fixed type and copies them onto a wrapped CheckIn
 * when build is called. Values stay in a private map until build. Tags, social data, timestamp,
 * group id and id are written straight to the CheckIn. For the "glucose" type, numeric values go
 * through GlucoseConverter with the user profile before they are stored, so getValue returns the
 * converted number rather than the entered one. A null value marks the builder as incomplete.
 */
package com.tellalio.android.argus.addmulticheckin.model;

import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.CheckInSocialDataBundle;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.glucose.GlucoseConverter;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CheckinBuilder {

    /**
     * Pending values keyed by property name. A null entry counts as an unfilled field for
     * isCompleted.
     */
    private final Map<String, Object> values = new HashMap<>();
    public final String type;
    private CheckIn checkIn;
    private final UserProfile profile;
    /**
     * Supplied id, exposed only through getId. It is never written to the CheckIn here.
     */
    private final String id;

    public CheckinBuilder(CheckIn checkIn, UserProfile userProfile, String id) {
        this.checkIn = checkIn;
        type = checkIn.getType();
        profile = userProfile;
        this.id = id;
    }

    public CheckinBuilder(String type, UserProfile userProfile, String id) {
        this(new CheckIn(type, null), userProfile, id);
    }

    public CheckinBuilder(String type, UserProfile userProfile) {
        this(type, userProfile, null);
    }

    public CheckinBuilder(CheckIn checkin, UserProfile userProfile) {
        this(checkin, userProfile, null);
    }

    public String getId() {
        return id;
    }

    public void setValue(String key, Object value) {
        // Only numeric values of a glucose check-in are converted. Null or non-numeric values, and
        // every value of any other type, are stored as given.
        if (type.equals("glucose") && value instanceof Number && value != null) {
            double glucoseValueInMg = ((Number) value).doubleValue();
            double glucoseValue = GlucoseConverter.convertToServerValue(glucoseValueInMg, profile);
            values.put(key, glucoseValue);
        } else {
            values.put(key, value);
        }
    }

    public void removeValue(String key) {
        values.remove(key);
    }

    public CheckIn build() {
        // Each call applies every stored value again to the same CheckIn and returns that
        // instance, so repeated builds share state. removeValue does not clear a property that an
        // earlier build already set.
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            String key = entry.getKey();
            checkIn.setProperty(key, entry.getValue());
        }
        return checkIn;
    }

    public Object getValue(String key) {
        return values.get(key);
    }

    public boolean isCompleted() {
        // An empty map has no null entry, so a builder with no values counts as completed.
        boolean hasIncompletedValue = false;
        for (Object o : values.values()) {
            if (o == null) {
                hasIncompletedValue = true;
                break;
            }
        }
        return !hasIncompletedValue;
    }

    public void setSocialData(CheckInSocialDataBundle respondingData) {
        respondingData.addCheckInSocialData(checkIn);
    }

    public void setTags(List<String> tags) {
        checkIn.setTags(tags);
    }

    public void setTimestamp(Date timestamp) {
        // Stored as milliseconds since the epoch under "timestamp", the key getTitmestamp reads
        // back.
        checkIn.setProperty("timestamp", Long.valueOf(timestamp.getTime()));
    }

    public Long getTitmestamp() {
        return checkIn.getPropertyAsLong("timestamp");
    }

    public void setGroupId(String serverRemoteId) {
        checkIn.setGroupRemoteId(serverRemoteId);
    }

    public void setId(String serverRemoteIdNew) {
        checkIn.setId(serverRemoteIdNew);
    }
}
