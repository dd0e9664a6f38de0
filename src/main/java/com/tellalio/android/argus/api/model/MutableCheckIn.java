/*
 * Adds the write side to ICheckIn. There is one setter for each annotated field, under the same
 * JSON key as its getter, so Jackson can fill an instance from the keys it writes out. There are
 * also setters for the free-form property store, the waveform and foods. NON_NULL inclusion again
 * keeps null-valued fields out of the output.
 */
package com.tellalio.android.argus.api.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
public interface MutableCheckIn extends ICheckIn {

    @JsonProperty("id")
    void setId(String id);

    @JsonProperty("created")
    void setCreated(Long aCreated);

    @JsonProperty("modified")
    void setModified(Long aModified);

    @JsonProperty("version")
    void setVersion(int aVersion);

    @JsonProperty("value")
    void setValue(double aValue);

    @JsonProperty("privacy")
    void setPrivacy(Integer aPrivacy);

    @JsonProperty("live")
    void setLive(Boolean aLive);

    @JsonProperty("place")
    void setPlace(Place aPlace);

    @JsonProperty("start")
    void setStart(Long aStart);

    @JsonProperty("end")
    void setEnd(Long aEnd);

    @JsonProperty("tags")
    void setTags(List<String> aTags);

    @JsonProperty("auto_tags")
    void setAutoTags(List<String> aTags);
    @JsonProperty("with")
    void setWith(List<UserPointer> aWith);


    @JsonProperty("note")
    void setNote(String aNote);

    @JsonProperty("duration")
    void setDuration(Double aDuration);

    @JsonProperty("groupRemoteId")
    void setGroupRemoteId(String aGroupRemoteId);

    @JsonProperty("timezone")
    void setTimeZone(float aTimeZone);

    @JsonProperty("activeCalories")
    void setActiveCalories(Float aActiveCalories);

    @JsonProperty("walkCalories")
    void setWalkCalories(Float aWalkCalories);

    @JsonProperty("met")
    void setMet(Float aMet);

    @JsonProperty("basalCalories")
    void setBasalCalories(Float aBasalCalories);

    @JsonProperty("calories")
    void setCalories(Float aCalories);

    @JsonProperty("activeDuration")
    void setActiveDuration(Double aActiveDuration);

    @JsonProperty("distance")
    void setDistance(Float aDistance);

    @JsonProperty("steps")
    void setSteps(Integer aSteps);

    @JsonProperty("weight")
    void setWeight(Float aWeight);

    void setWaveform(List<Double> value);

    /**
     * The overload is chosen at compile time from the argument's static type, so a value held in
     * an Object variable goes to this first version. A bare null literal matches several overloads
     * and will not compile without a cast.
     */
    void setProperty(String aKey, Object aValue);
    void setProperty(String aKey, Boolean aValue);
    void setProperty(String aKey, Byte aValue);
    void setProperty(String aKey, Short aValue);
    void setProperty(String aKey, Integer aValue);
    void setProperty(String aKey, Float aValue);
    void setProperty(String aKey, Long aValue);
    void setProperty(String aKey, Double aValue);
    void setProperty(String aKey, String aValue);
    void setProperty(String aKey, List<Object> aValue);
    void setProperty(String aKey, Map<String, Object> aValue);

    /**
     * Excluded from Jackson binding, so JSON never calls it; getFoods reads foods back from the
     * "foods" property.
     */
    @JsonIgnore
    void setFoods(List<FoodItem> aValue);

    @JsonProperty("raw_heartrate_uri")
    void setRawHeartrateUri(String rawHeartrateUri);

    /**
     * Deletes a named entry from the free-form store that getProperty and its typed variants read.
     */
    void removeProperty(String name);
}
