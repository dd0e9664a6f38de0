/*
 * Keeps scale-related user inputs (height, gender, age, activity and unit) in the private
 * preferences file "test". Each call opens that file again through the context. The getters fall
 * back to 181, 1, 28, 0 and 0 when nothing has been stored. Every setter writes asynchronously
 * with apply().
 */
package com.tellalio.android.argus.scale.core;

import android.content.Context;
import android.content.SharedPreferences;

public class UserInputStorage {

    private final Context context;

    public UserInputStorage(Context context) {
        this.context = context;
    }

    public void setHeight(float height) {
        getPrefs().edit().putFloat("height", height).apply();
    }

    public void setGender(int gender) {
        getPrefs().edit().putInt("gender", gender).apply();
    }

    public void settAge(int age) {
        getPrefs().edit().putInt("age", age).apply();
    }

    public void setActivity(int activity) {
        getPrefs().edit().putInt("activity", activity).apply();
    }

    public float getHeight() {
        return getPrefs().getFloat("height", 181);
    }

    public int getGender() {
        return getPrefs().getInt("gender", 1);
    }

    public int getAge() {
        return getPrefs().getInt("age", 28);
    }

    public int getActivity() {
        return getPrefs().getInt("activity", 0);
    }

    public void setUnit(int unit) {
        getPrefs().edit().putInt("unit", unit).apply();
    }

    public int getunit() {
        return getPrefs().getInt("unit", 0);
    }


    private SharedPreferences getPrefs() {
        return context.getSharedPreferences("test", Context.MODE_PRIVATE);
    }
}
