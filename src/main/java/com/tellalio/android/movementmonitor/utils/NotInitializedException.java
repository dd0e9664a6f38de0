/*
 * An IllegalStateException whose message names the class, e.g. "QueryDataTask not initialized!"
 * for QueryDataTask.class.
 */
package com.tellalio.android.movementmonitor.utils;

public class NotInitializedException extends IllegalStateException {
    public NotInitializedException(Class clazz) {
        super(clazz.getSimpleName() + " not initialized!");
    }
}
