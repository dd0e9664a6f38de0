package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ParcelHelper;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Describes one value a record can report, built from JSON or from a Parcel. Both constructors
 * leave title, tag and valueType non-null, and writeToParcel relies on that.
 */
public class ValueDefinition extends AbstractAPIObject {

    private static final String LOG_TAG = ValueDefinition.class.getSimpleName();

    /**
     * Possible values for property "type".
     */
    public enum ValueType {
        DATETIME("datetime"),
        DURATION("duration"),
        DISTANCE("distance"),
        TEMPERATURE("temperature"),
        WEIGHT("weight"),
        PERCENTAGE("percentage"),
        NUMBER("number");

        private final String value;

        @JsonCreator
        public static ValueType fromStringValue(String value) {

            // Matching ignores case, so "Weight" and "WEIGHT" both give WEIGHT. A null value
            // matches nothing, because equalsIgnoreCase(null) is false, so it falls through to the
            // NUMBER default.
            if (DATETIME.getStringValue().equalsIgnoreCase(value)) {
                return DATETIME;
            } else if (DURATION.getStringValue().equalsIgnoreCase(value)) {
                return DURATION;
            } else if (DISTANCE.getStringValue().equalsIgnoreCase(value)) {
                return DISTANCE;
            } else if (TEMPERATURE.getStringValue().equalsIgnoreCase(value)) {
                return TEMPERATURE;
            } else if (WEIGHT.getStringValue().equalsIgnoreCase(value)) {
                return WEIGHT;
            } else if (PERCENTAGE.getStringValue().equalsIgnoreCase(value)) {
                return PERCENTAGE;
            } else if (NUMBER.getStringValue().equalsIgnoreCase(value)) {
                return NUMBER;
            }

            Log.d(
                    LOG_TAG,
                    "Value \"" + value + "\" is not a valid for property \"type\"! Assigning NUMBER enum value.");

            // This method never returns null. An unknown or missing type string becomes NUMBER
            // instead of failing deserialization.
            return NUMBER;

        }

        ValueType(String value) {
            this.value = value;
        }

        /**
         * The enum is serialized as its lowercase string, which fromStringValue reads back to the
         * same constant.
         */
        @JsonValue
        public String getStringValue() {
            return value;
        }

    }

    /**
     * Property "title".
     */
    @JsonProperty("title")
    private final String title;

    /**
     * Property "type".
     */
    @JsonProperty("type")
    private final ValueType valueType;

    /**
     * Property "tag".
     */
    @JsonProperty("tag")
    private final String tag;

    /**
     * Property "min".
     */
    @JsonProperty("min")
    private final double minimumValue;

    /**
     * Property "max".
     */
    @JsonProperty("max")
    private final double maximumValue;

    /**
     * Property "default".
     */
    @JsonProperty("default")
    private final double defaultValue;

    /**
     * Property "precision".
     */
    @JsonProperty("precision")
    private final String precision;

    /**
     * Property "unit".
     */
    @JsonProperty("unit")
    private final String unit;

    /**
     * Property "optional".
     */
    @JsonProperty("optional")
    private final boolean optional;

