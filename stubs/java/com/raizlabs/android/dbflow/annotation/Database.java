// Stand-in for DBFlow 4, written for this app.
package com.raizlabs.android.dbflow.annotation;

/** Marks the class that names a database and its schema version. */
public @interface Database {
    int version();

    String name();
}
