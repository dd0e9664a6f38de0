/*
 * Holds a file name and a URL together as two public final fields, each set once.
 */
package com.tellalio.android.argus.workoutplan.globals;

class ExercisePackage {
    public final String fileName;
    public final String url;
    public ExercisePackage(String fileName, String url) {
        this.fileName = fileName;
        this.url = url;
    }
}
