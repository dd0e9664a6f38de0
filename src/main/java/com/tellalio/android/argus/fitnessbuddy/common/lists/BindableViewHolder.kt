/*
 * Base row holder for RecyclerView lists that also implements Bindable for its model type and
 * exposes its root view. Subclasses call the two image helpers below, which pass their arguments
 * straight to PicassoImageLoader.
 */
package com.tellalio.android.argus.fitnessbuddy.common.lists

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.tellalio.android.argus.fitnessbuddy.common.Bindable
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader

abstract class BindableViewHolder<TModel>(val view: View) : RecyclerView.ViewHolder(view),
    Bindable<TModel> {

    fun cancelCurrentLoadNewImage(image: String, imageView: ImageView) {
        PicassoImageLoader.cancelCurrentLoadNewImage(image, imageView)
    }

    /**
     * Same forwarding as above, also passing roundedCorner through unchanged.
     */
    fun cancelCurrentLoadNewImage(image: String, imageView: ImageView, roundedCorner: Int) {
        PicassoImageLoader.cancelCurrentLoadNewImage(image, imageView, roundedCorner)
    }
}
