// Stand-in for DBFlow 4, written for this app.
package com.raizlabs.android.dbflow.annotation;

/** Marks a model linked to referencedTable through a join table. */
public @interface ManyToMany {
    Class<?> referencedTable();
}
