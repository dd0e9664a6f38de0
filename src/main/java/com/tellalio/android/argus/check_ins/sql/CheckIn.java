/*
 * Holds one check-in record in two maps: primary values, whose keys are columns listed in
 * CheckInsDatabaseHelper.DATABASE_PROPERTIES_TYPES_MAP, and secondary values, which are stored
 * together as one serialized blob. A row read from a Cursor keeps that blob as raw bytes plus its
 * key names, and the first call that needs secondary values decodes it, merges it into the
 * secondary map and drops the raw copy. Typed getters read the primary map, and getProperty picks
 * a map by key through destinationMapForKey. Jackson maps primary values through annotated getters
 * and secondary values through the any-getter and any-setter. Parcels carry both maps as Smile
 * bytes, and toContentValues turns the record back into columns plus the blob.
 */
package com.tellalio.android.argus.check_ins.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.Location;
import com.tellalio.android.argus.api.model.Place;
import com.tellalio.android.argus.api.model.UserPointer;
import com.tellalio.android.argus.utils.Asserts;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.tellalio.android.argus.utils.ParcelHelper;
import com.tellalio.android.argus.utils.SerializationUtils;
import com.tellalio.android.argus.utils.TextUtils;
import com.tellalio.android.argus.utils.converters.ValueConverter;
import com.tellalio.android.argus.utils.datetime.DateUtils;
import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTimeZone;

/**
 * The ignored names keep the internal maps and their accessors out of JSON; any other unmatched
 * JSON key is routed to setSupplementaryValue.
 */
@JsonIgnoreProperties(value = {"primaryValues", "secondaryValues", "mRawSecondaryValues", "mPrimaryValues", "mSecondaryValues"})
final class CheckIn implements Parcelable, ICheckIn {

    private static final String LOG_TAG = "CheckIn";

    // Type token that lets the Smile mapper read parcel bytes back as a HashMap of plain values.
    private static final TypeReference<HashMap<String, Object>> MAP_TYPE_REFERENCE = new TypeReference<HashMap<String, Object>>() {};

    // Keyed by column name; holds values as the cursor converters or Smile produced them, and tags
    // as lists of strings.
    private @JsonIgnore HashMap<String, Object> mPrimaryValues;
    // May be incomplete while mRawSecondaryValues is non-null, because entries from the undecoded
    // blob are only merged in by loadSecondaryValuesIfNeeded.
    private @JsonIgnore HashMap<String, Object> mSecondaryValues;
    // A non-null value means the blob has not been decoded yet; it is set to null only after a
    // successful decode.
    private @JsonIgnore byte[] mRawSecondaryValues;
    // Key names of the undecoded blob, so containsProperty can answer without decoding; cleared
    // together with the blob.
    private @JsonIgnore Set<String> mRawSecondaryValuesFieldNames;
    // Cache for countDateTimeZone, filled on first use and never recomputed afterwards.
    private @JsonIgnore DateTimeZone mCountedDateTimeZone;

    // The instance initializer has already created empty maps; these copies replace them, so later
    // changes to the caller's maps don't reach this object, while the byte array and name set are
    // kept as given.
    CheckIn(Map<String, Object> primaryValues, Map<String, Object> secondaryValues, Set<String> rawSecondaryValuesFieldNames, byte[] rawSecondaryValues) {
        mPrimaryValues = new HashMap<>(primaryValues);
        mSecondaryValues = new HashMap<>(secondaryValues);
        mRawSecondaryValues = rawSecondaryValues;
        mRawSecondaryValuesFieldNames = rawSecondaryValuesFieldNames;
    }

