/*
 * Holds one check-in record as two string-keyed maps. Keys listed in MAIN_PROPERTIES_TYPES_MAP go
 * to a primary map and every other key goes to a secondary map; destinationMapForKey picks the map
 * for each generic get, set, remove and contains call. Jackson builds instances through the
 * annotated constructor, sends unrecognised JSON keys to the any-setter, and writes secondary
 * entries back out through the any-getter next to the annotated getters. For Parcel transport each
 * map is encoded with the shared Smile mapper as a nullable byte array, and the Parcel constructor
 * reads the two arrays back in the same order. A day count and a DateTimeZone derived from
 * timestamp and timezone are cached in fields that setTimeZone and setTimestamp reset.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellalio.android.argus.check_ins.TagsSwapperImpl;
import com.tellalio.android.argus.utils.Asserts;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.tellalio.android.argus.utils.ParcelHelper;
import com.tellalio.android.argus.utils.TextUtils;
import com.tellalio.android.argus.utils.converters.ValueConverter;
import com.tellalio.android.argus.utils.datetime.DateUtils;
import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;

import org.joda.time.DateTimeZone;

/**
 * The listed names keep the backing maps and their accessors out of JSON. Because the names are
 * listed explicitly, incoming keys with those names are dropped rather than passed to the
 * any-setter. NON_NULL leaves out annotated getters that return null, which is how jsonIsDeleted
 * drops a false flag from the output.
 */
