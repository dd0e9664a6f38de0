package com.tellalio.android.argus.utils;

/**
 * Supplies a value each time get() is called.
 */
public interface Supplier<T> {
    T get();
}
