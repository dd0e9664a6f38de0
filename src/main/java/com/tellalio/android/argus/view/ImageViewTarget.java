package com.tellalio.android.argus.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

import com.tellalio.android.argus.utils.Log;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Wrapper for ImageView to load image for imageView
 */
public class ImageViewTarget implements Target {

    /**
     * Picasso keeps only a weak reference to a Target, so the caller must hold this object until
     * the load ends.
     */
    private static final String LOG_TAG = "ImageViewTarget";

    /**
     * Target Image view to be used.
     */
    private ImageView mImageView;
    private boolean mAllowPlaceholderDrawable;
    private boolean mAllowErrorDrawable;
    private Callback mCallback;

    /**
     * Constructor with image view where we put content; placeholder and error
     * drawables are allowed.
     *
     * @param imageView start image view for content
     */
    public ImageViewTarget(ImageView imageView) {
        this(imageView, true, true);
    }

    /**
     * Constructor with image view where we put content and boolean fields
     * for error and placeholder drawables
     *
     * @param imageView                start image view for content
     * @param setPlaceHolderCallerAllowed boolean for allowed to set placeholder drawable
     * @param setErrorCallerAllowed       boolean for allowed to set error drawable
     */
    public ImageViewTarget(ImageView imageView, boolean setPlaceHolderCallerAllowed, boolean setErrorCallerAllowed) {
        mImageView = imageView;
        mAllowPlaceholderDrawable = setPlaceHolderCallerAllowed;
        mAllowErrorDrawable = setErrorCallerAllowed;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        if (mImageView != null) {
            // The view's resources let the bitmap be scaled for the display density.
            BitmapDrawable drawable = new BitmapDrawable(mImageView.getContext().getResources(), bitmap);
            mImageView.setImageDrawable(drawable);
            // The new drawable may have a different intrinsic size, so layout is requested, not
            // just a redraw.
            mImageView.requestLayout();
            ViewCompat.postInvalidateOnAnimation(mImageView);
            if (mCallback != null) {
                mCallback.onSuccess();
            }
        } else {
            // With no view the load counts as failed, so the callback still gets exactly one
            // outcome.
            Log.e(LOG_TAG, "onBitmapLoaded(bitmap, Picasso.LoadedFrom): mImageView is null!");
            if (mCallback != null) {
                mCallback.onError();
            }
        }
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        // When not allowed, the view keeps its current drawable. The callback is told of the error
        // either way.
        if (mAllowErrorDrawable) {
            if (mImageView != null) {
                mImageView.setImageDrawable(errorDrawable);
                mImageView.requestLayout();
                ViewCompat.postInvalidateOnAnimation(mImageView);
            } else {
                Log.e(LOG_TAG, "onBitmapFailed(Drawable) mImageView is null!");
            }
        }
        if (mCallback != null) {
            mCallback.onError();
        }
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        // The placeholder stage never notifies the callback. Only a load result does.
        if (mAllowPlaceholderDrawable) {
            if (mImageView != null) {
                mImageView.setImageDrawable(placeHolderDrawable);
                mImageView.requestLayout();
                ViewCompat.postInvalidateOnAnimation(mImageView);
            } else {
                Log.e(LOG_TAG, "onPrepareLoad(Drawable): mImageView is null!");
            }
        }
    }

    /**
     * Set Callback for be informed about how loading was finished.
     *
     * @param callback Callback for Picasso call back.
     */
    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Get Image view that was put as {@link #ImageViewTarget(android.widget.ImageView)} parameter.
     * @return view - imageView for view content.
     */
    public ImageView getImageView(){
        return mImageView;
    }
}
