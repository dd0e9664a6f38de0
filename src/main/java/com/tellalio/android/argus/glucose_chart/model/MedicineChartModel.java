package com.tellalio.android.argus.glucose_chart.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Model that represents data for the medicine chart.
 * Its job is to keep track of added entries and sort them by {@link com.tellalio.android.argus.glucose_chart.model.MedicineChartModel.MedValue#daysFromEnd}.
 */
public class MedicineChartModel {

    /**
     * There is one MedEntries per medication name; the name is the map key and is also stored in
     * the entry.
     */
    private final Map<String, MedEntries> data = new HashMap<>();

    public MedicineChartModel() {

    }

    /**
     * Creates a new entry. Preferably call this method before sorting.
     *
     * @param daysFromEnd the X value of the entry.
     * @param value       the Y value of the entry.
     * @param name        the name of the medication as well as the key of {@link MedEntries} in this model.
     * @param unit        the unit of the medication.
     */
    public void addNamedEntry(int daysFromEnd, float value, String name, String unit) {
        // Delegates with a zero offset, so X equals daysFromEnd exactly.
        this.addNamedEntry(daysFromEnd, value, name, unit, 0f);
    }

    /**
     * Creates a new entry. The same as {@link #addNamedEntry(int, float, String, String)} but with extra offset value.
     *
     * @see #addNamedEntry(int, float, String, String)
     */
    public void addNamedEntry(int daysFromEnd, float value, String name, String unit, float offset) {
        // The offset shifts X by part of a day, e.g. daysFromEnd -3 with offset 0.25 gives -2.75.
        MedValue medValue = new MedValue(daysFromEnd + offset, value);
        // The first entry for a name creates its MedEntries, so only that entry's unit is kept and
        // later units are ignored.
        if (!data.containsKey(name)) {
            data.put(name, new MedEntries(name, unit));
        }
        data.get(name).addEntry(medValue);
    }

    /**
     * Sorts every medication's list in place and returns this for chaining.
     */
    public MedicineChartModel sortEntries() {
        for (MedEntries entry : data.values()) {
            entry.sort();
        }
        return this;
    }

    /**
     * This is the map's live key set, so its order is not defined.
     */
    public Set<String> medNames() {
        return data.keySet();
    }

    /**
     * Gets the entries with the medication that has bigger number of entries.
     *
     * @return the medication entries with biggest number of entries.
     */
    public MedEntries getMostCommon() {
        // Returns null when the model is empty. On a tie, the first entry met in HashMap order
        // wins, because only a strictly larger size replaces the candidate.
        MedEntries candidate = null;
        int count = 0;
        for (MedEntries entry : data.values()) {
            if (entry.getValues().size() > count) {
                count = entry.getValues().size();
                candidate = entry;
            }
        }
        return candidate;
    }

    /**
     * Returns null for a name that was never added.
     */
    public MedEntries getNamedEntries(String medName) {
        return data.get(medName);
    }

    public boolean isEmpty() {
        return data.isEmpty();
    }

    /**
     * Model that represents a list of entries for some medication.
     */
    public static class MedEntries {

        private final List<MedValue> values = new ArrayList<>();

        public final String name;
        public final String unit;

        private float maxValue = Float.MIN_VALUE;

        public MedEntries(String name, String unit) {
            this.name = name;
            this.unit = unit;
        }

        /**
         * The maximum is updated on every add, so getMaxValue needs no scan.
         */
        public void addEntry(MedValue value) {
            values.add(value);
            maxValue = (value.value > maxValue) ? value.value : maxValue;
        }

        public int count() {
            return values.size();
        }

        public List<MedValue> getValues() {
            return values;
        }

        public float getMaxValue() {
            return maxValue;
        }

        /**
         * Orders entries by daysFromEnd from largest to smallest.
         */
        public void sort() {
            Collections.sort(values, new Comparator<MedValue>() {
                @Override
                public int compare(MedValue lhs, MedValue rhs) {
                    return Float.compare(rhs.daysFromEnd, lhs.daysFromEnd);
                }
            });
        }

        public boolean isEmpty() {
            return values.isEmpty();
        }
    }

    /**
     * Model for single medication entry.
     */
    public static class MedValue {
        /**
         * Uses float so an offset can place an entry between whole days.
         */
        public final float daysFromEnd;
        public final float value;

        public MedValue(float daysFromEnd, float value) {
            this.daysFromEnd = daysFromEnd;
            this.value = value;
        }
    }
}
