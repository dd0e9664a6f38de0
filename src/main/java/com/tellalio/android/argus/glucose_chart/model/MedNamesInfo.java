package com.tellalio.android.argus.glucose_chart.model;

import java.util.List;

/**
 * Helper class that holds the names of medications
 * and the most popular medication name.
 */
public class MedNamesInfo {

    /**
     * The names of medications.
     */
    public final List<String> names;

    /**
     * The name of the most used medication.
     */
    public final String mostPopularMedName;

    /**
     * The list is stored without a copy, so the caller's later changes are visible here.
     */
    public MedNamesInfo(List<String> names, String mostPopularMedName) {
        this.names = names;
        this.mostPopularMedName = mostPopularMedName;
    }
}