    // The three arrays are parallel, indexed by position i, and columnsIndices[i] is the cursor
    // column to read. A null converter skips that entry, and a null value leaves the key absent,
    // so the getters fall back to their defaults.
    @SuppressWarnings("unchecked")
    CheckIn(Cursor cursor, final String[] columnsNames, final int[] columnsIndices, final ValueConverter<?>[] valueConverters) {

        // The column count only sizes the map; keys are added only for non-null values.
        mPrimaryValues = new HashMap<>(cursor.getColumnCount());
        mSecondaryValues = new HashMap<>(32);

        final int length = valueConverters.length;
        for (int i = 0; i < length; i++) {
            final ValueConverter<?> valueConverter = valueConverters[i];
            if (valueConverter != null) {
                Object value = valueConverter.getFromCursor(cursor, i, columnsIndices[i]);
                if (value != null) {
                    // The blob and its field names are held raw and decoded on demand. Tags and auto tags are
                    // stored as one joined string and split into a list here.
                    if ("__supplementary_data".equals(columnsNames[i])) {
                        // The blob is kept undecoded here; only loadSecondaryValuesIfNeeded turns
                        // it into map entries.
                        mRawSecondaryValues = (byte[])value;
                    } else if ("__supplementary_field_names".equals(columnsNames[i])) {
                        // These names let containsProperty check secondary keys before the blob is
                        // decoded.
                        mRawSecondaryValuesFieldNames = CheckInsDatabaseImpl.splitSingleEntityIntoStringSet((String)value);
                    } else if ("tags".equals(columnsNames[i]) || "auto_tags".equals(columnsNames[i])) {
                        List<String> tags = CheckInsDatabaseImpl.splitSingleEntityIntoStringList((String)value);
                        mPrimaryValues.put(columnsNames[i], tags);
                    } else {
                        mPrimaryValues.put(columnsNames[i], value);
                    }
                }
            }
        }
    }

    // Jackson writes each secondary entry as a top-level property beside the annotated ones.
    // Decoding first makes sure fields still inside the blob are included.
    @JsonAnyGetter
    protected Map<String, Object> supplementaryValues() {
        loadSecondaryValuesIfNeeded();
        return mSecondaryValues;
    }

    // Decoding before the put matters: if the blob were decoded later, its putAll would overwrite
    // the value set here for the same key.
    @JsonAnySetter
    protected void setSupplementaryValue(String key, Object value) {
        loadSecondaryValuesIfNeeded();
        mSecondaryValues.put(key, value);
    }

    @Override
    @JsonProperty("id")
    public String getId() {
        return (String)mPrimaryValues.get("id");
    }

    @Override
    public void setId(String id) {
        // Changing the id changes equals and hashCode, which use the whole primary map.
        mPrimaryValues.put("id", id);
    }

    @Override
    @JsonProperty("remoteid")
    public String getRemoteId() {
        return (String)mPrimaryValues.get("remoteid");
    }

    @Override
    @JsonProperty("type")
    public String getType() {
        return (String)mPrimaryValues.get("type");
    }

    @Override
    @JsonProperty("subtype")
    public String getSubtype() {
        return (String)mPrimaryValues.get("subtype");
    }

    @Override
    @JsonProperty("client_id")
    public String getClientId() {
        return (String)mPrimaryValues.get("client_id");
    }

    @Override
    @JsonProperty("user_id")
    public String getUserId() {
        return (String)mPrimaryValues.get("user_id");
    }

    @Override
    @JsonProperty("version")
    public int getVersion() {
        // Stored values may be any Number subtype, such as Integer from a Smile round trip, so
        // each numeric getter reads a Number and converts it. The primitive getters return 0 when
        // the key is absent.
        Number version = (Number)mPrimaryValues.get("version");
        return version != null ? version.intValue() : 0;
    }

    @Override
    @JsonProperty("timezone")
    public float getTimeZone() {
        Number timezone = (Number)mPrimaryValues.get("timezone");
        return timezone != null ? timezone.floatValue() : 0;
    }

    @Override
    @JsonProperty("timestamp")
    public long getTimeStamp() {
        Number timestamp = (Number)mPrimaryValues.get("timestamp");
        return timestamp != null ? timestamp.longValue() : 0;
    }

    @Override
    @JsonProperty("value")
    public double getValue() {
        Number value = (Number)mPrimaryValues.get("value");
        return value != null ? value.doubleValue() : 0;
    }

