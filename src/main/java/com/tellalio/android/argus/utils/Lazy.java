package com.tellalio.android.argus.utils;

/**
 * A value made on its first get() rather than when the holder is built.
 */
public interface Lazy<T> {
    T get();
}
