package com.tellalio.android.argus.settings

import android.app.Activity
import android.content.Intent

import androidx.appcompat.app.AlertDialog

import com.tellalio.android.argus.R
import com.tellalio.android.argus.utils.Log

import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage

import java.io.File

/**
 * Lets the user take a photo or pick one from the gallery, and hands the image file to the
 * screen's callback once the picker returns to it (its onActivityResult).
 */
class PictureProvider {

    /**
     * Asks where the image should come from, then opens the camera or the gallery. [type] comes
     * back with the picked image; [dismissListener] runs when the user picks nothing.
     */
    @JvmOverloads
    fun showTakePhotoDialog(activity: Activity, title: CharSequence, type: Int, dismissListener: Runnable? = null) {
        var chosen = false
        AlertDialog.Builder(activity)
                .setTitle(title)
                .setItems(arrayOf(activity.getText(R.string.picture_provider_take_photo),
                        activity.getText(R.string.picture_provider_choose_from_gallery))) { _, which ->
                    chosen = true
                    if (which == 0) {
                        try {
                            EasyImage.openCamera(activity, type)
                        } catch (e: Exception) {
                            Log.e(LOG_TAG, "Could not open the camera", e)
                            dismissListener?.run()
                        }
                    } else {
                        EasyImage.openGallery(activity, type)
                    }
                }
                .setOnDismissListener {
                    if (!chosen) {
                        dismissListener?.run()
                    }
                }
                .show()
    }

    fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?, callback: DefaultCallback) {
        if (activity == null) {
            return
        }
        EasyImage.handleActivityResult(requestCode, resultCode, data, activity, object : DefaultCallback() {
            override fun onImagePicked(imageFile: File, source: EasyImage.ImageSource, type: Int) {
                mCurrentPhotoPath = imageFile.absolutePath
                callback.onImagePicked(imageFile, source, type)
            }

            override fun onCanceled(source: EasyImage.ImageSource, type: Int) {
                callback.onCanceled(source, type)
            }

            override fun onImagePickerError(e: Exception, source: EasyImage.ImageSource, type: Int) {
                callback.onImagePickerError(e, source, type)
            }
        })
    }

    companion object {
        private const val LOG_TAG = "PictureProvider"

        /**
         * The path of the image picked last; screens keep it across being recreated.
         */
        @JvmField
        var mCurrentPhotoPath: String? = null
    }
}