    /**
     * Constructor with parameters taken from JSON.
     *
     * @param title The value for property "title".
     * @param valueType The value for property "type".
     * @param tag The value for property "tag".
     * @param minimumValue The value for property "min".
     * @param maximumValue The value for property "max".
     * @param defaultValue The value for property "default".
     * @param precision The value for property "precision".
     * @param unit The value for property "unit".
     * @param optional The value for property "optional".
     */
    @JsonCreator
    public ValueDefinition(
            @JsonProperty("type") final ValueType valueType,
            @JsonProperty("title") final String title,
            @JsonProperty("tag") final String tag,
            @JsonProperty("min") final double minimumValue,
            @JsonProperty("max") final double maximumValue,
            @JsonProperty("default") final double defaultValue,
            @JsonProperty("precision") final String precision,
            @JsonProperty("unit") final String unit,
            @JsonProperty("optional") final boolean optional) {
        // A null title or tag becomes "" and a null type becomes NUMBER, so these getters never
        // return null.
        this.title = title == null ? "" : title;
        this.tag = tag == null ? "" : tag;
        this.valueType = valueType == null ? ValueType.NUMBER : valueType;
        this.minimumValue = minimumValue;
        this.maximumValue = maximumValue;
        this.defaultValue = defaultValue;
        // Precision is kept as given and may be null. getFractionDigitsCount treats null as zero
        // digits.
        this.precision = precision;
        // A unit of "0" counts as no unit, so getUnit returns null both for "0" and for a missing
        // unit.
        this.unit = (unit == null || unit.equals("0")) ? null : unit;
        this.optional = optional;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. Changing one side without
     * the other shifts every later field.
     */
    protected ValueDefinition(Parcel in) {
        title = in.readString();
        tag = in.readString();
        // The type travels in the Parcel as its string, so it goes through the same NUMBER
        // fallback as JSON.
        valueType = ValueType.fromStringValue(in.readString());
        minimumValue = in.readDouble();
        maximumValue = in.readDouble();
        defaultValue = in.readDouble();
        precision = ParcelHelper.readNullableString(in);
        unit = ParcelHelper.readNullableString(in);
        optional = ParcelHelper.readBoolean(in);
    }

    /**
     * Unknown JSON keys are dropped without effect.
     */
    @Override
    protected void handleUnknownJsonKeyValuePair(final String key, final Object value) {
    }

    /**
     * Returns this value definition object's title.
     *
     * @return The value of property "title".
     */
    public String getTitle() {
        return title;
    }

    /**
     * Returns this value definition object's value type.
     *
     * @return The type of the value reported.
     */
    public ValueType getValueType() {
        return valueType;
    }

    /**
     * Returns the String tag of this value definition object.
     *
     * @return The value of property "tag".
     */
    public String getTag() {
        return tag;
    }

    /**
     * Returns the minimum value for a value reported for this value definition object.
     *
     * @return The minimum value of property "min".
     */
    public double getMinimumValue() {
        return minimumValue;
    }

    /**
     * Returns the maximum value for a value reported for this value definition object.
     *
     * @return The maximum value of property "max".
     */
    public double getMaximumValue() {
        return maximumValue;
    }

    /**
     * Returns the default value for a value reported for this value definition object.
     *
     * @return The default value for "default".
     */
    public double getDefaultValue() {
        return defaultValue;
    }

    /**
     * Returns the precision for a value reported for this value definition object.
     *
     * @return The value of property "precision".
     */
    public String getPrecision() {
        return precision;
    }

    /**
     * Checks whether this value definition object is optional or required.
     *
     * @return <code>true</code> if this value definition object is optional, <code>false</code>
     * otherwise.
     */
    public boolean isOptional() {
        return optional;
    }

    /**
     * Gets the number of fraction digits as defined by this value definition's precision.
     *
     * @return The integer after the dot in this value definition's precision;
     * or 0 (zero) in case the precision does not have exactly one dot or the part after it
     * is not a number.
     */
    @JsonIgnore
    public int getFractionDigitsCount() {

        final String precision = getPrecision();

        // The split is on a literal dot. "0.2" gives ["0", "2"] and returns 2. "5" and "1.2.3"
        // give the wrong token count and return 0. split drops trailing empty tokens, so "1." also
        // returns 0, while ".3" returns 3.
        final String[] precisionTokens = precision != null ? precision.split("[.]") : null;

        if (precisionTokens != null && precisionTokens.length == 2) {
            // A non-numeric part after the dot, as in "1.x", throws NumberFormatException. The
            // error is logged and the method returns 0.
            try {
                return Integer.parseInt(precisionTokens[1]);
            } catch (Throwable error) {
                Log.w(
                        LOG_TAG,
                        "Could not extract precision digits count!",
                        error);
            }
        }

        return 0;

    }

    /**
     * Returns the unit for a value reported for this value definition object.
     *
     * @return The value of property "unit".
     */
    public String getUnit() {
        return unit;
    }

    @Override
    public boolean equals(Object o) {
        // All nine fields are compared. Double.compare treats NaN as equal to NaN and 0.0 as
        // different from -0.0, which matches the doubleToLongBits values used in hashCode.
        if (this == o) return true;
        if (!(o instanceof ValueDefinition)) return false;

        ValueDefinition that = (ValueDefinition) o;

        if (Double.compare(that.defaultValue, defaultValue) != 0) return false;
        if (Double.compare(that.maximumValue, maximumValue) != 0) return false;
        if (Double.compare(that.minimumValue, minimumValue) != 0) return false;
        if (precision != null ? !precision.equals(that.precision) : that.precision != null)
            return false;
        if (tag != null ? !tag.equals(that.tag) : that.tag != null) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (unit != null ? !unit.equals(that.unit) : that.unit != null) return false;
        if (valueType != that.valueType) return false;
        if (optional != that.optional) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // This uses the same fields as equals, so any field added to one must be added to the
        // other.
        int result;
        long temp;
        result = title != null ? title.hashCode() : 0;
        result = 31 * result + (valueType != null ? valueType.hashCode() : 0);
        result = 31 * result + (tag != null ? tag.hashCode() : 0);
        temp = Double.doubleToLongBits(minimumValue);
        // The 64-bit pattern is folded into an int the same way Double.hashCode does it.
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(maximumValue);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(defaultValue);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (precision != null ? precision.hashCode() : 0);
        result = 31 * result + (unit != null ? unit.hashCode() : 0);
        result = 31 * result + (optional ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{ ");
        stringBuilder.append(" title").append(" = '").append(title).append("', ");
        stringBuilder.append(" valueType").append(" = ").append(valueType).append(", ");
        stringBuilder.append(" tag").append(" = '").append(tag).append("', ");
        stringBuilder.append(" minimumValue").append(" = ").append(minimumValue).append(", ");
        stringBuilder.append(" maximumValue").append(" = ").append(maximumValue).append(", ");
        stringBuilder.append(" defaultValue").append(" = ").append(defaultValue).append(", ");
        stringBuilder.append(" precision").append(" = '").append(precision).append("', ");
        stringBuilder.append(" unit").append(" = '").append(unit).append("', ");
        stringBuilder.append(" optional").append(" = ").append(optional).append("");
        stringBuilder.append(" }");
        return stringBuilder.toString();
    }

    /**
     * This field order is the Parcel format read back by the Parcel constructor. valueType must be
     * non-null here, which both constructors guarantee. precision and unit may be null, so they
     * need the nullable writes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(tag);
        dest.writeString(valueType.getStringValue());
        dest.writeDouble(minimumValue);
        dest.writeDouble(maximumValue);
        dest.writeDouble(defaultValue);
        ParcelHelper.writeNullable(dest, precision);
        ParcelHelper.writeNullable(dest, unit);
        ParcelHelper.write(dest, optional);
    }

    /**
     * Required by Parcelable. It rebuilds instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<ValueDefinition> CREATOR = new Parcelable.Creator<ValueDefinition>() {

        @Override
        public ValueDefinition createFromParcel(Parcel in) {
            return new ValueDefinition(in);
        }

        @Override
        public ValueDefinition[] newArray(int size) {
            return new ValueDefinition[size];
        }

    };

}
