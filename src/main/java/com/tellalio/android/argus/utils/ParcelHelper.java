/*
 * Flattens nullable boxed values, dates, byte arrays, parcelables, serializables, string lists and
 * sets, and several kinds of map into a Parcel, then rebuilds them, so a model's Parcelable code
 * needs one call per field. Each writeNullable overload goes through writePresence and each
 * readNullable method through readPresence, which keeps the marker byte and its payload paired.
 * The collection writers put a size int first and then reuse the single-value writers for each
 * item or entry. No state is kept between calls; the only ordering rule is the Parcel's own read
 * position.
 */
package com.tellalio.android.argus.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads and writes values that may be null, and collections, to a Parcel. Every nullable value is
 * written as a presence byte (0 for null, 1 for a value) followed by the value, and each read
 * method reads back exactly what its write method wrote, so fields must be read in the order they
 * were written. Collections are written as a size (-1 for null) followed by their items.
 */
public class ParcelHelper {

    /**
     * Marker bytes written before each nullable value. readPresence only tests for PRESENT, so any
     * other byte read back counts as null.
     */
    private static final byte NULL = 0;
    private static final byte PRESENT = 1;
    /**
     * Size sentinel for a null collection. An empty collection writes 0, so readers can tell null
     * from empty.
     */
    private static final int NULL_SIZE = -1;

    /**
     * Any non-zero byte reads as true; write below only ever emits 1 or 0, so one byte is consumed
     * either way.
     */
    public static boolean readBoolean(Parcel in) {
        return in.readByte() != 0;
    }

    public static void write(Parcel dest, boolean value) {
        dest.writeByte(value ? (byte) 1 : (byte) 0);
    }

    private static boolean readPresence(Parcel in) {
        return in.readByte() == PRESENT;
    }

    /**
     * Writes the marker and returns whether a payload must follow. Each writeNullable calls its
     * value writer only on true, so a null costs exactly one byte.
     */
    private static boolean writePresence(Parcel dest, Object value) {
        dest.writeByte(value == null ? NULL : PRESENT);
        return value != null;
    }

    public static void writeNullable(Parcel dest, String value) {
        if (writePresence(dest, value)) {
            dest.writeString(value);
        }
    }

    public static String readNullableString(Parcel in) {
        return readPresence(in) ? in.readString() : null;
    }

    public static void writeNullable(Parcel dest, Boolean value) {
        if (writePresence(dest, value)) {
            // The Boolean is unboxed into write(Parcel, boolean), so a non-null Boolean takes two
            // bytes: the marker, then 1 or 0.
            write(dest, value);
        }
    }

    public static Boolean readNullableBoolean(Parcel in) {
        // The conditional boxes the primitive from readBoolean, so a stored false comes back as
        // Boolean.FALSE and only a 0 marker gives null.
        return readPresence(in) ? readBoolean(in) : null;
    }

    public static void writeNullable(Parcel dest, Integer value) {
        if (writePresence(dest, value)) {
            dest.writeInt(value);
        }
    }

    public static Integer readNullableInteger(Parcel in) {
        return readPresence(in) ? in.readInt() : null;
    }

    public static void writeNullable(Parcel dest, Long value) {
        if (writePresence(dest, value)) {
            dest.writeLong(value);
        }
    }

    public static Long readNullableLong(Parcel in) {
        return readPresence(in) ? in.readLong() : null;
    }

    public static void writeNullable(Parcel dest, Double value) {
        if (writePresence(dest, value)) {
            dest.writeDouble(value);
        }
    }

    public static Double readNullableDouble(Parcel in) {
        return readPresence(in) ? in.readDouble() : null;
    }

    /**
     * A date travels as its milliseconds.
     */
    public static void writeNullable(Parcel dest, Date value) {
        if (writePresence(dest, value)) {
            // Only the milliseconds are kept, so a Date subclass comes back as a plain
            // java.util.Date.
            dest.writeLong(value.getTime());
        }
    }

    public static Date readNullableDate(Parcel in) {
        return readPresence(in) ? new Date(in.readLong()) : null;
    }

    public static void writeNullable(Parcel dest, byte[] value) {
        if (writePresence(dest, value)) {
            dest.writeByteArray(value);
        }
    }

    public static byte[] readNullableByteArray(Parcel in) {
        // createByteArray matches writeByteArray, which stores its own length, so an empty array
        // comes back as a zero-length array rather than null.
        return readPresence(in) ? in.createByteArray() : null;
    }