    @Override
    @JsonProperty("start")
    public Long getStart() {
        Number start = (Number)mPrimaryValues.get("start");
        // The boxed getters return null rather than 0 when the key is absent, so a missing value
        // can be told apart from a zero.
        return start != null ? start.longValue() : null;
    }

    @Override
    @JsonProperty("created")
    public Long getCreated() {
        Number created = (Number)mPrimaryValues.get("created");
        return created != null ? created.longValue() : null;
    }

    @Override
    @JsonProperty("modified")
    public Long getModified() {
        Number modified = (Number)mPrimaryValues.get("modified");
        return modified != null ? modified.longValue() : null;
    }

    @Override
    @JsonProperty("end")
    public Long getEnd() {
        Number end = (Number)mPrimaryValues.get("end");
        return end != null ? end.longValue() : null;
    }

    @Override
    @JsonProperty("live")
    public Boolean getLive() {
        // A direct cast: the value must be a Boolean or absent.
        return (Boolean)mPrimaryValues.get("live");
    }

    @Override
    @JsonProperty("steps")
    public Integer getSteps() {
        Number steps = (Number)mPrimaryValues.get("steps");
        return steps != null ? steps.intValue() : null;
    }

    @Override
    @JsonProperty("weight")
    public Float getWeight() {
        Number weight = (Number)mPrimaryValues.get("weight");
        return weight != null ? weight.floatValue() : null;
    }

    @Override
    @JsonProperty("calories")
    public Float getCalories() {
        Number calories = (Number)mPrimaryValues.get("calories");
        return calories != null ? calories.floatValue() : null;
    }

    @Override
    @JsonProperty("met")
    public Float getMet() {
        Number met = (Number)mPrimaryValues.get("met");
        return met != null ? met.floatValue() : null;
    }

    @Override
    @JsonProperty("distance")
    public Float getDistance() {
        Number distance = (Number)mPrimaryValues.get("distance");
        return distance != null ? distance.floatValue() : null;
    }

    @Override
    @JsonProperty("duration")
    public Double getDuration() {
        Number duration = (Number)mPrimaryValues.get("duration");
        return duration != null ? duration.doubleValue() : null;
    }

    @Override
    @JsonProperty("activeDuration")
    public Double getActiveDuration() {
        Number activeDuration = (Number)mPrimaryValues.get("activeDuration");
        return activeDuration != null ? activeDuration.doubleValue() : null;
    }

    @Override
    @JsonProperty("activeCalories")
    public Float getActiveCalories() {
        Number activeCalories = (Number) mPrimaryValues.get("activeCalories");
        return activeCalories != null ? activeCalories.floatValue() : null;
    }

    @Override
    @JsonProperty("basalCalories")
    public Float getBasalCalories() {
        Number basalCalories = (Number) mPrimaryValues.get("basalCalories");
        return basalCalories != null ? basalCalories.floatValue() : null;
    }

    @Override
    @JsonProperty("walkCalories")
    public Float getWalkCalories() {
        Number walkCalories = (Number) mPrimaryValues.get("walkCalories");
        return walkCalories != null ? walkCalories.floatValue() : null;
    }

    @Override
    @JsonProperty("note")
    public String getNote() {
        return (String)mPrimaryValues.get("note");
    }

    @SuppressWarnings("unchecked")
    @Override
    @JsonProperty("tags")
    @JsonDeserialize(as = ArrayList.class, contentAs = String.class)
    public List<String> getTags() {
        // Returns the stored list itself, not a copy, and null when no tags were set.
        return (List<String>)mPrimaryValues.get("tags");
    }

    @SuppressWarnings("unchecked")
    @Override
    @JsonProperty("auto_tags")
    @JsonDeserialize(as = ArrayList.class, contentAs = String.class)
    public List<String> getAutoTags() {
        return (List<String>)mPrimaryValues.get("auto_tags");
    }

