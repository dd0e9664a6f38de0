// Stand-in for DBFlow 4, written for this app.
package com.raizlabs.android.dbflow.annotation;

/** Marks a field stored as a column. */
public @interface Column {
    String name() default "";
}
