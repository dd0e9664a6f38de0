// Stand-in for DBFlow 4, written for this app.
package com.raizlabs.android.dbflow.annotation;

/** Marks the primary key field of a table model. */
public @interface PrimaryKey {
    boolean autoincrement() default false;
}
