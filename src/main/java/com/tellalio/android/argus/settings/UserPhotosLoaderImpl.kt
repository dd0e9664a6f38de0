/*
 * Loads a user's avatar and background images into views through the shared Picasso loader, and
 * falls back to bundled default drawables when the user model gives no URI. Each public entry
 * point first works out a pixel size for the target view, asks the user model for a URI at a width
 * based on that size, and then builds a Picasso request. Remote images are resized and
 * center-cropped to the view, while `file` URIs are loaded at their own size. A missing background
 * is replaced by the profile picture, blurred. The `User` and `UserProfile` overloads repeat the
 * same steps for each model type.
 */
package com.tellalio.android.argus.settings

import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.User
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.utils.picasso.BlurTransformation
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import com.tellalio.android.argus.view.ImageViewTarget
import com.squareup.picasso.Picasso
import hell.views.Size

class UserPhotosLoaderImpl : UserPhotosLoader {
    val TAG = "UserPhotosLoader"

    override fun loadProfilePicture(profile: User, source: ImageViewTarget) {
        val context = source.imageView.context
        val targetViewSize = extractViewSize(source.imageView)
        // The view's pixel width is passed as the requested picture width, so the model can pick a
        // URI for an image about as wide as the avatar view.
        val pictureUri = profile.getPictureUri(targetViewSize.width)

        // `into` returns Unit, so this value is null only when there was no URI. A Picasso load
        // that fails later does not trigger the default drawable below.
        val pictureLoadingSuccess = pictureUri?.let {
            val requestCreator = PicassoImageLoader.getInstance()
                .load(pictureUri)
                .priority(Picasso.Priority.HIGH)
            // Only non-`file` schemes are resized and cropped. Local files go in unscaled, and the
            // scheme check ignores case.
            if (!"file".equals(pictureUri.scheme, ignoreCase = true)) {
                requestCreator.resize(targetViewSize.width, targetViewSize.height).centerCrop()
            }
            requestCreator.into(source)
        }

        if (pictureLoadingSuccess == null) {
            source.imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.avatar_default_85x98))
        }
    }

    override fun loadBackgroundPicture(profile: User, source: ImageView) {
        val context = source.context
        val backgroundViewSize = extractViewSize(source)
        // The background is requested at half the view width, rounded. For example, a 1080 px wide
        // view asks for a 540 px image.
        val backgroundUri = profile.getBackgroundUri(Math.round(backgroundViewSize.width.toFloat() / 2))

        loadBackgroundPicture(backgroundUri, profile, backgroundViewSize, source, context)
    }

    private fun loadBackgroundPicture(uri: Uri?, userProfile: User, backgroundViewSize: Size, source: ImageView, context: Context) {

        var finalUri = uri
        // The flag is taken before `finalUri` is reassigned, so later it still shows whether the
        // profile-picture fallback was used.
        val isBackgroundPictureAbsent = finalUri == null
        if (isBackgroundPictureAbsent) {
            // The fallback profile picture uses the same half-width request as the background.
            finalUri = userProfile.getPictureUri(Math.round(backgroundViewSize.width.toFloat() / 2))
        }
        if (finalUri == null) {
            // This runs only when both the background URI and the profile picture URI are null.
            source.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.profile_background_default))
        } else {
            val requestCreator = PicassoImageLoader.getInstance()
                .load(finalUri)

            if (isBackgroundPictureAbsent) {
                // Blur is applied only to the profile-picture fallback, never to a real background
                // image.
                requestCreator.transform(BlurTransformation(context))
            }

            if (!"file".equals(finalUri.scheme, ignoreCase = true)) {
                requestCreator.resize(backgroundViewSize.width, backgroundViewSize.height).centerCrop()
            }
            requestCreator.into(source)
        }
    }

    /**
     * Same steps as the `User` overload above, but reads the picture URI from `UserProfile`.
     */
    override fun loadProfilePicture(userProfile: UserProfile, source: ImageViewTarget) {
        val context = source.imageView.context
        val targetViewSize = extractViewSize(source.imageView)
        val pictureUri = userProfile.getPictureUri(targetViewSize.width)

        val pictureLoadingSuccess = pictureUri?.let {
            val requestCreator = PicassoImageLoader.getInstance()
                .load(pictureUri)
                .priority(Picasso.Priority.HIGH)
            if (!"file".equals(pictureUri.scheme, ignoreCase = true)) {
                requestCreator.resize(targetViewSize.width, targetViewSize.height).centerCrop()
            }
            requestCreator.into(source)
        }

        if (pictureLoadingSuccess == null) {
            source.imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.avatar_default_85x98))
        }
    }

    override fun loadBackgroundPicture(userProfile: UserProfile, source: ImageView) {
        val context = source.context
        val backgroundViewSize = extractViewSize(source)
        val backgroundUri = userProfile.getBackgroundUri(java.lang.Math.round(backgroundViewSize.width.toFloat() / 2))

        loadBackgroundPicture(backgroundUri, userProfile, backgroundViewSize, source, context)
    }

    /**
     * Same fallback and blur rules as the `User` variant, applied to `UserProfile`.
     */
    private fun loadBackgroundPicture(uri: Uri?, userProfile: UserProfile, backgroundViewSize: Size, source: ImageView, context: Context) {

        var finalUri = uri
        val isBackgroundPictureAbsent = finalUri == null
        if (isBackgroundPictureAbsent) {
            finalUri = userProfile.getPictureUri(java.lang.Math.round(backgroundViewSize.width.toFloat() / 2))
        }
        if (finalUri == null) {
            source.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.profile_background_default))
        } else {
            val requestCreator = PicassoImageLoader.getInstance()
                .load(finalUri)
            if (isBackgroundPictureAbsent) {
                requestCreator.transform(BlurTransformation(context))
            }

            if (!"file".equals(finalUri.scheme, ignoreCase = true)) {
                requestCreator.resize(backgroundViewSize.width, backgroundViewSize.height).centerCrop()
            }
            requestCreator.into(source)
        }
    }

    /**
     * Prefers the measured size. If either measured dimension is 0, it takes each layout-param
     * dimension that is positive; MATCH_PARENT and WRAP_CONTENT are negative, so they keep the
     * measured value. Only the width gets a further fallback, so the height may stay 0. Example:
     * an unmeasured view with a match_parent width and a 200 px height gives a width from
     * `extractViewWidth` and a height of 200.
     */
    private fun extractViewSize(view: View): Size {
        var viewHeight = view.measuredHeight
        var viewWidth = view.measuredWidth

        if (viewWidth == 0 || viewHeight == 0) {

            val layoutParams = view.layoutParams


            viewWidth = if (layoutParams.width > 0) {
                layoutParams.width
            } else {
                viewWidth
            }
            viewHeight = if (layoutParams.height > 0) {
                layoutParams.height
            } else {
                viewHeight
            }
        }

        if (viewWidth == 0) {
            viewWidth = extractViewWidth(view)
        }

        return Size(viewWidth, viewHeight)
    }

    /**
     * Falls back from the measured width to a positive layout-param width, then to a forced
     * measure bounded by the screen size. If that still yields less than 1, it uses the full
     * screen width.
     */
    private fun extractViewWidth(view: View): Int {

        var viewWidth = view.measuredWidth

        if (viewWidth < 1) {
            val layoutParams = view.layoutParams

            viewWidth = if (layoutParams.width > 0) {
                layoutParams.width
            } else {
                val displayMetrics = view.context.resources.displayMetrics
                val width = displayMetrics.widthPixels
                val height = displayMetrics.heightPixels

                // Calling `measure` here overwrites the view's measured dimensions as a side
                // effect.
                view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST))

                // Example: on a 1080 px wide screen, a view that still measures 0 gets a width of
                // 1080.
                view.measuredWidth.let { if (it >= 1) it else width }
            }
        }
        return viewWidth
    }
}
