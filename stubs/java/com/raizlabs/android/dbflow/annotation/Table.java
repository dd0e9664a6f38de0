// Stand-in for DBFlow 4, written for this app.
package com.raizlabs.android.dbflow.annotation;

/** Marks a model stored in a table of the database class named by database. */
public @interface Table {
    Class<?> database();

    String name() default "";

    boolean allFields() default false;
}
