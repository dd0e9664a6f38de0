package com.tellalio.android.argus.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to one SharedPreferences file. Each key knows its name, its type and the value read
 * when nothing is stored yet.
 */
public class PreferencesHelper {

    /**
     * A named preference of type T with the value read while unset.
     */
    public abstract static class PreferenceKey<T> {
        private final String mName;

        protected PreferenceKey(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }

        public abstract T getDefaultValue();

        abstract T read(SharedPreferences preferences);

        abstract void write(SharedPreferences.Editor editor, T value);
    }

    public abstract static class BooleanPreferenceKey extends PreferenceKey<Boolean> {
        public BooleanPreferenceKey(String name) {
            super(name);
        }

        @Override
        Boolean read(SharedPreferences preferences) {
            return preferences.getBoolean(getName(), getDefaultValue());
        }

        @Override
        void write(SharedPreferences.Editor editor, Boolean value) {
            editor.putBoolean(getName(), value);
        }
    }

    /**
     * A boolean key whose default is given when it is made.
     */
    public static class BooleanPreferenceKeyWithDefault extends BooleanPreferenceKey {
        private final boolean mDefaultValue;

        public BooleanPreferenceKeyWithDefault(String name, boolean defaultValue) {
            super(name);
            mDefaultValue = defaultValue;
        }

        @Override
        public Boolean getDefaultValue() {
            return mDefaultValue;
        }
    }

    public abstract static class StringPreferenceKey extends PreferenceKey<String> {
        public StringPreferenceKey(String name) {
            super(name);
        }

        @Override
        String read(SharedPreferences preferences) {
            return preferences.getString(getName(), getDefaultValue());
        }

        @Override
        void write(SharedPreferences.Editor editor, String value) {
            editor.putString(getName(), value);
        }
    }

    private final SharedPreferences mPreferences;

    private PreferencesHelper(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    /**
     * A helper for the private preferences file of that name.
     */
    public static PreferencesHelper of(Context context, String preferencesName) {
        return new PreferencesHelper(context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE));
    }

    public <T> T getPreference(PreferenceKey<T> key) {
        return key.read(mPreferences);
    }

    public <T> void setPreference(PreferenceKey<T> key, T value) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        key.write(editor, value);
        editor.apply();
    }
}
