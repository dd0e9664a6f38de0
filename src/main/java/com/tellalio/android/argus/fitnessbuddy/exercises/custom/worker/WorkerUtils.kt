/*
 * Holds photo helpers for the custom exercise workers. One is a blocking upload that returns the
 * uploaded image's href, two are async variants that pass the response to a callback, and one
 * checks whether an image string points to a local file.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.custom.worker

import android.net.Uri

import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.model.PhotoUploadResponse
import com.tellalio.android.argus.api.request.PhotoUploadRequest
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.utils.Log

import java.io.IOException

/**
 * Utils for workers, to simplify its logic.
 */
object WorkerUtils {

    /**
     * Returns null when the response or its href is missing, or when an IOException is thrown.
     * Other exceptions reach the caller.
     */
    fun uploadExercisePhoto(image: String): String? {
        return try {
            (API.getInstance().callRequest(
                    PhotoUploadRequest(SessionController.getDefaultSession(), Uri.parse(image))
            ) as PhotoUploadResponse?)?.href.apply {
                if (this == null) {
                    Log.d("UploadCustomExerciseTask", "Update failed href is missing")
                }
            }
        } catch (e: IOException) {
            null
        }
    }


    /**
     * Parses the string into a Uri and hands it to the Uri overload.
     */
    fun uploadPhotoAsync(image: String, callback: API.OnAPIAsyncResponse<PhotoUploadResponse>) {
        uploadPhotoAsync(Uri.parse(image), callback)
    }

    fun uploadPhotoAsync(image: Uri, callback: API.OnAPIAsyncResponse<PhotoUploadResponse>) {
        API.getInstance()
                .asyncCallRequest(
                        PhotoUploadRequest(SessionController.getDefaultSession(), image), callback)
    }

    fun hasLocalPhoto(image: String?) = image?.startsWith("file") == true

}
