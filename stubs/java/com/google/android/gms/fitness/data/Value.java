// Google Fit's data model, written for this app: only the members the app calls.
package com.google.android.gms.fitness.data;

/** One field's value in a data point: a number or a text; unset reads as 0. */
public final class Value {
    private final Object value;

    Value(Object value) {
        this.value = value;
    }

    public boolean isSet() {
        return value != null;
    }

    public float asFloat() {
        return value instanceof Number ? ((Number) value).floatValue() : 0;
    }

    /** The text, or null for a number. */
    public String asString() {
        return value instanceof String ? (String) value : null;
    }

    public int asInt() {
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