    public static void writeNullable(Parcel dest, Parcelable value, int flags) {
        if (writePresence(dest, value)) {
            // writeParcelable records the object's class before its fields, which is why the
            // reader needs a ClassLoader that can find that class.
            dest.writeParcelable(value, flags);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends Parcelable> T readNullableParcelable(Parcel in, ClassLoader classLoader) {
        // The cast to T is unchecked, so a caller asking for the wrong type only gets a
        // ClassCastException where the result is used.
        return readPresence(in) ? (T) in.readParcelable(classLoader) : null;
    }

    public static void writeNullable(Parcel dest, Serializable value) {
        if (writePresence(dest, value)) {
            dest.writeSerializable(value);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends Serializable> T readNullableSerializable(Parcel in) {
        return readPresence(in) ? (T) in.readSerializable() : null;
    }

    public static void writeParcelableList(Parcel dest, List<? extends Parcelable> list, int flags) {
        if (list == null) {
            // A null list writes only the sentinel and no items.
            dest.writeInt(NULL_SIZE);
            return;
        }
        dest.writeInt(list.size());
        for (Parcelable item : list) {
            // Each item carries its own presence byte, so null entries inside the list survive the
            // round trip.
            writeNullable(dest, item, flags);
        }
    }

    public static <T extends Parcelable> List<T> readParcelableList(Parcel in, ClassLoader classLoader) {
        // Example: a two-item list whose second item is null was written as 2, then 1 and the
        // parcelable, then 0; the loop reads 2 entries and adds the object, then null.
        final int size = in.readInt();
        if (size == NULL_SIZE) {
            return null;
        }
        // The size from the parcel becomes the initial capacity; the -1 case has already returned
        // above.
        final List<T> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            list.add(ParcelHelper.<T>readNullableParcelable(in, classLoader));
        }
        return list;
    }

    public static void writeStringList(Parcel dest, List<String> list) {
        if (list == null) {
            dest.writeInt(NULL_SIZE);
            return;
        }
        dest.writeInt(list.size());
        for (String item : list) {
            writeNullable(dest, item);
        }
    }

    /**
     * The list is an ArrayList.
     */
    public static List<String> readStringList(Parcel in) {
        final int size = in.readInt();
        if (size == NULL_SIZE) {
            return null;
        }
        final ArrayList<String> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            list.add(readNullableString(in));
        }
        return list;
    }

    public static void writeStringSet(Parcel dest, Set<String> set) {
        // The set is copied into a list so the list format is reused. Its iteration order sets the
        // item order, which the reader loses again by building a HashSet.
        writeStringList(dest, set == null ? null : new ArrayList<>(set));
    }

    public static Set<String> readStringSet(Parcel in) {
        final List<String> list = readStringList(in);
        return list == null ? null : new HashSet<>(list);
    }

    public static void writeStringMap(Parcel dest, Map<String, String> map) {
        if (map == null) {
            dest.writeInt(NULL_SIZE);
            return;
        }
        // One size, then key and value alternating, each with its own presence byte.
        dest.writeInt(map.size());
        for (Map.Entry<String, String> entry : map.entrySet()) {
            writeNullable(dest, entry.getKey());
            writeNullable(dest, entry.getValue());
        }
    }

    public static Map<String, String> readStringMap(Parcel in) {
        final int size = in.readInt();
        if (size == NULL_SIZE) {
            return null;
        }
        final Map<String, String> map = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            // Java evaluates arguments left to right, so the key is read before the value,
            // matching the order in which writeStringMap wrote them.
            map.put(readNullableString(in), readNullableString(in));
        }
        return map;
    }

    public static void writeDoubleMap(Parcel dest, Map<String, Double> map) {
        if (map == null) {
            dest.writeInt(NULL_SIZE);
            return;
        }
        dest.writeInt(map.size());
        for (Map.Entry<String, Double> entry : map.entrySet()) {
            writeNullable(dest, entry.getKey());
            writeNullable(dest, entry.getValue());
        }
    }

    public static Map<String, Double> readDoubleMap(Parcel in) {
        final int size = in.readInt();
        if (size == NULL_SIZE) {
            return null;
        }
        final Map<String, Double> map = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            // Same layout as the string map, with the value read as a nullable Double.
            map.put(readNullableString(in), readNullableDouble(in));
        }
        return map;
    }

    /**
     * Keys are written with Parcel.writeValue (strings, numbers and the like), values as
     * parcelables.
     */
    public static void writeParcelableMap(Parcel dest, Map<?, ? extends Parcelable> map, int flags) {
        if (map == null) {
            dest.writeInt(NULL_SIZE);
            return;
        }
        dest.writeInt(map.size());
        for (Map.Entry<?, ? extends Parcelable> entry : map.entrySet()) {
            // writeValue tags the key with its type, so no presence byte is needed and a null key
            // is still written.
            dest.writeValue(entry.getKey());
            writeNullable(dest, entry.getValue(), flags);
        }
    }

    @SuppressWarnings("unchecked")
    public static <K, V extends Parcelable> Map<K, V> readParcelableMap(Parcel in, ClassLoader classLoader) {
        final int size = in.readInt();
        if (size == NULL_SIZE) {
            return null;
        }
        final Map<K, V> map = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            // readValue uses the given loader to restore parcelable or serializable keys; the cast
            // to K is unchecked.
            final K key = (K) in.readValue(classLoader);
            map.put(key, ParcelHelper.<V>readNullableParcelable(in, classLoader));
        }
        return map;
    }

    /**
     * Keys and values are written with Parcel.writeValue, so each must be a type it supports
     * (strings, numbers, parcelables, serializables).
     */
    public static void writeSerializableMap(Parcel dest, Map<?, ?> map) {
        if (map == null) {
            dest.writeInt(NULL_SIZE);
            return;
        }
        dest.writeInt(map.size());
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            dest.writeValue(entry.getKey());
            // writeValue throws for a type it cannot write, by which point the size and any
            // earlier entries are already in the parcel.
            dest.writeValue(entry.getValue());
        }
    }

    @SuppressWarnings("unchecked")
    public static <K, V> Map<K, V> readSerializableMap(Parcel in) {
        final int size = in.readInt();
        if (size == NULL_SIZE) {
            return null;
        }
        // No loader parameter is taken here; this class's own loader resolves any parcelable or
        // serializable keys and values.
        final ClassLoader classLoader = ParcelHelper.class.getClassLoader();
        final Map<K, V> map = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            final K key = (K) in.readValue(classLoader);
            map.put(key, (V) in.readValue(classLoader));
        }
        return map;
    }
}
