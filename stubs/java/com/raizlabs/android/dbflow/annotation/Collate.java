// Stand-in for DBFlow 4, written for this app.
package com.raizlabs.android.dbflow.annotation;

/** SQLite collating sequences used in ORDER BY. */
public enum Collate {
    NOCASE
}
