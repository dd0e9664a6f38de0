/*
 * Row model for the Equipment_Exercise join table, linking one Exercise to one Equipment.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * DataBase link between {@link Equipment} and {@link Exercise}
 */
public final class Equipment_Exercise extends BaseModel {
    /**
     * Package-private so the table adapter can set it after an insert and read it for update,
     * delete and exists.
     */
    long _id;

    Exercise exercise;

    Equipment equipment;

    public final long getId() {
        return _id;
    }

    public final Exercise getExercise() {
        return exercise;
    }

    public final void setExercise(Exercise exercise) {
        this.exercise = exercise;
    }

    public final Equipment getEquipment() {
        return equipment;
    }

    public final void setEquipment(Equipment equipment) {
        this.equipment = equipment;
    }
}
