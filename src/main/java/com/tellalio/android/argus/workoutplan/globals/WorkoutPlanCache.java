/*
 * Static helpers that resolve cache directories for program files, videos and audio assets,
 * creating each directory when it is missing. They also write bitmaps as PNG files and look up
 * image files in a separate exercise image store.
 */
package com.tellalio.android.argus.workoutplan.globals;

import android.graphics.Bitmap;
import android.util.Log;

import com.tellalio.android.argus.utils.FileUtils;
import com.tellalio.android.argus.workoutplan.TPprogramsExercisesImagesStorage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class WorkoutPlanCache {
    public static final String BASE_DIR = "training_programs";
    private final static String VIDEOS = "videos";
    private final static String AUDIO_ASSETS = "audio_assets";
    private static final String TAG = WorkoutPlanCache.class.getSimpleName();

    /**
     * Writes the bitmap as PNG to the given path; PNG is lossless, so the quality argument has no
     * effect. Errors are only logged, and the stream is closed in finally whether or not the write
     * succeeded.
     */
    public static void saveToCache(Bitmap bitmapImage, String store) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(store);
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "FileNotFoundException while save to internal storage" ,e);
        } catch (IOException e) {
            Log.e(TAG, "IOException while save to internal storage", e);
        } finally {
            FileUtils.quietCloseStream(fos);
        }
    }

    public static String getProgramPath() {
        File path = FileUtils.getCachePath("", BASE_DIR);
        String sdcardPath = path.getPath();

        File file = new File(sdcardPath);
        if (!file.exists()) {
            file.mkdirs();
        }

        return sdcardPath;
    }


    /**
     * Videos and audio assets live in subfolders of BASE_DIR, such as training_programs/videos,
     * under the same cache root that getProgramPath uses.
     */
    public static String getProgramVideoPath() {
        File path = FileUtils.getCachePath("", BASE_DIR + File.separator + VIDEOS);
        String sdcardPath = path.getPath();

        File file = new File(sdcardPath);
        if (!file.exists()) {
            file.mkdirs();
        }

        return sdcardPath;
    }

    public static String getProgramAudioPath() {
        File path = FileUtils.getCachePath("", BASE_DIR + File.separator + AUDIO_ASSETS);
        String sdcardPath = path.getPath();

        File file = new File(sdcardPath);
        if (!file.exists()) {
            file.mkdirs();
        }

        return sdcardPath;
    }

    /**
     * Returns a File handle for name inside the exercise image store, not under BASE_DIR; it makes
     * sure the directory exists but does not check whether the file itself does.
     */
    public static File loadFromCache(String name) {
        String directory = TPprogramsExercisesImagesStorage.getStoragePath();
        File dir = new File(directory);

        if (!dir.exists()) {
            dir.mkdirs();
        }

        return new File(directory + File.separator + name);
    }
}