@JsonIgnoreProperties(value = { "primaryValues", "secondaryValues", "mPrimaryValues", "mSecondaryValues" }, ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CheckIn implements MutableCheckIn, Parcelable
{
	
	// Type token for decoding parcelled bytes, so readValue yields HashMap<String, Object> that
	// putAll can copy straight into the backing maps.
	private static final TypeReference<HashMap<String, Object>> MAP_TYPE_REFERENCE = new TypeReference<HashMap<String, Object>>(){};
	// Android rebuilds instances through the Parcel constructor, which must read exactly what
	// writeToParcel wrote, in the same order.
	public final static Parcelable.Creator<CheckIn> CREATOR = new Parcelable.Creator<CheckIn>()
	{
		@Override
		public CheckIn createFromParcel(final android.os.Parcel source)
		{
			return new CheckIn(source);
		}
		
		@Override
		public CheckIn[] newArray(final int size)
		{
			return new CheckIn[size];
		}
	};
	
	/**
	 * Expected value types of the primary properties. Keys listed here are stored in mPrimaryValues.
	 */
	public static final Map<String, Class<?>> MAIN_PROPERTIES_TYPES_MAP;
	private static final String LOG_TAG = "CheckIn";
	
	// Built once at class load and wrapped unmodifiable, so the set of primary keys is fixed.
	// Adding a key here moves its storage from the secondary to the primary map for every accessor
	// that routes through destinationMapForKey. The List entry for "tags" is special-cased by both
	// setProperty(String, Object) and setProperty(String, List).
	static
	{
		final Map<String, Class<?>> mainPropertiesTypesMap = new HashMap<>();
		mainPropertiesTypesMap.put("id", String.class);
		mainPropertiesTypesMap.put("remoteid", String.class);
		mainPropertiesTypesMap.put("groupRemoteId", String.class);
		mainPropertiesTypesMap.put("type", String.class);
		mainPropertiesTypesMap.put("subtype", String.class);
		mainPropertiesTypesMap.put("client_id", String.class);
		mainPropertiesTypesMap.put("user_id", String.class);
		mainPropertiesTypesMap.put("version", Integer.class);
		// The offset is in hours. setProperty(String, Object) converts it to Float, while the JSON
		// constructor and the getTimeZone fallback store a Double; getTimeZone reads through
		// Number, so both forms work.
		mainPropertiesTypesMap.put("timezone", Float.class);
		mainPropertiesTypesMap.put("timestamp", Long.class);
		mainPropertiesTypesMap.put("value", Double.class);
		mainPropertiesTypesMap.put("created", Long.class);
		mainPropertiesTypesMap.put("modified", Long.class);
		mainPropertiesTypesMap.put("start", Long.class);
		mainPropertiesTypesMap.put("end", Long.class);
		mainPropertiesTypesMap.put("live", Boolean.class);
		mainPropertiesTypesMap.put("steps", Integer.class);
		mainPropertiesTypesMap.put("met", Float.class);
		mainPropertiesTypesMap.put("duration", Double.class);
		mainPropertiesTypesMap.put("speed", Float.class);
		mainPropertiesTypesMap.put("distance", Float.class);
		mainPropertiesTypesMap.put("weight", Float.class);
		mainPropertiesTypesMap.put("calories", Float.class);
		mainPropertiesTypesMap.put("activeDuration", Double.class);
		mainPropertiesTypesMap.put("activeCalories", Float.class);
		mainPropertiesTypesMap.put("basalCalories", Float.class);
		mainPropertiesTypesMap.put("walkCalories", Float.class);
		mainPropertiesTypesMap.put("note", String.class);
		mainPropertiesTypesMap.put("deleted", Boolean.class);
		mainPropertiesTypesMap.put("tags", List.class);
		mainPropertiesTypesMap.put("privacy", Integer.class);
		MAIN_PROPERTIES_TYPES_MAP = Collections.unmodifiableMap(mainPropertiesTypesMap);
	}
	
	/**
	 * Values of the properties listed in MAIN_PROPERTIES_TYPES_MAP.
	 */
	@JsonIgnore
	private final HashMap<String, Object> mPrimaryValues = new HashMap<>(32);
	
	/**
	 * Values of all properties which are not listed in MAIN_PROPERTIES_TYPES_MAP.
	 */
	@JsonIgnore
	private final HashMap<String, Object> mSecondaryValues = new HashMap<>(32);
	
	// Derived from getTimeZone(); null means not yet computed.
	@JsonIgnore
	private DateTimeZone mCountedDateTimeZone;
	
	// Day index derived from the timestamp and zone. -1 marks "not computed", so a genuine result
	// of -1 would be recomputed on each call.
	@JsonIgnore
	private long mCountedTimestampInDays = -1;
	
	
	// Reads the primary array first and then the secondary array, mirroring writeToParcel. A null
	// array, or one that fails to decode, leaves that map empty; the error is logged and
	// construction does not fail.
	protected CheckIn(final Parcel in)
	{
		final ObjectMapper smileMapper = ObjectMapperProvider.getSharedSmileInstance();
		final byte[] primaryValuesSerializedData = ParcelHelper.readNullableByteArray(in);
		final byte[] secondaryValuesSerializedData = ParcelHelper.readNullableByteArray(in);
		
		HashMap<String, Object> primaryValues = null;
		
		if (primaryValuesSerializedData != null)
		{
			try
			{
				primaryValues = smileMapper.readValue(primaryValuesSerializedData, MAP_TYPE_REFERENCE);
			}
			catch (final Throwable e)
			{
				Log.e(LOG_TAG, "Could not deserialize primary values!", e);
			}
		}
		
		HashMap<String, Object> additionalValues = null;
		
		if (secondaryValuesSerializedData != null)
		{
			try
			{
				additionalValues = smileMapper.readValue(secondaryValuesSerializedData, MAP_TYPE_REFERENCE);
			}
			catch (final Throwable e)
			{
				Log.e(LOG_TAG, "Could not deserialize secondary values!", e);
			}
		}
		
		// The maps are final fields created at declaration, so decoded entries are copied into
		// them rather than assigned.
		if (primaryValues != null)
		{
			mPrimaryValues.putAll(primaryValues);
		}
		
		if (additionalValues != null)
		{
			mSecondaryValues.putAll(additionalValues);
		}
	}
	
	// Creates a new local check-in: a fresh remote id, version 1, deleted false, and the current
	// time together with the device's hour offset for that instant. A null type throws
	// NullPointerException, after the remote id has already been put.
	public CheckIn(final String type, final String subtype)
	{
		super();
		mPrimaryValues.put("remoteid", APIObjectUtils.generateNewRemoteId());
		Objects.requireNonNull(type, "CheckIn must have a type!");
		mPrimaryValues.put("type", type);
		
		// subtype is optional; when it is null the key is left absent rather than stored as null,
		// so containsProperty("subtype") is false.
		if (subtype != null)
		{
			mPrimaryValues.put("subtype", subtype);
		}
		
		// Every check-in built by this constructor carries the same fixed client identifier.
		mPrimaryValues.put("client_id", "com.cyvoria.glucosebuddyfree");
		mPrimaryValues.put("version", 1);
		mPrimaryValues.put("deleted", Boolean.FALSE);
		// Only the epoch milliseconds are used here; the Locale affects calendar fields, not the
		// instant.
		final long timestamp = GregorianCalendar.getInstance(Locale.getDefault()).getTimeInMillis();
		final float timeZoneOffsetFromMidnightHours = DateUtils.getTimezoneOffset(timestamp);
		mPrimaryValues.put("timestamp", timestamp);
		mPrimaryValues.put("timezone", timeZoneOffsetFromMidnightHours);
	}
	
	// Used by Jackson. The primitive parameters (version, timestamp, value, privacy) become 0 when
	// the key is absent, so those keys are always stored; the boxed parameters are stored only
	// when non-null. "deleted" is forced to false here, and setDeleted, annotated as the "deleted"
	// setter, then applies any value from the JSON after construction.
	@JsonCreator
	public CheckIn(@JsonProperty("id") String id, @JsonProperty("remoteid") String remoteId, @JsonProperty("type") String type,
				   @JsonProperty("subtype") String subtype, @JsonProperty("client_id") String clientId, @JsonProperty("user_id") String userId,
				   @JsonProperty("version") int version, @JsonProperty("timezone") @JsonDeserialize(using = TimeZoneOffsetDeserializer.class) Double timezone,
				   @JsonProperty("timestamp") long timestamp, @JsonProperty("value") @JsonDeserialize(using = DoubleDeserializer.class) double value, @JsonProperty("start") Long start,
				   @JsonProperty("end") Long end, @JsonProperty("created") Long created, @JsonProperty("modified") Long modified,
				   @JsonProperty("live") Boolean live, @JsonProperty("steps") Integer steps, @JsonProperty("met") Float met,
				   @JsonProperty("duration") Double duration, @JsonProperty("distance") Float distance, @JsonProperty("weight") Float weight,
				   @JsonProperty("calories") Float calories, @JsonProperty("activeDuration") Double activeDuration,
				   @JsonProperty("activeCalories") Float activeCalories, @JsonProperty("basalCalories") Float basalCalories,
				   @JsonProperty("walkCalories") Float walkCalories, @JsonProperty("note") String note,
				   @JsonDeserialize(as = ArrayList.class, contentAs = String.class) @JsonProperty("tags") List<String> tags,
				   @JsonDeserialize(as = ArrayList.class, contentAs = UserPointer.class) @JsonProperty("with") List<UserPointer> with, @JsonProperty("place") Place place,
				   @JsonProperty("privacy") int privacy, @JsonProperty("groupRemoteId") String groupRemoteId)
	{
		super();
		final HashMap<String, Object> additionalValues = mSecondaryValues;
		
		if (id != null)
		{
			mPrimaryValues.put("id", id);
		}
		
		if (remoteId != null)
		{
			mPrimaryValues.put("remoteid", remoteId);
		}
		
		if (type != null)
		{
			mPrimaryValues.put("type", type);
		}
		
		if (subtype != null)
		{
			mPrimaryValues.put("subtype", subtype);
		}
		
		if (clientId != null)
		{
			mPrimaryValues.put("client_id", clientId);
		}
		
		if (userId != null)
		{
			mPrimaryValues.put("user_id", userId);
		}
		
		mPrimaryValues.put("version", version);
		mPrimaryValues.put("timestamp", timestamp);
		
		// Reached when the JSON has no timezone or has null for it. The offset is taken from the
		// device's default zone at the check-in timestamp, not at the current time.
		if (timezone == null)
		{
			final Calendar c = GregorianCalendar.getInstance();
			c.setTimeInMillis(timestamp);
			final TimeZone tz = c.getTimeZone();
			final int offset = tz.getOffset(timestamp);
			// Milliseconds to hours. For example, 19800000 ms / 3600000 = 5.5, and -18000000 ms
			// gives -5.0.
			timezone = (double) offset / 3.6E06;
		}
		
		mPrimaryValues.put("timezone", timezone);
		mPrimaryValues.put("value", value);
		
		if (created != null)
		{
			mPrimaryValues.put("created", created);
		}
		
		if (modified != null)
		{
			mPrimaryValues.put("modified", modified);
		}
		
		if (start != null)
		{
			mPrimaryValues.put("start", start);
		}
		if (end != null)
		{
			mPrimaryValues.put("end", end);
		}
		
		if (live != null)
		{
			mPrimaryValues.put("live", live);
		}
		
		if (steps != null)
		{
			mPrimaryValues.put("steps", steps);
		}
		
		final HashMap<String, Object> primaryValues = mPrimaryValues;
		
		if (weight != null)
		{
			primaryValues.put("weight", weight);
		}
		
		if (met != null)
		{
			primaryValues.put("met", met);
		}
		
		if (note != null)
		{
			primaryValues.put("note", note);
		}
		
		if (calories != null)
		{
			primaryValues.put("calories", calories);
		}
		
		if (tags != null)
		{
			// Stored as a read-only view of the deserialized list, so callers of getTags cannot
			// modify it through the returned list.
			primaryValues.put("tags", Collections.unmodifiableList(tags));
		}
		
		if (distance != null)
		{
			primaryValues.put("distance", distance);
		}
		
		if (duration != null)
		{
			primaryValues.put("duration", duration);
		}
		
		if (activeDuration != null)
		{
			primaryValues.put("activeDuration", activeDuration);
		}
		
		if (activeCalories != null)
		{
			primaryValues.put("activeCalories", activeCalories);
		}
		
		if (basalCalories != null)
		{
			primaryValues.put("basalCalories", basalCalories);
		}
		
		if (walkCalories != null)
		{
			primaryValues.put("walkCalories", walkCalories);
		}
		
		primaryValues.put("deleted", Boolean.FALSE);
		
		if (groupRemoteId != null)
		{
			primaryValues.put("groupRemoteId", groupRemoteId);
		}
		
		// place and with are not primary keys, so they live in the secondary map. getPlace and
		// getWith also accept the raw Map forms these values take when decoded untyped.
		if (place != null)
		{
			additionalValues.put("place", place);
		}
		
		if (with != null)
		{
			additionalValues.put("with", with);
		}
		
		// Stored even when absent from the JSON, in which case it is 0.
		primaryValues.put("privacy", privacy);
	}
	
	// Entries are copied as given, without re-sorting keys between the two maps. Passing a null
	// map makes putAll throw NullPointerException.
	public CheckIn(final Map<String, Object> primaryValues, final Map<String, Object> secondaryValues)
	{
		super();
		mPrimaryValues.putAll(primaryValues);
		mSecondaryValues.putAll(secondaryValues);
	}
	
	// <editor-fold defaultstate="collapsed" desc="Internal helper methods and objects.">
	public static final void generateAndFillRemoteIdPropertyIfNeeded(final CheckIn checkIn)
	{
		// A fresh remote id is generated only when none is stored, or when the stored value
		// converts to null or an empty string. An existing id is kept.
		final String remoteId = checkIn.getPropertyAsString("remoteid");
		
		if (remoteId == null || remoteId.isEmpty())
		{
			final String newUUID = APIObjectUtils.generateNewRemoteId();
			checkIn.setProperty("remoteid", newUUID);
		}
		
	}
	
	// Builds a new check-in with the definition's type and subtype; a null definition throws
	// NullPointerException.
	public CheckIn(final ActivityDefinition activityDefinition)
	{
		this(activityDefinition.getType(), activityDefinition.getSubtype());
	}
	
	// Jackson writes each secondary entry as a top-level JSON property next to the annotated
	// getters. Those keys come back through setSupplementaryValue on the next read, which gives
	// the secondary map its round trip.
	@JsonAnyGetter
	protected Map<String, Object> supplementaryValues()
	{
		return mSecondaryValues;
	}
	
	/**
	 * Stores unknown JSON properties as secondary values. Empty "photos" lists or array nodes
	 * are skipped.
	 */
	@JsonAnySetter
	protected void setSupplementaryValue(final String key, final Object value)
	{
		// A "photos" value is kept only if it is a non-empty List or a non-empty ArrayNode. A null
		// value, an empty value or any other type is dropped; only the two empty cases are logged.
		// Every other key is stored as received, including null values.
		if (key.equals("photos"))
		{
			if (value != null)
			{
				if (value instanceof List<?>)
				{
					if (!((List<?>) value).isEmpty())
					{
						this.mSecondaryValues.put(key, value);
					}
					else
					{
						Log.w(LOG_TAG, "Empty photos list detected! Skipping...");
					}
				}
				else if (value instanceof ArrayNode)
				{
					if (((ArrayNode) value).size() > 0)
					{
						this.mSecondaryValues.put(key, value);
					}
					else
					{
						Log.w(LOG_TAG, "Empty photos array node detected! Skipping...");
					}
				}
			}
		}
		else
		{
			this.mSecondaryValues.put(key, value);
		}
		
	}
	
	// Same as the two-argument constructor with no subtype.
	public CheckIn(final String type)
	{
		this(type, null);
	}
	
	@Override
	@JsonIgnore
	public long countTimestampInDays()
	{
		// Depends on countDateTimeZone(), so a change of timezone must reset this cache too;
		// setTimeZone resets both.
		if (mCountedTimestampInDays == -1)
		{
			mCountedTimestampInDays = DateUtils.countTimestampInDaysFromTimestampInMilliseconds(getTimeStamp(), countDateTimeZone());
		}
		
		return mCountedTimestampInDays;
	}
	
	@Override
	@JsonIgnore
	public DateTimeZone countDateTimeZone()
	{
		// getTimeZone() may itself compute and store a fallback offset the first time it is
		// called.
		if (mCountedDateTimeZone == null)
		{
			mCountedDateTimeZone = DateUtils.countDateTimeZoneFromOffset(getTimeZone());
		}
		
		return mCountedDateTimeZone;
	}
	
	// </editor-fold>
	
	@Override
	@JsonProperty("id")
	public String getId()
	{
		// These direct getters cast the stored object, so a value of another type under the key
		// throws ClassCastException.
		return (String) mPrimaryValues.get("id");
	}
	
	@Override
	public void setRawHeartrateUri(final String uri)
	{
		// "raw_heartrate_uri" is not a primary key, so it goes to the secondary map and is emitted
		// by the any-getter.
		this.setProperty("raw_heartrate_uri", uri);
	}
	
	@Override
	public void setId(final String id)
	{
		// Direct setters like this one skip type conversion. A null argument stores a null entry,
		// and the key still counts as present for containsProperty.
		mPrimaryValues.put("id", id);
	}
	
	@Override
	@JsonProperty("remoteid")
	public String getRemoteId()
	{
		return (String) mPrimaryValues.get("remoteid");
	}
	
	@Override
	@JsonProperty("type")
	public String getType()
	{
		return (String) mPrimaryValues.get("type");
	}
	
	@Override
	@JsonProperty("subtype")
	public String getSubtype()
	{
		return (String) mPrimaryValues.get("subtype");
	}
	
	@Override
	@JsonProperty("privacy")
	public Integer getPrivacy()
	{
		return (Integer) mPrimaryValues.get("privacy");
	}
	
	@Override
	@JsonProperty("groupRemoteId")
	public String getGroupRemoteId()
	{
		return (String) mPrimaryValues.get("groupRemoteId");
	}
	
	@Override
	@JsonProperty("groupRemoteId")
	public void setGroupRemoteId(final String groupRemoteId)
	{
		mPrimaryValues.put("groupRemoteId", groupRemoteId);
	}
	
	@Override
	@JsonProperty("client_id")
	public String getClientId()
	{
		return (String) mPrimaryValues.get("client_id");
	}
	
	@Override
	@JsonProperty("user_id")
	public String getUserId()
	{
		return (String) mPrimaryValues.get("user_id");
	}
	
	@Override
	@JsonProperty("version")
	public int getVersion()
	{
		// Read through Number, so an Integer, Long or Double stored by another path also works; an
		// absent key gives 0.
		final Number number = (Number) mPrimaryValues.get("version");
		return number != null ? number.intValue() : 0;
	}
	
	@Override
	public void setVersion(final int version)
	{
		mPrimaryValues.put("version", version);
	}
	
	@Override
	@JsonProperty("timezone")
	public float getTimeZone()
	{
		// When no offset is stored, a fallback is computed and written into the map. A read can
		// therefore change the object, and later reads and serialization see the stored value.
		// getTimeStamp() may also store the current time at this point.
		final Number timezoneOffset = (Number) mPrimaryValues.get("timezone");
		
		if (timezoneOffset != null)
		{
			return timezoneOffset.floatValue();
		}
		else
		{
			final long timestamp = getTimeStamp();
			
			// Falls back to the device's time zone offset (in hours) at the check-in timestamp.
			final Number timeZoneOffset = (float) GregorianCalendar.getInstance(Locale.getDefault()).getTimeZone().getOffset(timestamp) / 3.6E06;
			// float divided by the double literal widens to Double. For example, an offset of
			// -18000000 ms is stored as -5.0.
			mPrimaryValues.put("timezone", timeZoneOffset);
			return timeZoneOffset.floatValue();
		}
	}
	
	@Override
	public void setTimeZone(final float timeZone)
	{
		// Ensure that new time zone will be counted ones needed!
		mCountedDateTimeZone = null;
		mCountedTimestampInDays = -1;
		mPrimaryValues.put("timezone", timeZone);
	}
	
	@Override
	@JsonProperty("timestamp")
	public long getTimeStamp()
	{
		// A missing timestamp is replaced by the current time and stored as a Long, so repeated
		// calls return the same value.
		final Number number = (Number) mPrimaryValues.get("timestamp");
		
		if (number != null)
		{
			return number.longValue();
		}
		else
		{
			final Number now = System.currentTimeMillis();
			mPrimaryValues.put("timestamp", now);
			return now.longValue();
		}
	}
	
	public void setTimestamp(final Long timestamp)
	{
		// Only the day-count cache is reset, because the cached zone depends on the timezone, not
		// on the timestamp. A null argument stores null, and the next getTimeStamp() then
		// substitutes the current time.
		mCountedTimestampInDays = -1;
		mPrimaryValues.put("timestamp", timestamp);
	}
	
	@Override
	@JsonProperty("value")
	public double getValue()
	{
		// An absent value reads as 0, unlike the boxed getters such as getStart, which return
		// null.
		final Number result = (Number) mPrimaryValues.get("value");
		return result != null ? result.doubleValue() : 0;
	}
	
	@Override
	public void setValue(final double value)
	{
		mPrimaryValues.put("value", value);
	}
	
	@Override
	@JsonProperty("start")
	public Long getStart()
	{
		final Number number = (Number) mPrimaryValues.get("start");
		return number != null ? number.longValue() : null;
	}
	
	@Override
	public void setStart(final Long start)
	{
		mPrimaryValues.put("start", start);
	}
	
	@Override
	@JsonProperty("end")
	public Long getEnd()
	{
		final Number number = (Number) mPrimaryValues.get("end");
		return number != null ? number.longValue() : null;
	}
	
	@Override
	public void setEnd(final Long end)
	{
		mPrimaryValues.put("end", end);
	}
	
	@Override
	@JsonProperty("modified")
	public Long getModified()
	{
		final Number number = (Number) mPrimaryValues.get("modified");
		return number != null ? number.longValue() : null;
	}
	
	@Override
	public void setModified(final Long modified)
	{
		mPrimaryValues.put("modified", modified);
	}
	
	@Override
	@JsonProperty("created")
	public Long getCreated()
	{
		final Number number = (Number) mPrimaryValues.get("created");
		return number != null ? number.longValue() : null;
	}
	
	@Override
	public void setCreated(final Long created)
	{
		mPrimaryValues.put("created", created);
	}
	
	@Override
	@JsonProperty("live")
	public Boolean getLive()
	{
		return (Boolean) mPrimaryValues.get("live");
	}
	
	@Override
	public void setLive(final Boolean live)
	{
		mPrimaryValues.put("live", live);
	}
	
	@Override
	@JsonProperty("steps")
	public Integer getSteps()
	{
		// Read through Number, so a stored Long or Double is narrowed; for example, 1200.0 gives
		// 1200 and 3.7 truncates to 3.
		final Number steps = (Number) mPrimaryValues.get("steps");
		return steps != null ? steps.intValue() : null;
	}
	
	@Override
	public void setSteps(final Integer steps)
	{
		mPrimaryValues.put("steps", steps);
	}
	
	@Override
	@JsonProperty("weight")
	public Float getWeight()
	{
		final Number weight = (Number) mPrimaryValues.get("weight");
		return weight != null ? weight.floatValue() : null;
	}
	
	@Override
	public void setWeight(final Float weight)
	{
		mPrimaryValues.put("weight", weight);
	}
	
	@Override
	@JsonProperty("calories")
	public Float getCalories()
	{
		final Number calories = (Number) mPrimaryValues.get("calories");
		
		if (calories != null)
		{
			return calories.floatValue();
		}
		else
		{
			return null;
		}
		
	}
	
	@Override
	public void setCalories(final Float calories)
	{
		mPrimaryValues.put("calories", calories);
	}
	
	@Override
	@JsonProperty("met")
	public Float getMet()
	{
		final Number met = (Number) mPrimaryValues.get("met");
		
		if (met != null)
		{
			return met.floatValue();
		}
		else
		{
			return null;
		}
		
	}
	
	@Override
	public void setMet(final Float met)
	{
		mPrimaryValues.put("met", met);
	}
	
	@Override
	@JsonProperty("distance")
	public Float getDistance()
	{
		final Number distance = (Number) mPrimaryValues.get("distance");
		
		if (distance != null)
		{
			return distance.floatValue();
		}
		else
		{
			return null;
		}
		
	}
	
	@Override
	public void setDistance(final Float distance)
	{
		mPrimaryValues.put("distance", distance);
	}
	
	@Override
	@JsonProperty("duration")
	public Double getDuration()
	{
		final Number duration = (Number) mPrimaryValues.get("duration");
		
		if (duration != null)
		{
			return duration.doubleValue();
		}
		else
		{
			return null;
		}
		
	}
	
	@Override
	public void setDuration(final Double duration)
	{
		mPrimaryValues.put("duration", duration);
	}
	
	@Override
	@JsonProperty("activeDuration")
	public Double getActiveDuration()
	{
		final Number activeDuration = (Number) mPrimaryValues.get("activeDuration");
		return activeDuration != null ? activeDuration.doubleValue() : null;
	}
	
	@Override
	public void setActiveDuration(final Double duration)
	{
		mPrimaryValues.put("activeDuration", duration);
	}
	
	@Override
	@JsonProperty("activeCalories")
	public Float getActiveCalories()
	{
		final Number activeCals = (Number) mPrimaryValues.get("activeCalories");
		return activeCals != null ? activeCals.floatValue() : null;
	}
	
	@Override
	public void setActiveCalories(final Float activeCalories)
	{
		mPrimaryValues.put("activeCalories", activeCalories);
	}
	
	@Override
	@JsonProperty("basalCalories")
	public Float getBasalCalories()
	{
		final Number basalCals = (Number) mPrimaryValues.get("basalCalories");
		return basalCals != null ? basalCals.floatValue() : null;
	}
	
	@Override
	public void setBasalCalories(final Float basalCalories)
	{
		mPrimaryValues.put("basalCalories", basalCalories);
	}
	
	@Override
	@JsonProperty("walkCalories")
	public Float getWalkCalories()
	{
		final Number walkCals = (Number) mPrimaryValues.get("walkCalories");
		return walkCals != null ? walkCals.floatValue() : null;
	}
	
	@Override
	public void setWalkCalories(final Float walkCalories)
	{
		mPrimaryValues.put("walkCalories", walkCalories);
	}
	
	@Override
	@JsonProperty("note")
	public String getNote()
	{
		return (String) mPrimaryValues.get("note");
	}
	
	@Override
	public void setNote(final String note)
	{
		mPrimaryValues.put("note", note);
	}
	
	@Override
	@JsonProperty("privacy")
	public void setPrivacy(final Integer privacy)
	{
		mPrimaryValues.put("privacy", privacy);
	}
	
	@Override
	@SuppressWarnings("unchecked")
	@JsonProperty("tags")
	@JsonDeserialize(as = ArrayList.class, contentAs = String.class)
	public List<String> getTags()
	{
		// Returns the stored list object itself; after JSON construction it is a read-only view.
		return (List<String>) mPrimaryValues.get("tags");
	}
	
	@Override
	@SuppressWarnings("unchecked")
	@JsonProperty("auto_tags")
	@JsonDeserialize(as = ArrayList.class, contentAs = String.class)
	public List<String> getAutoTags()
	{
		return (List<String>) mPrimaryValues.get("auto_tags");
	}
	
	@Override
	public void setTags(final List<String> tags)
	{
		// The new list is not stored as given. It is passed to TagsSwapperImpl.swap together with
		// the current auto tags, and whatever that returns is stored, so calling setAutoTags first
		// can change the outcome.
		final List<String> swappedTags = new TagsSwapperImpl().swap(tags, getAutoTags());
		mPrimaryValues.put("tags", swappedTags);
	}
	
	@Override
	public void setAutoTags(final List<String> tags)
	{
		// Collections.unmodifiableList gives a read-only view, not a copy, so later changes the
		// caller makes to the source list still show through.
		final List<String> tagsCopy = tags != null ? Collections.unmodifiableList(tags) : null;
		mPrimaryValues.put("auto_tags", tagsCopy);
	}
	
	@Override
	public void setWith(final List<UserPointer> with)
	{
		// "with" is not a primary key, so this always writes to the secondary map.
		destinationMapForKey("with").put("with", with);
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public List<UserPointer> getWith()
	{
		// The stored elements may already be UserPointer objects or may be raw maps, as produced
		// when the secondary map is decoded untyped. Maps are converted using their "id", "name"
		// and "username" entries.
		final Map<String, Object> additionalValues = destinationMapForKey("with");
		final Object object = additionalValues.get("with");
		List<UserPointer> convertedList = null;
		
		if (object != null && object instanceof List<?>)
		{
			// Set for any element that is not a UserPointer, not just for maps. Elements that are
			// neither are logged and left out. For example, [pointerA, {id:"1"}, "x"] becomes
			// [pointerA, UserPointer("1", null, null)].
			boolean mapsFound = false;
			final List<?> rawList = (List<?>) object;
			
			for (final Object checkingObject : rawList)
			{
				if (!(checkingObject instanceof UserPointer))
				{
					mapsFound = true;
					
					if (convertedList == null)
					{
						convertedList = new ArrayList<>(rawList.size());
					}
					
					try
					{
						if (checkingObject instanceof Map)
						{
							final Map<?, ?> originalMap = (Map<?, ?>) checkingObject;
							// The entries are cast to String, so a non-String id makes the cast
							// throw. The catch below logs that and leaves the element out.
							convertedList.add(new UserPointer((String) originalMap.get("id"), (String) originalMap.get("name"), (String) originalMap.get("username")));
						}
						else
						{
							Log.e(LOG_TAG, "Could not convert object \"" + checkingObject + "\" to UserPointer!");
						}
					}
					catch (final Throwable e)
					{
						Log.e(LOG_TAG, "Could not convert object \"" + checkingObject + "\" to UserPointer!", e);
					}
					
				}
				else
				{
					if (convertedList == null)
					{
						convertedList = new ArrayList<>(rawList.size());
					}
					
					convertedList.add((UserPointer) checkingObject);
				}
				
			}
			
			if (mapsFound)
			{
				// If some maps were found then save new list as immutable copy
				// so next time we will request that property return already
				// converted list.
				convertedList = Collections.unmodifiableList(convertedList);
				additionalValues.put("with", convertedList);
			}
			else
			{
				// Every element was already a UserPointer, so the stored list is returned
				// unchanged and without wrapping. An empty list also takes this path.
				convertedList = (List<UserPointer>) object;
			}
			
		}
		
		// null when the key is absent or its value is not a List.
		return convertedList;
	}
	
	@Override
	public void setPlace(final Place place)
	{
		final Map<String, Object> additionalValues = destinationMapForKey("place");
		additionalValues.put("place", place);
	}
	
	@Override
	public Place getPlace()
	{
		// A stored Place is returned directly. A Map is converted and written back so that later
		// calls skip the conversion. Any other type gives null.
		final Map<String, Object> additionalValues = destinationMapForKey("place");
		final Object object = additionalValues.get("place");
		Place placeObject = null;
		
		if (object != null)
		{
			
			if (object instanceof Place)
			{
				placeObject = (Place) object;
			}
			else if (object instanceof Map)
			{
				try
				{
					final Map<?, ?> bareData = (Map<?, ?>) object;
					final String name = (String) bareData.get("name");
					// A map with no "location" entry makes the next line throw
					// NullPointerException; the catch below logs it and null is returned.
					final Map<?, ?> locationBareData = (Map<?, ?>) bareData.get("location");
					final Number longitude = (Number) locationBareData.get("longitude");
					final Number latitude = (Number) locationBareData.get("latitude");
					
					// When either coordinate is missing, null is returned and the raw map is left
					// in place.
					if (longitude != null && latitude != null)
					{
						final Location location = new Location(longitude.doubleValue(), latitude.doubleValue());
						placeObject = new Place(name, location);
						additionalValues.put("place", placeObject);
					}
					
				}
				catch (final Throwable e)
				{
					Log.e(LOG_TAG, "Could not convert Map into Place object!", e);
				}
				
			}
			
		}
		
		return placeObject;
	}
	
	@JsonProperty("deleted")
	protected Boolean jsonIsDeleted()
	{
		// Output mapping only: false becomes null, so with NON_NULL the "deleted" key is written
		// only when it is true.
		return isDeleted() ? Boolean.TRUE : null;
	}
	
	@Override
	@JsonIgnore
	public boolean isDeleted()
	{
		final Boolean deleted = (Boolean) mPrimaryValues.get("deleted");
		return deleted != null ? deleted.booleanValue() : false;
	}
	
	@JsonProperty("deleted")
	public void setDeleted(final Boolean value)
	{
		// A null argument is stored as false, so after this call isDeleted never depends on a null
		// entry.
		mPrimaryValues.put("deleted", value != null ? value.booleanValue() : false);
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}
	
	@Override
	public void writeToParcel(final Parcel dest, final int flags)
	{
		// The two maps are encoded independently. If one fails, null is written for it, and the
		// reading constructor then leaves that map empty while still restoring the other.
		final ObjectMapper smileMapper = ObjectMapperProvider.getSharedSmileInstance();
		byte[] primaryValuesSerialized = null;
		byte[] additionalValuesSerialized = null;
		
		try
		{
			primaryValuesSerialized = smileMapper.writeValueAsBytes(mPrimaryValues);
		}
		catch (final Throwable e)
		{
			Log.e(LOG_TAG, "Could not serialize primary values!\n" + mPrimaryValues, e);
		}
		
		try
		{
			additionalValuesSerialized = smileMapper.writeValueAsBytes(mSecondaryValues);
		}
		catch (final Throwable e)
		{
			Log.e(LOG_TAG, "Could not serialize secondary values!\n" + mSecondaryValues, e);
		}
		
		// This order must match the order of the reads in the Parcel constructor.
		ParcelHelper.writeNullable(dest, primaryValuesSerialized);
		ParcelHelper.writeNullable(dest, additionalValuesSerialized);
	}
	
	protected final HashMap<String, Object> destinationMapForKey(final String key)
	{
		// Routes each key to its map; for example, "steps" goes to the primary map and "foods" to
		// the secondary map.
		return (MAIN_PROPERTIES_TYPES_MAP.containsKey(key)) ? mPrimaryValues : mSecondaryValues;
	}
	
	@Override
	public void setProperty(final String key, final String value)
	{
		// The typed overloads store the value without conversion or type checks. Callers must pass
		// a type the matching getter can cast; for example, a String stored under "timestamp"
		// would make getTimeStamp's Number cast fail.
		destinationMapForKey(key).put(key, value);
	}
	
	@Override
	public void setProperty(final String key, final Byte value)
	{
		destinationMapForKey(key).put(key, value);
	}
	
	@Override
	public void setProperty(final String key, final Short value)
	{
		destinationMapForKey(key).put(key, value);
	}
	
	@Override
	public void setProperty(final String key, final Integer value)
	{
		destinationMapForKey(key).put(key, value);
	}
	
	@Override
	public void setProperty(final String key, final Long value)
	{
		destinationMapForKey(key).put(key, value);
	}
	
	@Override
	public void setProperty(final String key, final Float value)
	{
		destinationMapForKey(key).put(key, value);
	}
	
	@Override
	public void setProperty(final String key, final Double value)
	{
		destinationMapForKey(key).put(key, value);
	}
	
	@Override
	public void setProperty(final String key, final Boolean value)
	{
		destinationMapForKey(key).put(key, value);
	}
	
	@Override
	public void setProperty(final String key, final List<Object> value)
	{
		// For a primary key the expected type must be List, which only "tags" has. Non-primary
		// keys always pass; for example, "steps" with a list fails the assertion, while "foods"
		// passes.
		final boolean allValuesValid = ((MAIN_PROPERTIES_TYPES_MAP.get(key) != null) ? (List.class == MAIN_PROPERTIES_TYPES_MAP.get(key)) : true);
		
		Asserts.assertTrue("Primary properties list can only take primitive values or String!", allValuesValid);
		destinationMapForKey(key).put(key, value);
	}
	
	@Override
	public void setProperty(final String key, final Map<String, Object> value)
	{
		final boolean isMainProperty = MAIN_PROPERTIES_TYPES_MAP.containsKey(key);
		
		// Map values are meant only for non-primary keys and are written to the secondary map
		// directly, not through destinationMapForKey.
		Asserts.assertFalse("Primary properties list can only take primitive values or String!", isMainProperty);
		mSecondaryValues.put(key, value);
	}
	
	@Override
	public void removeProperty(final String key)
	{
		final Map<String, Object> map = destinationMapForKey(key);
		map.remove(key);
	}
	
	public static MutableCheckIn toMutable(final ICheckIn checkIn)
	{
		// An instance that is already mutable is returned as-is rather than copied. Any other
		// instance is rebuilt from copies of its two value maps.
		return (checkIn instanceof MutableCheckIn) ? (MutableCheckIn) checkIn : new CheckIn(checkIn.getPrimaryValues(), checkIn.getSecondaryValues());
	}
	
	public void clear()
	{
		// Removes every key, type and remote id included. The cached day count and zone are not
		// reset.
		mPrimaryValues.clear();
		mSecondaryValues.clear();
	}
	
	@Override
	public boolean containsProperty(final String... names)
	{
		// True as soon as any one name is stored, even with a null value. No names gives false.
		boolean foundKey = false;
		
		for (final String runningKey : names)
		{
			if (containsProperty(runningKey))
			{
				foundKey = true;
				break;
			}
			
		}
		
		return foundKey;
	}
	
	// With a single String argument, Java prefers this non-varargs overload, so the loop above
	// calls it rather than recursing into itself.
	private boolean containsProperty(String key)
	{
		final Map<String, Object> map = destinationMapForKey(key);
		return map.containsKey(key);
	}
	
	@Override
	public boolean isSubtypeOf(final String... checkingValues)
	{
		// Compares each candidate case-insensitively with the subtype and stops at the first
		// match. No candidates gives false. isTypeOf below does the same for the type.
		boolean result = false;
		
		for (final String checkingValue : checkingValues)
		{
			result = TextUtils.stringEqualsIgnoreCase(checkingValue, getSubtype());
			
			if (result)
			{
				break;
			}
			
		}
		
		return result;
	}
	
	@Override
	public boolean isTypeOf(final String... checkingValues)
	{
		boolean result = false;
		
		for (final String checkingValue : checkingValues)
		{
			result = TextUtils.stringEqualsIgnoreCase(checkingValue, getType());
			
			if (result)
			{
				break;
			}
			
		}
		
		return result;
	}
	
	@Override
	public void setProperty(final String key, final Object value)
	{
		// This overload runs when the static argument type matches none of the typed overloads.
		// Typed primary keys pass through the ValueConverter for their declared class; for
		// example, a Long passed for "version" goes to the Integer converter. "tags" and all
		// non-primary keys are stored unchanged.
		final Class<?> originalValueClass = MAIN_PROPERTIES_TYPES_MAP.get(key);
		Object convertedValue = value;
		
		// Values of typed primary properties are converted to the expected type; all others are stored as they are.
		if (originalValueClass != null && !originalValueClass.equals(List.class))
		{
			try
			{
				final ValueConverter converter = ValueConverter.valueConverterForType(originalValueClass);
				
				if (converter != null)
				{
					convertedValue = converter.convert(value);
				}
				
			}
			catch (final Throwable e)
			{
				// A conversion failure is logged and the original value is kept, so the assertion
				// below then checks that original value.
				Log.e(LOG_TAG, e);
			}
			
			// The class must match exactly, so a subclass fails; null always passes.
			Asserts.assertTrue("Primary properties value class different than expected! Expected " + MAIN_PROPERTIES_TYPES_MAP.get(key) + " found " + (convertedValue != null ? convertedValue.getClass() : null) + "!",
					MAIN_PROPERTIES_TYPES_MAP.get(key) == null || convertedValue == null || convertedValue.getClass() == MAIN_PROPERTIES_TYPES_MAP.get(key));
		}
		
		destinationMapForKey(key).put(key, convertedValue);
	}
	
	@Override
	public Object getProperty(final String key)
	{
		// Returns the raw stored object, or null when the key is absent or mapped to null.
		return destinationMapForKey(key).get(key);
	}
	
	@Override
	public String getPropertyAsString(final String key)
	{
		final Object requestedValue = destinationMapForKey(key).get(key);
		// The value is converted on each read and nothing is written back. An absent key passes
		// null to the converter, and these getAs methods return whatever the converter yields for
		// null.
		return ValueConverter.valueConverterForType(String.class).convert(requestedValue);
	}
	
	@Override
	public Number getPropertyAsNumber(final String key)
	{
		final Object requestedValue = destinationMapForKey(key).get(key);
		return ValueConverter.valueConverterForType(Number.class).convert(requestedValue);
	}
	
	@Override
	public Long getPropertyAsLong(final String key)
	{
		final Object requestedValue = destinationMapForKey(key).get(key);
		return ValueConverter.valueConverterForType(Long.class).convert(requestedValue);
	}
	
	@Override
	public Integer getPropertyAsInteger(final String key)
	{
		final Object requestedValue = destinationMapForKey(key).get(key);
		return ValueConverter.valueConverterForType(Integer.class).convert(requestedValue);
	}
	
	@Override
	public Short getPropertyAsShort(final String key)
	{
		final Object requestedValue = destinationMapForKey(key).get(key);
		return ValueConverter.valueConverterForType(Short.class).convert(requestedValue);
	}
	
	@Override
	public Byte getPropertyAsByte(final String key)
	{
		final Object requestedValue = destinationMapForKey(key).get(key);
		return ValueConverter.valueConverterForType(Byte.class).convert(requestedValue);
	}
	
	@Override
	public Double getPropertyAsDouble(final String key)
	{
		final Object requestedValue = destinationMapForKey(key).get(key);
		return ValueConverter.valueConverterForType(Double.class).convert(requestedValue);
	}
	
	@Override
	public Float getPropertyAsFloat(final String key)
	{
		final Object requestedValue = destinationMapForKey(key).get(key);
		return ValueConverter.valueConverterForType(Float.class).convert(requestedValue);
	}
	
	@Override
	public Boolean getPropertyAsBoolean(final String key)
	{
		final Object requestedValue = destinationMapForKey(key).get(key);
		return ValueConverter.valueConverterForType(Boolean.class).convert(requestedValue);
	}
	
	@Override
	public byte[] getPropertyAsByteArray(final String key)
	{
		final Object requestedValue = destinationMapForKey(key).get(key);
		return ValueConverter.valueConverterForType(byte[].class).convert(requestedValue);
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public <T> List<T> getPropertyAsList(final String key)
	{
		// The cast is unchecked, so elements of the wrong type surface as ClassCastException only
		// when the caller reads them. A value that is not a List is logged and gives null.
		final Object result = destinationMapForKey(key).get(key);
		List<T> listValue = null;
		
		if (result == null)
		{
		}
		else if (result instanceof List)
		{
			listValue = (List<T>) result;
		}
		else
		{
			Log.i(LOG_TAG, "Cannot cast value for " + key + " to a List! Class: " + result.getClass() + ", Value:" + result);
		}
		
		return listValue;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public Map<String, Object> getPropertyAsMap(final String key)
	{
		// A value that is not a Map is logged and gives null. Key and value types are not checked.
		final Object result = destinationMapForKey(key).get(key);
		Map<String, Object> mapValue = null;
		
		if (result == null)
		{
		}
		else if (result instanceof Map)
		{
			mapValue = (Map<String, Object>) result;
		}
		else
		{
			Log.e(LOG_TAG, "Cannot cast value for " + key + " to a Map<String, Object>: " + result);
		}
		
		return mapValue;
	}
	
	@Override
	@JsonIgnore
	public Set<String> propertiesList()
	{
		// A key present in both maps appears once. The result is a new set, so changing it does
		// not affect this object.
		final Set<String> primaryKeys = mPrimaryValues.keySet();
		final Set<String> additionalKeys = mSecondaryValues.keySet();
		final int totalSize = primaryKeys.size() + additionalKeys.size();
		final HashSet<String> keys = new HashSet<>(totalSize);
		keys.addAll(primaryKeys);
		keys.addAll(additionalKeys);
		return keys;
	}
	
	@Override
	@JsonIgnore
	public Map<String, Object> getPrimaryValues()
	{
		// Read-only views, not copies, so they reflect later changes to this object; toMutable
		// copies from them.
		return Collections.unmodifiableMap(mPrimaryValues);
	}
	
	@Override
	@JsonIgnore
	public Map<String, Object> getSecondaryValues()
	{
		return Collections.unmodifiableMap(mSecondaryValues);
	}
	
	@Override
	public boolean hasFoods()
	{
		// Needs the key to be present and to hold a non-null value.
		return containsProperty("foods") && getProperty("foods") != null;
	}
	
	// A lenient reader that turns any JSON token into a double instead of failing. Numbers pass
	// through, numeric strings are parsed, true gives 1, and false, null, arrays and objects give
	// 0. For example, "12.5" gives 12.5 and [1, 2] gives 0.
	public static class DoubleDeserializer extends JsonDeserializer<Double>
	{
		
		@Override
		public Double deserialize(final JsonParser p, final DeserializationContext ctxt) throws IOException
		{
			
			try
			{
				final JsonToken token = p.getCurrentToken();
				double value;
				
				if (token == JsonToken.VALUE_NUMBER_FLOAT || token == JsonToken.VALUE_NUMBER_INT)
				{
					value = p.getDoubleValue();
				}
				else if (token == JsonToken.START_ARRAY)
				{
					Log.w(getClass().getSimpleName(), "Could not read value as double for key \"" + p.getCurrentName() + "\"!");
					value = 0;
					// Counts nested brackets so the parser stops on the closing token of the outer
					// array, which leaves the following JSON properties readable. For example,
					// [1,[2]] moves the level 1→2→1→0.
					int nestedLevel = 1;

					// Skip the whole (possibly nested) array.
					while (nestedLevel > 0)
					{
						final JsonToken nextToken = p.nextToken();
						
						if (nextToken == JsonToken.START_ARRAY)
						{
							nestedLevel++;
						}
						else if (nextToken == JsonToken.END_ARRAY)
						{
							nestedLevel--;
						}

					}
					
				}
				else if (token == JsonToken.START_OBJECT)
				{
					Log.w(getClass().getSimpleName(), "Could not read value as double for key \"" + p.getCurrentName() + "\"!");
					value = 0;
					// Only object brackets are counted. Arrays inside the object are balanced, so
					// they do not affect the level.
					int nestedLevel = 1;

					// Skip the whole (possibly nested) object.
					while (nestedLevel > 0)
					{
						final JsonToken nextToken = p.nextToken();
						
						if (nextToken == JsonToken.START_OBJECT)
						{
							nestedLevel++;
						}
						else if (nextToken == JsonToken.END_OBJECT)
						{
							nestedLevel--;
						}

					}
					
				}
				else if (token == JsonToken.VALUE_STRING)
				{
					final String textValue = p.getText();
					// A non-numeric string throws NumberFormatException, which the catch below
					// turns into 0.
					value = Double.parseDouble(textValue);
				}
				else if (token == JsonToken.VALUE_FALSE)
				{
					value = 0;
				}
				else if (token == JsonToken.VALUE_TRUE)
				{
					value = 1;
				}
				else if (token == JsonToken.VALUE_NULL)
				{
					value = 0;
				}
				else
				{
					// Covers any other token type, such as embedded objects.
					value = 0;
				}
				
				return value;
			}
			catch (final JsonParseException | JsonMappingException | NumberFormatException error)
			{
				Log.w(getClass().getSimpleName(), "Could not read value as double for key \"" + p.getCurrentName() + "\"!");
			}
			
			// This is reached only after a parse, mapping or number format error was caught.
			return 0.0;
		}
		
	}
	
	// Reads an hour offset. Strings may carry a "GMT" prefix, and other tokens go through
	// DoubleDeserializer. A result outside -23..23 is retried as value / 100, and if that is still
	// out of range the offset becomes 0.
	public static class TimeZoneOffsetDeserializer extends DoubleDeserializer
	{
		
		@Override
		public Double deserialize(final JsonParser p, final DeserializationContext ctxt) throws IOException
		{
			double value = 0;
			
			try
			{
				
				// Strings are handled here rather than by the parent so that the "GMT" prefix can
				// be removed first.
				if (p.getCurrentToken() == JsonToken.VALUE_STRING)
				{
					final String text = p.getText();
					
					if (text.startsWith("GMT"))
					{
						// A "GMT" prefix is dropped before parsing, so "GMT-5" gives -5.0 and
						// "GMT+5.5" gives 5.5. A NumberFormatException from parseDouble is caught
						// below, and the offset stays 0.
						value = Double.parseDouble(text.substring("GMT".length()));
					}
					else
					{
						value = Double.parseDouble(text);
					}
					
				}
				else
				{
					value = super.deserialize(p, ctxt);
				}
				
				if (value < -23 || value > 23)
				{
					// For example, 530 becomes 5.3 and -500 becomes -5.0, while 3000 gives 30,
					// which is still out of range and is replaced by 0.
					final double value100 = value / 100.;
					
					if (value100 < -23 || value100 > 23)
					{
						Log.w(getClass().getSimpleName(), "Could not read value as double in range <-23, 23> for key \"" + p.getCurrentName() + "\", returning 0.0!");
						value = 0;
					}
					else
					{
						value = value100;
					}
					
				}
				
			}
			catch (final JsonParseException | JsonMappingException | NumberFormatException error)
			{
				Log.w(getClass().getSimpleName(), "Could not read value as double for key \"" + p.getCurrentName() + "\"!");
			}
			
			return value;
		}
		
	}
	
	@Override
	@JsonIgnore
	public void setFoods(final List<FoodItem> foods)
	{
		// Each FoodItem is stored as its map form. Because the list is typed List<Object>, the
		// list overload of setProperty is chosen, and "foods" lands in the secondary map. A null
		// argument throws NullPointerException in the loop.
		List<Object> foodsList = new ArrayList<>();
		
		for (final FoodItem foodItem : foods)
		{
			Object foodItemMap = foodItem.getMap();
			foodsList.add(foodItemMap);
		}
		
		this.setProperty("foods", foodsList);
	}
	
	@Override
	public void setWaveform(List<Double> waveform)
	{
		// List<Double> does not match the List<Object> overload, so setProperty(String, Object) is
		// chosen; "wavedata" is not primary, so the list is stored unchanged in the secondary map.
		setProperty("wavedata", waveform);
	}
	
	@Override
	public List<String> notNullTags()
	{
		// Always returns a new list, never null, with any null entries removed; the stored tags
		// are not changed.
		List<String> tags = getTags() == null ? new ArrayList<String>() : getTags();
		List<String> cleanTags = new ArrayList<>();
		
		for (String tag : tags)
		{
			if (tag != null)
			{
				cleanTags.add(tag);
			}
			
		}
		
		return cleanTags;
	}
	
	@Override
	public String toString()
	{
		// Primary entries come first, then secondary ones, separated by ", ". Within each map the
		// order follows HashMap iteration and is unspecified.
		final StringBuilder descriptionBuilder = new StringBuilder();
		
		String nextString = "";
		descriptionBuilder.append("CheckIn").append('{');
		
		// The array holds raw Map values because Java does not allow creating an array of a
		// generic type.
		for (final Map<String, Object> runningMap : new Map[]{ mPrimaryValues, mSecondaryValues })
		{
			
			if (runningMap != null)
			{
				
				for (final Map.Entry<String, Object> runningEntry : runningMap.entrySet())
				{
					descriptionBuilder.append(nextString);
					descriptionBuilder.append(runningEntry.getKey()).append('=').append(runningEntry.getValue());
					nextString = ", ";
				}
				
			}
			
		}
		
		descriptionBuilder.append('}');
		// getTimeStamp() stores the current time if no timestamp is present, so printing an
		// incomplete object can add that key.
		descriptionBuilder.append(" IsFromToday=").append(DateUtils.isToday(getTimeStamp()));
		return descriptionBuilder.toString();
	}
	
}
