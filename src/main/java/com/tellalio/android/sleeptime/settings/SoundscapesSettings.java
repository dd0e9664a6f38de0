/*
 * Reads and writes soundscape preferences (duration, music volume, start-with-alarm flag, selected
 * file path and a cached soundscape list) in one private SharedPreferences file. Each setter
 * stores its value with apply, which updates memory at once and writes to disk in the background.
 * Each getter returns a fixed default when the key has never been written.
 */
package com.tellalio.android.sleeptime.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.instantheartrate.viewwrapper.SoundscapeDataItemWrapper;

public class SoundscapesSettings {
    private static final String SOUNDSCAPE_SHARED_PREFERENCES = "SOUNDSCAPE_SHARED_PREFERENCES";
    public static final String DURATION_COUNT = "durationCount";
    public static final String MUSIC_VOLUME = "music_volume";
    public static final String START_WHEN_ALARM_SET = "Start_When_Alarm_Set";
    private static final String SELECTED_SOUNDSCAPE = "selected_soundscape";
    private static final String CACHED_SOUNDSCAPES = "cached soundscapes";
    private final Context context;
    private final SharedPreferences sharedPreferences;

    /**
     * Uses the application-wide context, so an instance can be created anywhere without passing a
     * Context in.
     */
    public SoundscapesSettings() {
        context = AppContextProvider.getContext();
        sharedPreferences = context.getSharedPreferences(SOUNDSCAPE_SHARED_PREFERENCES, Context.MODE_PRIVATE);
    }

    public int getSoundscapeDuration(){
        // Returns 60 when no duration has been saved.
        return sharedPreferences.getInt(DURATION_COUNT, 60);
    }
    public void setSoundScapeDuration(int durationCount){
         sharedPreferences.edit().putInt(DURATION_COUNT, durationCount).apply();
    }

    public float getSoundscapeVolume(){
        // Returns 0.5 when no volume has been saved.
        return sharedPreferences.getFloat(MUSIC_VOLUME, 0.5f);
    }
    public void setSoundScapeVolume(float musicVolume){
         sharedPreferences.edit().putFloat(MUSIC_VOLUME, musicVolume).apply();
    }

    public void setStartWhenAlarmSet(boolean isAlarmSet){
        sharedPreferences.edit().putBoolean(START_WHEN_ALARM_SET, isAlarmSet).apply();
    }

    public boolean getStartWhenAlarmSet(){
       return sharedPreferences.getBoolean(START_WHEN_ALARM_SET, false);
    }

    public void setSoundscapeFilePath(SoundscapeDataItemWrapper path){
        // Stores only the wrapper's local URL, not the wrapper itself.
        sharedPreferences.edit().putString(SELECTED_SOUNDSCAPE, path.getLocalUrl()).apply();
    }
    public String getSoundscapeFilePath(){
        // An empty string means nothing is selected; clearing writes that same empty value rather
        // than removing the key.
        return sharedPreferences.getString(SELECTED_SOUNDSCAPE, "");
    }
    public void clearSoundscapeFilePath() {
        sharedPreferences.edit().putString(SELECTED_SOUNDSCAPE, "").apply();
    }

    public String getCachedSoundscapes(){
        // Kept as the raw string saved by saveCachedSoundscapes, empty if nothing was saved;
        // callers parse it.
        return sharedPreferences.getString(CACHED_SOUNDSCAPES, "");
    }
    public void saveCachedSoundscapes(String jsonString){
         sharedPreferences.edit().putString(CACHED_SOUNDSCAPES, jsonString).apply();
    }
}
