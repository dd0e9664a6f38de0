// Stand-in for DBFlow 4, written for this app.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.NameAlias;

/** A column of a table. */
public interface IProperty {
    NameAlias getNameAlias();
}
