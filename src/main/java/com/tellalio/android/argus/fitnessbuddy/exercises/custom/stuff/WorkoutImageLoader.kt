package com.tellalio.android.argus.fitnessbuddy.exercises.custom.stuff

import android.content.Context
import android.widget.ImageView

import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.utils.TextUtils
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import com.tellalio.android.argus.utils.picasso.RoundedCournersAndStrokeTransformation

/**
 * The same rounded-corner transformation is applied on both branches, so the default image and
 * downloaded images look alike.
 */
object WorkoutImageLoader {

    /**
     * This method is responsible to show the exercise image that is located at "imgUrl".
     */
    fun loadExerciseImage(imageView: ImageView, imgUrl: String?, context: Context) {

        // If Picasso was loading into that view we have to stop it.
        PicassoImageLoader.getInstance().cancelRequest(imageView)

        // We load the image from imgUrl if it has a value, if it is not, we load the default exercise image
        if (TextUtils.isEmpty(imgUrl)) {
            // A null or empty URL loads the bundled default directly, so no placeholder or error
            // image is needed.
            PicassoImageLoader.getInstance().load(R.drawable.img_exercise)
                    .transform(RoundedCournersAndStrokeTransformation(UiUtils.px(2.5f), context))
                    .centerCrop()
                    .fit()
                    .into(imageView)
        } else {
            // The default image is shown while loading and stays if the download fails.
            PicassoImageLoader.getInstance().load(imgUrl)
                    .placeholder(R.drawable.img_exercise)
                    .error(R.drawable.img_exercise)
                    .transform(RoundedCournersAndStrokeTransformation(UiUtils.px(2.5f), context))
                    .centerCrop()
                    .fit()
                    .into(imageView)
        }
    }
}
