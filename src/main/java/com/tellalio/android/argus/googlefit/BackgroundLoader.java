/*
 * Loads a drawable resource into an ImageView through the shared Picasso loader, with fit()
 * scaling it to the view's bounds.
 */
package com.tellalio.android.argus.googlefit;

import android.widget.ImageView;

import com.tellalio.android.argus.utils.picasso.PicassoImageLoader;

/**
 * Background loader
 *
 */
public class BackgroundLoader {

    public static void loadOnboardingBackground(ImageView imageView, int backgroundId) {
        PicassoImageLoader.getInstance().load(backgroundId).fit().into(imageView);
    }
}
