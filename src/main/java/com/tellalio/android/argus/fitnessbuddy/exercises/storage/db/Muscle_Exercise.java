/*
 * Pairs one Exercise with one Muscle under a row id, as a model DBFlow can save.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db;

import com.raizlabs.android.dbflow.structure.BaseModel;

public final class Muscle_Exercise extends BaseModel {
    /**
     * Package-private with no setter, so only code in this package can assign the id; it starts at
     * 0.
     */
    long _id;

    Exercise exercise;

    Muscle muscle;

    public final long getId() {
        return _id;
    }

    public final Exercise getExercise() {
        return exercise;
    }

    public final void setExercise(Exercise exercise) {
        this.exercise = exercise;
    }

    public final Muscle getMuscle() {
        return muscle;
    }

    public final void setMuscle(Muscle muscle) {
        this.muscle = muscle;
    }
}
