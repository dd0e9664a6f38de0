// Google Fit's data model, written for this app: only the members the app calls.
package com.google.android.gms.fitness.data;

public final class Field {
    public static final Field FIELD_ACTIVITY = new Field("activity");
    public static final Field FIELD_BPM = new Field("bpm");
    public static final Field FIELD_CALORIES = new Field("calories");
    public static final Field FIELD_DURATION = new Field("duration");
    public static final Field FIELD_EXERCISE = new Field("exercise");
    public static final Field FIELD_REPETITIONS = new Field("repetitions");
    public static final Field FIELD_STEPS = new Field("steps");
    public static final Field FIELD_WEIGHT = new Field("weight");

    private final String name;

    /**
     * Has no value format, unlike Google Fit's Field, so any value fits any field.
     */
    Field(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
