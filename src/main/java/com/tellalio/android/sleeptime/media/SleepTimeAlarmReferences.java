/*
 * Holds a fixed catalogue of alarm sounds as three unmodifiable static collections, each built
 * once at class initialisation. They are a title-to-raw-resource-id map, the reverse id-to-title
 * map, and an ordered list of titles. Each builder hard-codes the same 19 entries independently.
 * Adding, removing or renaming a sound therefore means editing all three in step; otherwise a
 * title found in one collection can be missing from another.
 */
package com.tellalio.android.sleeptime.media;

import com.tellalio.android.argus.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SleepTimeAlarmReferences {

    /**
     * Each builder is self-contained, so the textual initialisation order of these three fields
     * does not matter.
     */
    public static final Map<String, Integer> RESOURCES_MAP = createSleepTimeAlarmResources();

    public static final Map<Integer, String> TITLES_MAP = createSleepTimeAlarmTitles();

    public static final List<String> TITLES_LIST = createSleepTimeAlarmsList();

    private static Map<String, Integer> createSleepTimeAlarmResources() {
        // HashMap rounds the capacity 19 up to a 32-slot table with a threshold of 24 at the
        // default 0.75 load factor, so all 19 entries fit without rehashing.
        Map<String, Integer> map = new HashMap<>(19);
        map.put("Morning Dew", R.raw.morning_dew);
        map.put("Alarm", R.raw.alarm);
        map.put("Birdy", R.raw.birdy);
        map.put("Chiming Door Bell", R.raw.chiming_door_bell);
        map.put("Crazy Dream", R.raw.crazy_dream);
        map.put("Crickets Calling", R.raw.crickets_calling);
        map.put("Departure", R.raw.departure);
        map.put("Digital Alarm Clock", R.raw.digital_alarm_clock);
        map.put("Dream Theme", R.raw.dream_theme);
        map.put("Electric 2", R.raw.electric_2);
        map.put("Electric", R.raw.electric);
        map.put("Free Flight", R.raw.free_flight);
        map.put("Harp", R.raw.harp);
        map.put("Krypton", R.raw.krypton);
        map.put("Morning Birds", R.raw.morning_birds);
        map.put("Positive", R.raw.positive);
        map.put("Sceptrum", R.raw.sceptrum);
        map.put("Sonar", R.raw.sonar);
        map.put("Water", R.raw.water);
        // Callers get a read-only view, and put or remove on it throws
        // UnsupportedOperationException. The backing map is referenced nowhere else.
        return Collections.unmodifiableMap(map);
    }

    private static Map<Integer, String> createSleepTimeAlarmTitles() {
        // This is the exact inverse of RESOURCES_MAP. Titles and resource ids pair one-to-one, so
        // no key overwrites another.
        Map<Integer, String> map = new HashMap<>(19);
        map.put(R.raw.morning_dew, "Morning Dew");
        map.put(R.raw.alarm, "Alarm");
        map.put(R.raw.birdy, "Birdy");
        map.put(R.raw.chiming_door_bell, "Chiming Door Bell");
        map.put(R.raw.crazy_dream, "Crazy Dream");
        map.put(R.raw.crickets_calling, "Crickets Calling");
        map.put(R.raw.departure, "Departure");
        map.put(R.raw.digital_alarm_clock, "Digital Alarm Clock");
        map.put(R.raw.dream_theme, "Dream Theme");
        map.put(R.raw.electric_2, "Electric 2");
        map.put(R.raw.electric, "Electric");
        map.put(R.raw.free_flight, "Free Flight");
        map.put(R.raw.harp, "Harp");
        map.put(R.raw.krypton, "Krypton");
        map.put(R.raw.morning_birds, "Morning Birds");
        map.put(R.raw.positive, "Positive");
        map.put(R.raw.sceptrum, "Sceptrum");
        map.put(R.raw.sonar, "Sonar");
        map.put(R.raw.water, "Water");
        // Like the forward map, this gives no defined iteration order; use TITLES_LIST when order
        // matters.
        return Collections.unmodifiableMap(map);
    }

    private static List<String> createSleepTimeAlarmsList() {
        // This is the only collection here with a defined order. ArrayList keeps insertion order,
        // so "Morning Dew" is at index 0 and "Water" at index 18.
        List<String> list = new ArrayList<>(19);
        list.add("Morning Dew");
        list.add("Alarm");
        list.add("Birdy");
        list.add("Chiming Door Bell");
        list.add("Crazy Dream");
        list.add("Crickets Calling");
        list.add("Departure");
        list.add("Digital Alarm Clock");
        list.add("Dream Theme");
        list.add("Electric 2");
        list.add("Electric");
        list.add("Free Flight");
        list.add("Harp");
        list.add("Krypton");
        list.add("Morning Birds");
        list.add("Positive");
        list.add("Sceptrum");
        list.add("Sonar");
        list.add("Water");
        // The list is read-only, so callers cannot reorder or extend it.
        return Collections.unmodifiableList(list);
    }

}
