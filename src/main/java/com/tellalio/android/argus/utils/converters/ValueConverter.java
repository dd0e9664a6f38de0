/*
 * Abstract base for typed converters, plus a static registry keyed by the Class each converter
 * reports from type(). The static block fills the registry with ten built-in converters when the
 * class is initialised. valueConverterForType then finds a converter by exact class and returns
 * null for unregistered types. Subclasses supply conversion, ContentValues writing and Cursor
 * reading.
 */
package com.tellalio.android.argus.utils.converters;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.HashMap;

abstract public class ValueConverter<T> {

    private final static HashMap<Class<?>, ValueConverter<?>> VALUE_CONVERTERS = new HashMap<Class<?>, ValueConverter<?>>();

    static {
        registerValueConverter(new BooleanValueConverter());
        registerValueConverter(new ByteValueConverter());
        registerValueConverter(new ShortValueConverter());
        registerValueConverter(new IntegerValueConverter());
        registerValueConverter(new LongValueConverter());
        registerValueConverter(new FloatValueConverter());
        registerValueConverter(new DoubleValueConverter());
        registerValueConverter(new NumberValueConverter());
        registerValueConverter(new StringValueConverter());
        registerValueConverter(new ByteArrayValueConverter());
    }

    protected final static void registerValueConverter(final ValueConverter<?> converter) {
        // Registering a second converter for the same type replaces the first.
        VALUE_CONVERTERS.put(converter.type(), converter);
    }

    public static final <T> ValueConverter<T> valueConverterForType(final Class<T> type) {
        // The unchecked cast holds because each entry is stored under its converter's own type().
        // Lookup is by exact class, so Integer gets the Integer converter, not the Number one.
        return (ValueConverter<T>)VALUE_CONVERTERS.get(type);
    }

    protected final static void unregisterValueConverter(final Class<?> type) {
        VALUE_CONVERTERS.remove(type);
    }

    abstract public Class<T> type();

    abstract public T convert(Object value);

    abstract public void setIntoContentValues(ContentValues values, String key, Object value);

    abstract public T getFromCursor(Cursor cursor, int columnIndex);

    /**
     * columnType is a Cursor.FIELD_TYPE_* code. The two-argument overloads shown obtain it from
     * cursor.getType.
     */
    abstract public T getFromCursor(Cursor cursor, int columnIndex, int columnType);
}
