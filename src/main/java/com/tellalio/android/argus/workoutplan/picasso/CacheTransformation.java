/*
 * Lets Picasso save each loaded bitmap to the workout plan image cache as a side effect: transform
 * stores the bitmap under a storage path built from the given file name and returns the same
 * bitmap unchanged.
 */
package com.tellalio.android.argus.workoutplan.picasso;

import android.graphics.Bitmap;

import com.tellalio.android.argus.workoutplan.TPprogramsExercisesImagesStorage;
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlanCache;
import com.squareup.picasso.Transformation;

public class CacheTransformation implements Transformation {

    private final String fileName;

    public CacheTransformation(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        String storagePath = TPprogramsExercisesImagesStorage.getStoragePath(fileName);
        WorkoutPlanCache.saveToCache(source, storagePath);
        return source;
    }

    @Override
    public String key() {
        // The key leaves out fileName, so every instance looks like the same transformation when
        // Picasso builds cache keys.
        return "workoutPlansCachingTransformation";
    }
}
