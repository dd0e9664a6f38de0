package com.tellalio.android.argus.workoutplan.data.programs;

import java.io.Serializable;

/**
 * One numbered step of an exercise's description, with the image that shows it.
 */
public class DataExerciseStep implements Serializable {
    public int step;
    public String description;
    public String imageName;
}
