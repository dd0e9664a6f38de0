/*
 * Declares the read side of a check-in record: ids, timestamps, tags, place, companions, energy
 * and movement figures, and a free-form property store read through typed accessors. Jackson
 * annotations on the getters fix the JSON key of each field. NON_NULL inclusion drops null-valued
 * fields when the record is written. Two default methods build derived views from the property
 * store: the waveform from "wavedata" and food items from "foods". MutableCheckIn extends this
 * interface with the matching setters.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcelable;

import com.tellalio.android.argus.serialization.JacksonJsonServiceImpl;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTimeZone;

@JsonInclude(JsonInclude.Include.NON_NULL)
public interface ICheckIn extends Parcelable {
    @JsonProperty("id")
    String getId();

    @JsonProperty("id")
    void setId(String id);

    @JsonProperty("client_id")
    String getClientId();

    @JsonProperty("created")
    Long getCreated();

    @JsonProperty("modified")
    Long getModified();

    @JsonProperty("version")
    int getVersion();

    @JsonProperty("value")
    double getValue();

    @JsonProperty("privacy")
    Integer getPrivacy();

    @JsonProperty("live")
    Boolean getLive();

    @JsonProperty("place")
    Place getPlace();

    @JsonProperty("start")
    Long getStart();

    @JsonProperty("end")
    Long getEnd();

    /**
     * Tells Jackson to build an ArrayList whose elements are strings; the "with" list below uses
     * the same pattern to produce UserPointer elements.
     */
    @JsonProperty("tags")
    @JsonDeserialize(as = ArrayList.class, contentAs = String.class)
            List<String> getTags();
    @JsonProperty("auto_tags")
    @JsonDeserialize(as = ArrayList.class, contentAs = String.class)
            List<String> getAutoTags();
    @JsonProperty("with")
    @JsonDeserialize(as = ArrayList.class, contentAs = UserPointer.class)
            List<UserPointer> getWith();


    @JsonProperty("note")
    String getNote();

    @JsonProperty("remoteid")
    String getRemoteId();
    @JsonProperty("duration")
    Double getDuration();

    @JsonProperty("groupRemoteId")
    String getGroupRemoteId();

    @JsonProperty("timezone")
    float getTimeZone();

    @JsonProperty("timestamp")
    long getTimeStamp();

    @JsonProperty("type")
    String getType();

    @JsonProperty("subtype")
    String getSubtype();

    @JsonProperty("user_id")
    String getUserId();

    @JsonProperty("activeCalories")
    Float getActiveCalories();

    @JsonProperty("walkCalories")
    Float getWalkCalories();

    @JsonProperty("met")
    Float getMet();

    @JsonProperty("basalCalories")
    Float getBasalCalories();

    @JsonProperty("calories")
    Float getCalories();

    @JsonProperty("activeDuration")
    Double getActiveDuration();

    @JsonProperty("distance")
    Float getDistance();
    @JsonProperty("steps")
    Integer getSteps();

    @JsonProperty("weight")
    Float getWeight();

    Object getProperty(String aKey);
    Boolean getPropertyAsBoolean(String aKey);
    Byte getPropertyAsByte(String aKey);
    Short getPropertyAsShort(String aKey);
    Integer getPropertyAsInteger(String aKey);
    Float getPropertyAsFloat(String aKey);
    Long getPropertyAsLong(String aKey);
    Double getPropertyAsDouble(String aKey);
    String getPropertyAsString(String aKey);
    byte[] getPropertyAsByteArray(String aKey);
    Number getPropertyAsNumber(String aKey);
    Map<String, Object> getPropertyAsMap(String aKey);
    <T> List<T> getPropertyAsList(String aKey);
    @JsonIgnore
    Map<String,Object> getSecondaryValues();

    /**
     * Returns "wavedata" as doubles. If the stored value is still a raw Jackson ArrayNode,
     * JacksonJsonServiceImpl converts it; any other value, including a missing one, is handed to
     * getPropertyAsList and its result is returned as it is.
     */
    default List<Double> getWaveform() {
        Object wavedata = getProperty("wavedata");
        if (wavedata instanceof ArrayNode) {
            return new JacksonJsonServiceImpl().fromJsonToDoubleList((ArrayNode) wavedata);
        } else {
            return getPropertyAsList("wavedata");
        }
    }

    @JsonIgnore
    Map<String, Object> getPrimaryValues();

    @JsonIgnore
    boolean isDeleted();

    @JsonIgnore
    Set<String> propertiesList();

    @JsonIgnore
    default List<FoodItem> getFoods() {
        // Reads "foods" as a list in which each element must be a Map. A missing list gives an
        // empty result, and an element of any other type makes the cast below throw
        // ClassCastException.
        List<Object> objectsList = getPropertyAsList("foods");
        List<FoodItem> foodItems = new ArrayList<>();

        if(objectsList == null) {
            objectsList = new ArrayList<>();
        }

        for (Object object : objectsList) {
            foodItems.add(new FoodItem((Map<String, Object>) object));
        }

        // The result is read-only, so callers cannot add or remove items through it.
        return Collections.unmodifiableList(foodItems);
    }

    boolean hasFoods();

    boolean isTypeOf(String... type);

    boolean isSubtypeOf(String... subtype);

    boolean containsProperty(String... key);

    List<String> notNullTags();

    @JsonIgnore
    DateTimeZone countDateTimeZone();

    @JsonIgnore
    long countTimestampInDays();
}
