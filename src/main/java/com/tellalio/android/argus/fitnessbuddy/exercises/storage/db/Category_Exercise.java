/*
 * A DBFlow row that links one Exercise to one Category, keyed by an auto-increment id. Its fields
 * are package-private so the table adapter in this package can read and write them directly.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db;

import com.raizlabs.android.dbflow.structure.BaseModel;

public final class Category_Exercise extends BaseModel {

    long _id;

    Exercise exercise;

    Category category;


    public final long getId() {
        return _id;
    }

    public final Exercise getExercise() {
        return exercise;
    }

    public final void setExercise(Exercise exercise) {
        this.exercise = exercise;
    }

    public final Category getCategory() {
        return category;
    }

    public final void setCategory(Category category) {
        this.category = category;
    }
}