    @Override
    @JsonProperty("privacy")
    public Integer getPrivacy() {
        // Casts straight to Integer, unlike the numeric getters above, which accept any Number.
        return (Integer)mPrimaryValues.get("privacy");
    }

    @Override
    public String getGroupRemoteId() {
        return (String)mPrimaryValues.get("groupRemoteId");
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<UserPointer> getWith() {
        // "with" may live in either map, so the owning map is looked up first, and the converted
        // result is written back there.
        HashMap<String, Object> destinationMap = destinationMapForKey("with");
        Object withObj = destinationMap.get("with");
        // A missing or non-list value gives null.
        if (withObj != null && withObj instanceof List) {
            List<?> withObjList = (List<?>)withObj;
            List<UserPointer> userPointers = null;
            boolean didConvertObject = false;
            // UserPointer entries are kept as they are. Map entries become UserPointers built from
            // their "id" and "name", and any other entry is logged and dropped. For example,
            // [UserPointer a, {id:"7",name:"Bo"}] becomes two UserPointers and is cached.
            for (Object withListEntry : withObjList) {
                // Allocated lazily, but an empty list never reaches here; didConvertObject then
                // stays false and the original list is returned.
                if (userPointers == null) {
                    userPointers = new ArrayList<>(withObjList.size());
                }
                if (!(withListEntry instanceof UserPointer)) {
                    didConvertObject = true;
                } else {
                    userPointers.add((UserPointer)withListEntry);
                    continue;
                }
                try {
                    if (withListEntry instanceof Map<?, ?>) {
                        Map<String, ?> withListMapEntry = (Map<String, ?>)withListEntry;
                        userPointers.add(new UserPointer((String)withListMapEntry.get("id"), (String)withListMapEntry.get("name")));
                    } else {
                        Log.e(LOG_TAG, "Could not convert object \"" + withListEntry + "\" to UserPointer!");
                    }
                } catch (Throwable ignore) {
                    Log.e(LOG_TAG, "Could not convert object \"" + withListEntry + "\" to UserPointer!", ignore);
                }
            }
            // Only a list that needed conversion is replaced, with an unmodifiable copy, so later
            // calls take the fast path; a list made only of UserPointers is returned unchanged.
            if (didConvertObject) {
                userPointers = Collections.unmodifiableList(userPointers);
                destinationMap.put("with", userPointers);
                return userPointers;
            } else {
                return (List<UserPointer>)withObj;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Place getPlace() {
        // Like getWith, the result is written back to whichever map owns "place", so conversion
        // happens once.
        HashMap<String, Object> destinationMap = destinationMapForKey("place");
        Object placeObject = destinationMap.get("place");
        if (placeObject != null) {
            if (placeObject instanceof Place) {
                return (Place)placeObject;
            } else if (placeObject instanceof Map<?, ?>) {
                Place place = null;
                try {
                    Map<String, ?> placeObjectMap = (Map<String, ?>)placeObject;
                    String placeName = (String)placeObjectMap.get("name");
                    Object locationObject = placeObjectMap.get("location");
                    Map<String, ?> locationObjectMap = (Map<String, ?>)locationObject;
                    Number longitude = (Number)locationObjectMap.get("longitude");
                    Number latitude = (Number)locationObjectMap.get("latitude");
                    // Without both coordinates nothing is cached and null is returned, so the map
                    // is examined again on the next call. Values that are neither Place nor Map
                    // also give null, without logging.
                    if (longitude != null && latitude != null) {
                        place = new Place(placeName, new Location(longitude.doubleValue(), latitude.doubleValue()));
                        destinationMap.put("place", place);
                    }
                } catch (Throwable ignore) {
                    Log.e(LOG_TAG, "Could not convert Map into Place object!", ignore);
                }
                return place;
            }
        }
        return null;
    }

    /*
     * Serialized as "deleted" only when the check-in is deleted.
     */
    @JsonProperty("deleted")
    protected Boolean jsonIsDeleted() {
        return isDeleted() ? true : null;
    }

    @Override
    @JsonIgnore
    public boolean isDeleted() {
        Boolean deleted = (Boolean)mPrimaryValues.get("deleted");
        // An absent key counts as not deleted.
        return deleted != null ? deleted : false;
    }

    // Keys known to the column map always resolve to the primary map, even when absent from it.
    // Any other key resolves to the secondary map, after the pending blob is decoded so the lookup
    // sees its entries.
    protected final HashMap<String, Object> destinationMapForKey(String key) {
        HashMap<String, Object> destinationMap;
        if (CheckInsDatabaseHelper.DATABASE_PROPERTIES_TYPES_MAP.containsKey(key)) {
            destinationMap = mPrimaryValues;
        } else {
            loadSecondaryValuesIfNeeded();
            destinationMap = mSecondaryValues;
        }
        return destinationMap;
    }

    @SuppressWarnings("unchecked")
    protected void loadSecondaryValuesIfNeeded() {
        // On success both raw fields are cleared, so a second call does nothing. If decoding or
        // the HashMap cast fails, the raw bytes stay, the secondary map is unchanged, and the next
        // call tries again.
        if (mRawSecondaryValues != null) {
            try {
                HashMap<String, Object> secondaryValues = (HashMap<String, Object>) SerializationUtils.deserialize(mRawSecondaryValues);
                // An empty map is simply replaced by the decoded one. Otherwise putAll lets blob
                // values overwrite keys already present, so any value set before decoding is lost.
                if (mSecondaryValues.size() == 0) {
                    mSecondaryValues = secondaryValues;
                } else {
                    mSecondaryValues.putAll(secondaryValues);
                }
                mRawSecondaryValues = null;
                mRawSecondaryValuesFieldNames = null;
            } catch (Throwable ignore) {
                Log.e(LOG_TAG, "Could not read object!", ignore);
            }
        }
    }

    /*
     * Overridden methods
     */

    @Override
    public boolean equals(Object o) {
        // Only primary values are compared, so check-ins that differ only in secondary fields are
        // equal; a null argument fails the instanceof test.
        if (!(o instanceof CheckIn)) return false;

        CheckIn that = (CheckIn)o;
        return this.mPrimaryValues.equals(that.mPrimaryValues);
    }

    @Override
    public int hashCode() {
        return mPrimaryValues.hashCode();
    }

    @Override
    public boolean containsProperty(String... propertiesNames) {
        for (String name : propertiesNames) {
            if (containsProperty(name)) {
                return true;
            }
        }
        return false;
    }

    // Never decodes the blob. A column key counts as present when it is in the primary map, even
    // with a null value. Other keys are checked in the secondary map first and then, while the
    // blob is pending, in its name set.
    private boolean containsProperty(String propertyName) {
        if (CheckInsDatabaseHelper.DATABASE_PROPERTIES_TYPES_MAP.containsKey(propertyName)) {
            return mPrimaryValues.containsKey(propertyName);
        } else if (mSecondaryValues.containsKey(propertyName)) {
            return true;
        } else if (mRawSecondaryValuesFieldNames != null) {
            return mRawSecondaryValuesFieldNames.contains(propertyName);
        } else {
            return false;
        }
    }

    @Override
    public boolean isSubtypeOf(String ... subtypes) {
        for (String type : subtypes) {
            if (TextUtils.stringEqualsIgnoreCase(type, getSubtype())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isTypeOf(String ... types) {
        for (String type : types) {
            if (TextUtils.stringEqualsIgnoreCase(type, getType())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Object getProperty(String propertyName) {
        // May decode the pending blob when the name is not a column.
        HashMap<String, Object> destinationMap = destinationMapForKey(propertyName);
        return destinationMap.get(propertyName);
    }

    @Override
    public String getPropertyAsString(String name) {
        Object objectValue = getProperty(name);
        // Each getPropertyAs method below follows this pattern: fetch through getProperty, then
        // convert with the ValueConverter registered for the target class.
        return ValueConverter.valueConverterForType(String.class).convert(objectValue);
    }

    @Override
    public Number getPropertyAsNumber(String name) {
        Object objectValue = getProperty(name);
        return ValueConverter.valueConverterForType(Number.class).convert(objectValue);
    }

    @Override
    public Long getPropertyAsLong(String name) {
        Object objectValue = getProperty(name);
        return ValueConverter.valueConverterForType(Long.class).convert(objectValue);
    }

    @Override
    public Integer getPropertyAsInteger(String name) {
        Object objectValue = getProperty(name);
        return ValueConverter.valueConverterForType(Integer.class).convert(objectValue);
    }

    @Override
    public Short getPropertyAsShort(String name) {
        Object objectValue = getProperty(name);
        return ValueConverter.valueConverterForType(Short.class).convert(objectValue);
    }

    @Override
    public Byte getPropertyAsByte(String name) {
        Object objectValue = getProperty(name);
        return ValueConverter.valueConverterForType(Byte.class).convert(objectValue);
    }

    @Override
    public Double getPropertyAsDouble(String name) {
        Object objectValue = getProperty(name);
        return ValueConverter.valueConverterForType(Double.class).convert(objectValue);
    }

    @Override
    public Float getPropertyAsFloat(String name) {
        Object objectValue = getProperty(name);
        return ValueConverter.valueConverterForType(Float.class).convert(objectValue);
    }

    @Override
    public Boolean getPropertyAsBoolean(String name) {
        Object objectValue = getProperty(name);
        return ValueConverter.valueConverterForType(Boolean.class).convert(objectValue);
    }

    @Override
    public byte[] getPropertyAsByteArray(String name) {
        Object objectValue = getProperty(name);
        return ValueConverter.valueConverterForType(byte[].class).convert(objectValue);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> List<T> getPropertyAsList(String name) {
        // Elements are not converted, and the unchecked cast means a wrong T only shows when an
        // element is used. A non-list value is logged and gives null.
        Object value = getProperty(name);
        if (value == null) {
            return null;
        } else if (value instanceof List<?>) {
            return (List<T>)value;
        } else {
            Log.e(LOG_TAG, "Cannot cast value for " + name + " to a List<Map<String, Object>>: " + (value));
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public Map<String, Object> getPropertyAsMap(String name) {
        // The stored map is returned as is, not a copy; a non-map value is logged and gives null.
        Object value = getProperty(name);
        if (value == null) {
            return null;
        } else if (value instanceof Map<?, ?>) {
            return (Map<String, Object>)value;
        } else {
            Log.e(LOG_TAG, "Cannot cast value for " + name + " to a Map<String, Object>: " + value);
            return null;
        }
    }

    @Override
    @JsonIgnore
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is primary bytes, secondary bytes, raw blob, then name set, and
        // CheckIn(Parcel) reads in the same order. A map that fails to serialize is written as a
        // null slot.
        ObjectMapper smileMapper = ObjectMapperProvider.getSharedSmileInstance();
        byte[] primaryValuesBytes = null;
        try {
            primaryValuesBytes = smileMapper.writeValueAsBytes(mPrimaryValues);
        } catch (Throwable t) {
            Log.e(LOG_TAG, "Could not serialize primary values!", t);
        }

        byte[] secondaryValuesBytes = null;
        try {
            secondaryValuesBytes = smileMapper.writeValueAsBytes(mSecondaryValues);
        } catch (Throwable t) {
            Log.e(LOG_TAG, "Could not serialize secondary values!", t);
        }

        ParcelHelper.writeNullable(dest, primaryValuesBytes);
        ParcelHelper.writeNullable(dest, secondaryValuesBytes);
        // The pending blob goes into the parcel undecoded, so the rebuilt object still decodes it
        // lazily and merges it over the secondary map.
        ParcelHelper.writeNullable(dest, mRawSecondaryValues);
        ParcelHelper.writeStringSet(dest, mRawSecondaryValuesFieldNames);
    }

    {
        mPrimaryValues = new HashMap<>();
        mSecondaryValues = new HashMap<>();
    }

    CheckIn(Parcel source) {

        ObjectMapper smileMapper = ObjectMapperProvider.getSharedSmileInstance();

        // Each slot is read exactly where writeToParcel wrote it; changing the order on one side
        // breaks the other.
        byte[] primaryValuesBytes = ParcelHelper.readNullableByteArray(source);
        byte[] secondaryValuesBytes = ParcelHelper.readNullableByteArray(source);

        HashMap<String, Object> primaryValues = null;
        try {
            primaryValues = smileMapper.readValue(primaryValuesBytes, MAP_TYPE_REFERENCE);
        } catch (Throwable t) {
            Log.e(LOG_TAG, "Could not deserialize primary values!", t);
        }

        HashMap<String, Object> secondaryValues = null;
        try {
            secondaryValues = smileMapper.readValue(secondaryValuesBytes, MAP_TYPE_REFERENCE);
        } catch (Throwable t) {
            Log.e(LOG_TAG, "Could not deserialize secondary values!", t);
        }

        // If a slot was null or could not be read, that map stays empty instead of becoming null.
        if (primaryValues != null) {
            mPrimaryValues.putAll(primaryValues);
        }
        if (secondaryValues != null) {
            mSecondaryValues.putAll(secondaryValues);
        }

        mRawSecondaryValues = ParcelHelper.readNullableByteArray(source);
        mRawSecondaryValuesFieldNames = ParcelHelper.readStringSet(source);
    }

    public static final Creator<CheckIn> CREATOR = new Creator<CheckIn>() {
        @Override
        public CheckIn createFromParcel(Parcel in) {
            return new CheckIn(in);
        }

        @Override
        public CheckIn[] newArray(int size) {
            return new CheckIn[size];
        }
    };

    @SuppressWarnings("unchecked")
    @JsonIgnore
    public ContentValues toContentValues() {

        ContentValues values = new ContentValues();

        // Write primary values in columns

        for (String primaryKey : mPrimaryValues.keySet()) {

            // We check that we know this column

            Class columnType = CheckInsDatabaseHelper.DATABASE_PROPERTIES_TYPES_MAP.get(primaryKey);
            // Every primary key must be a known column, because its class picks the converter used
            // below.
            Asserts.assertTrue("Sanity check of columns names failed!", columnType != null);

            // Tags requires some treatment

            if ("tags".equals(primaryKey)) {
                // Tags are joined into one string, the reverse of the split done in the Cursor
                // constructor.
                String tagsString = CheckInsDatabaseImpl.joinStringListIntoSingleEntity(getTags());
                ValueConverter.valueConverterForType(String.class).setIntoContentValues(values, primaryKey, tagsString);

            } else if ("auto_tags".equals(primaryKey)) {
                String tagsString = CheckInsDatabaseImpl.joinStringListIntoSingleEntity(getAutoTags());
                ValueConverter.valueConverterForType(String.class).setIntoContentValues(values, primaryKey, tagsString);

            } else if ("__supplementary_data".equals(primaryKey)) {
                // This key is skipped with a warning; the blob column is written only by the code
                // below.
                Log.w(LOG_TAG, "Primary values did contain \"__supplementary_data\" key!");

            } else {
                // The column's declared class picks the converter, so a value like Integer 3 in a
                // column typed Long is written as that column type expects.
                ValueConverter.valueConverterForType(columnType).setIntoContentValues(values, primaryKey, mPrimaryValues.get(primaryKey));
            }
        }

        // Write secondary values in blob

        if (mSecondaryValues.size() > 0) {
            loadSecondaryValuesIfNeeded();
            try {
                byte[] secondaryBlob = SerializationUtils.serialize(mSecondaryValues);
                values.put("__supplementary_data", secondaryBlob);

                String fieldNames = CheckInsDatabaseImpl.joinStringSetIntoSingleEntity(mSecondaryValues.keySet());
                values.put("__supplementary_field_names", fieldNames);

            } catch (Throwable t) {
                // When serialization fails, neither blob column is put into the result.
                Log.e(LOG_TAG, "Could not serialize secondary data!", t);
            }
        } else if (mRawSecondaryValues != null) {
            values.put("__supplementary_data", mRawSecondaryValues);

            String fieldNames = CheckInsDatabaseImpl.joinStringSetIntoSingleEntity(mRawSecondaryValuesFieldNames);
            values.put("__supplementary_field_names", fieldNames);
        } else {
            values.putNull("__supplementary_data");
            values.putNull("__supplementary_field_names");
        }

        return values;
    }

    @Override
    @JsonIgnore
    public long countTimestampInDays() {
        // The day count uses this record's own time zone from countDateTimeZone, not the device
        // zone.
        return DateUtils.countTimestampInDaysFromTimestampInMilliseconds(getTimeStamp(), countDateTimeZone());
    }

    @Override
    @JsonIgnore
    public DateTimeZone countDateTimeZone() {
        // The zone is derived from the stored offset on first call and then reused, even if the
        // primary map changes later.
        if (mCountedDateTimeZone == null) {
            DateTimeZone dateTimeZone = DateUtils.countDateTimeZoneFromOffset(getTimeZone());
            mCountedDateTimeZone = dateTimeZone;
            return dateTimeZone;
        } else {
            return mCountedDateTimeZone;
        }
    }

    @Override
    @JsonIgnore
    public Map<String, Object> getPrimaryValues() {

        // A read-only view, not a copy: later changes to the primary map show through it.
        return Collections.unmodifiableMap(mPrimaryValues);
    }

    @Override
    @JsonIgnore
    public Map<String, Object> getSecondaryValues() {

        // Decoding first makes the view include blob entries.
        loadSecondaryValuesIfNeeded();
        return Collections.unmodifiableMap(mSecondaryValues);
    }

    @Override
    @JsonIgnore
    public Set<String> propertiesList() {
        // Decodes the blob so its keys are counted. The summed size is only a capacity hint, since
        // the two key sets may overlap.
        loadSecondaryValuesIfNeeded();

        Set<String> primaryKeys = mPrimaryValues.keySet();
        Set<String> secondaryKeys = mSecondaryValues.keySet();
        int size = primaryKeys.size() + secondaryKeys.size();

        HashSet<String> propertiesSet = new HashSet<>(size);
        propertiesSet.addAll(primaryKeys);
        propertiesSet.addAll(secondaryKeys);
        return propertiesSet;
    }

    @Override
    public boolean hasFoods() {
        // Goes through containsProperty, so it can answer from the blob's name set without
        // decoding.
        return containsProperty("foods");
    }

    @Override
    public List<String> notNullTags() {
        // Never returns null and never returns the stored list. For example, tags ["a", null, "b"]
        // give a new list ["a", "b"], and absent tags give an empty list.
        List<String> safetyList;
        if (getTags() == null) {
            safetyList = new ArrayList<String>();
        } else {
            safetyList = getTags();
        }
        List<String> notNullTagsList = new ArrayList<String>();
        for (String el : safetyList) {
            if (el != null) {
                notNullTagsList.add(el);
            }
        }
        return notNullTagsList;
    }

    @SuppressWarnings("unchecked")
    @Override
    public String toString() {
        // Decodes the blob as a side effect, so even a logging call drops the raw bytes. Output
        // lists primary then secondary entries in map order, e.g. CheckIn{id=1, type=run}.
        loadSecondaryValuesIfNeeded();
        StringBuilder sb = new StringBuilder();
        sb.append("CheckIn");
        sb.append('{');
        String separator = "";
        for (Map<String, Object> map : new Map[] { mPrimaryValues, mSecondaryValues }) {
            if (map != null) {
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    sb.append(separator);
                    sb.append(entry.getKey());
                    sb.append("=");
                    sb.append(entry.getValue());
                    separator = ", ";
                }
            }
        }
        sb.append('}');
        return sb.toString();
    }
}
