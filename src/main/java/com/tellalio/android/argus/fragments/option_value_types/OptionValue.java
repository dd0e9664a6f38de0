/*
 * Base holder for one option: a fixed type code and name, an enabled flag, an optional flag, an
 * optional launch Uri and an untyped value. Subclasses override setValue(Object) to cast to their
 * own type and narrow getValue. This class keeps the value as Object and casts it to T only when
 * it is read. equals, hashCode and toString all use the same six fields.
 */
package com.tellalio.android.argus.fragments.option_value_types;

import android.net.Uri;

import com.fasterxml.jackson.annotation.JsonCreator;

public class OptionValue<T> {

    private final int mValueType;
    private final CharSequence mName;

    private boolean mEnabled;
    private Object mValue;
    private Uri mLaunchUri;
    private boolean mOptional;

    /**
     * Marks this constructor for Jackson to use when building instances from JSON.
     */
    @JsonCreator
    public OptionValue(int valueType, boolean isEnabled, boolean isOptional, CharSequence name, Object value) {
        mValueType = valueType;
        mName = name;
        mEnabled = isEnabled;
        // setValue is overridable, so this runs the subclass version before the subclass
        // constructor body; a value of the wrong type fails here with ClassCastException.
        setValue(value);
        mOptional = isOptional;
    }

    public void setLaunchUri(Uri launchUri) {
        mLaunchUri = launchUri;
    }

    public Uri getLaunchUri() {
        return mLaunchUri;
    }

    public CharSequence getName() {
        return mName;
    }

    public int getValueType() {
        return mValueType;
    }

    /**
     * The cast is unchecked, so a stored value that is not a T fails only where the caller uses it
     * as T.
     */
    @SuppressWarnings("unchecked")
    public T getValue() {
        return (T) mValue;
    }

    public void setValue(Object value) {
        mValue = value;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isOptional() {
        return mOptional;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof OptionValue)) return false;

        OptionValue that = (OptionValue) o;

        if (mEnabled != that.mEnabled) return false;
        if (mValueType != that.mValueType) return false;
        if (mLaunchUri != null ? !mLaunchUri.equals(that.mLaunchUri) : that.mLaunchUri != null)
            return false;
        // Names compare with their own equals, so a String and a StringBuilder holding the same
        // text are not equal.
        if (mName != null ? !mName.equals(that.mName) : that.mName != null) return false;
        if (mValue != null ? !mValue.equals(that.mValue) : that.mValue != null) return false;
        return mOptional == that.mOptional;

    }

    @Override
    public int hashCode() {
        int result = (mEnabled ? 1 : 0);
        result = 31 * result + mValueType;
        result = 31 * result + (mName != null ? mName.hashCode() : 0);
        result = 31 * result + (mValue != null ? mValue.hashCode() : 0);
        result = 31 * result + (mLaunchUri != null ? mLaunchUri.hashCode() : 0);
        result = 31 * result + (mOptional ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("OptionValue{");
        sb.append("enabled=").append(mEnabled);
        sb.append(", valueType=").append(mValueType);
        sb.append(", name=").append(mName);
        sb.append(", value=").append(mValue);
        sb.append(", launchUri='").append(mLaunchUri).append('\'');
        sb.append(", optional=").append(mOptional);
        sb.append('}');
        return sb.toString();
    }
}
