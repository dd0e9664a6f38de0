/*
 * Static front end over one shared Picasso instance for loading URLs, URIs, files and drawable
 * resources into image views or view backgrounds. init builds that instance once and registers it
 * as Picasso's singleton, so methods that go through getInstance and those that call
 * Picasso.with(context) share the same downloader and listener. Methods calling getInstance need
 * init to have run first. The cancel-then-load variants drop any earlier request for the same view
 * before starting a new one, and background loads keep their targets in a static set until Picasso
 * reports a result.
 */
package com.tellalio.android.argus.utils.picasso;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.core.R;
import com.tellalio.android.argus.view.ImageViewTarget;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

@SuppressWarnings("unused")
public class PicassoImageLoader {
    /**
     * Null until init runs; getInstance dereferences it without a check.
     */
    private static PicassoImageLoader instance;

    private Picasso picasso;

    private static final String LOG_TAG = PicassoImageLoader.class.getName();

    /**
     * Default pixel size that loadResized(String) passes to GoogleImageResizer, so an "=s0" URL
     * becomes "=s550".
     */
    private static final int LONGEST_IMAGE_DIMENSION_SMALL = 550;

    // Picasso keeps targets only weakly, so pending background targets are held here until done.
    private static final Set<Target> PENDING_TARGETS = new HashSet<>();

    /**
     * Corner value passed to RoundedCournersAndStrokeTransformation by the loadRoundedImage
     * overloads.
     */
    @SuppressWarnings("SameParameterValue")
    private static final int ROUNDED_IMAGE_CORNERS_RADIUS = 3;

    public static void init(Context context) {
        Log.d(LOG_TAG, "Picasso init");
        // Only the first call creates the loader, and later calls are ignored even with another
        // context. The application context is kept so the singleton holds no activity.
        if (instance == null) {
            instance = new PicassoImageLoader(context.getApplicationContext());
        }
    }

    /**
     * Each view gets its own request; an empty list does nothing.
     */
    public static void loadInto(int drawableResId, List<ImageView> imageViews) {
        for (ImageView imageView : imageViews) {
            loadInto(drawableResId, imageView);
        }
    }

    public static void cancelAndLoadInto(int drawableResId, List<ImageView> imageViews) {
        for (ImageView imageView : imageViews) {
            cancelAndLoadInto(drawableResId, imageView);
        }
    }

    /**
     * Cancelling first stops an older request for this view from finishing later and overwriting
     * the new drawable.
     */
    public static void cancelAndLoadInto(int drawableResId, ImageView view) {
        PicassoImageLoader.cancelCurrent(view);
        loadInto(drawableResId, view);
    }

    @SuppressLint("CheckResult")
    public static void buildAvatarRequest(String imageUrl, ImageView avatarImageView) {
        // fit() defers the request until the view has been laid out and scales the image to its
        // size. centerCrop fills the view, and the default avatar shows while the image loads.
        getInstance()
                .load(imageUrl)
                .priority(Picasso.Priority.HIGH)
                .fit()
                .centerCrop()
                .placeholder(R.drawable.avatar_default_85x98)
                .into(avatarImageView);
    }

    @SuppressLint("CheckResult")
    public static void buildAvatarRequest(Uri imageUri, ImageView avatarImageView) {
        getInstance()
                .load(imageUri)
                .priority(Picasso.Priority.HIGH)
                .fit()
                .centerCrop()
                .placeholder(R.drawable.avatar_default_85x98)
                .into(avatarImageView);
    }

    @SuppressLint("CheckResult")
    public static void buildAvatarRequest(Uri imageUri, ImageView avatarImageView, int default_avatar) {
        // Same as the other avatar requests, but with the caller's placeholder resource.
        getInstance()
                .load(imageUri)
                .priority(Picasso.Priority.HIGH)
                .fit()
                .centerCrop()
                .placeholder(default_avatar)
                .into(avatarImageView);
    }

    @kotlin.Deprecated(message = "Use one of methods that do not expose the Picasso library. This will get deleted/reworked in future.")
    public static RequestCreator loadResized(String url, int numberOfPixelsOnAxisOfResizedImage, boolean crop) {
        // The URL is rewritten before loading, so "=s0" becomes "=s300-c" for size 300 with crop.
        // The caller must finish the returned request, for example with into().
        url = GoogleImageResizer.resizeImage(url, numberOfPixelsOnAxisOfResizedImage, crop);
        PicassoUrlDebugger.logUrl(url, "PicassoImageLoader.loadResized");
        return getInstance().load(url);
    }

    @kotlin.Deprecated(message = "Use one of methods that do not expose the Picasso library. This will get deleted/reworked in future.")
    public static RequestCreator loadResized(String url) {
        return loadResized(url, LONGEST_IMAGE_DIMENSION_SMALL, false);
    }

    /**
     * @param url same as {@link PicassoImageLoader#loadResized(String)}
     * @return same as {@link PicassoImageLoader#loadResized(String)}
     */
    public static RequestCreator loadResized(Uri url) {
        // A null Uri is passed on as a null string, which GoogleImageResizer returns unchanged.
        return loadResized(url != null ? url.toString() : null);
    }


    public static Uri createUriForResourceId(@DrawableRes int resId) {
        // Builds an android.resource URI from a fixed package name and the numeric resource id,
        // not the resource name.
        return Uri.parse("android.resource://com.cyvoria.glucosebuddyfree/" + resId);
    }

    public static void loadBlogImage(String url, ImageView destination, Context context) {
        // Picasso crops and resizes to 200 by 150 before running the custom transformations. These
        // then run in list order: first the gradient overlay, then the rounded corners and stroke.
        getInstance()
                .load(url)
                .transform(
                        Arrays.<Transformation>asList(
                                new TextSaverTransformation(),
                                new RoundedCournersAndStrokeTransformation(2.0F, context)
                        ))
                .centerCrop()
                .resize(200, 150)
                .into(destination);
    }

    @SuppressLint("CheckResult")
    public static void loadRoundedImage(@Nullable String imageUrl,
                                        @NonNull ImageView imageView,
                                        @DrawableRes int placeholderResId) {

        getInstance()
                .load(imageUrl)
                .transform(new RoundedCournersAndStrokeTransformation(ROUNDED_IMAGE_CORNERS_RADIUS, imageView.getContext()))
                .placeholder(placeholderResId)
                .into(imageView);
    }

    @SuppressLint("CheckResult")
    public static void loadRoundedImage(String imageUrl, ImageView imageView) {
        getInstance().
                load(imageUrl)
                .transform(new RoundedCournersAndStrokeTransformation(ROUNDED_IMAGE_CORNERS_RADIUS, imageView.getContext()))
                .into(imageView);
    }

    public static void loadRoundedImage(int imageResourceId, ImageView imageView) {
        // The same resource serves as the placeholder, so it shows unrounded until the transformed
        // version is ready.
        getInstance().
                load(imageResourceId)
                .transform(new RoundedCournersAndStrokeTransformation(ROUNDED_IMAGE_CORNERS_RADIUS, imageView.getContext()))
                .placeholder(imageResourceId)
                .into(imageView);
    }

    /**
     * Cancels current picasso request (if already exists) for passed view and
     * loads the image into it with rounded corners.
     */
    @SuppressLint("CheckResult")
    public static void cancelCurrentLoadNewImage(String url, ImageView imageView, int cornerRadius) {
        PicassoImageLoader.cancelCurrent(imageView);
        // fit() waits for layout and sizes the request to the view before the corner
        // transformation runs.
        getPicasso(imageView).load(url).transform(new RoundedCournersAndStrokeTransformation(cornerRadius, imageView.getContext())).fit().into(imageView);
    }

    public static void cancelCurrent(Context context, Target target){
        // Uses the Picasso.with singleton, the same instance that init registered.
        PicassoImageLoader.getPicasso(context).cancelRequest(target);
    }

    public static void cancelCurrent(ImageView imageView){
        PicassoImageLoader.getPicasso(imageView).cancelRequest(imageView);
    }

    @SuppressLint("CheckResult")
    public static void cancelCurrentLoadNewImage(Uri imageUri, ImageView imageView) {
        PicassoImageLoader.cancelCurrent(imageView);
        getPicasso(imageView).load(imageUri).fit().into(imageView);
    }

    public static void cancelCurrentLoadInto(String imageUrl, ImageView imageView) {
        PicassoImageLoader.cancelCurrent(imageView);
        getPicasso(imageView).load(imageUrl).into(imageView);
    }

    public static void cancelCurrentLoadInto(String imageUrl, ImageView imageView, int placeholder) {
        PicassoImageLoader.cancelCurrent(imageView);
        getPicasso(imageView)
                .load(imageUrl)
                .placeholder(placeholder)
                .into(imageView);
    }

    public static void cancelCurrentLoadInto(Uri imageUri, ImageView imageView) {
        PicassoImageLoader.cancelCurrent(imageView);
        getPicasso(imageView).load(imageUri).into(imageView);
    }

    /**
     * Cancels current picasso request (if already exists) for passed view and
     * loads the image into it, fitted to the view.
     */
    @SuppressLint("CheckResult")
    public static void cancelCurrentLoadNewImage(String url, ImageView imageView) {
        PicassoImageLoader.cancelCurrent(imageView);
        getPicasso(imageView).load(url).fit().into(imageView);
    }

    /**
     * Cancels current picasso request (if already exists) for passed view and
     * loads the image into it without fitting it to the view.
     */
    public static void cancelCurrentLoadNewImageWithoutFit(String url, ImageView imageView) {
        PicassoImageLoader.cancelCurrent(imageView);
        // Without fit() the image is decoded at its full size and left to the ImageView to scale.
        getPicasso(imageView).load(url).into(imageView);
    }

    private PicassoImageLoader(Context context) {
        Picasso.Builder builder = new Picasso.Builder(context);
        // Image downloads go through TellalioDownloader, built on the API's client.
        builder.downloader(new TellalioDownloader(
                API.getInstance().getClient()));
        // Failed loads are logged as warnings with the URI and the exception.
        builder.listener((picasso1, uri, exception) -> {
            Log.w(LOG_TAG, "Could not load image URL \"" + uri + "\"", exception);
        });
        picasso = builder.build();
        // Registering as Picasso's singleton makes Picasso.with(context) return this instance.
        // Picasso rejects the call if a singleton already exists, for example if Picasso.with ran
        // before init.
        Picasso.setSingletonInstance(picasso);
    }

    /**
     * Loads image into called when view which
     * is passed as param is measured, it means that we know
     * its exact bounds which enables us to load exact image size
     *
     * @param url url of image to load
     * @param into view to load image into
     */
    public static void loadMeassuredImage(String url, ImageView into) {
        // A null callback selects the plain into(view) branch.
        PicassoImageLoader.loadMeassuredImage(url, into, null);
    }

    /**
     * Loads image into called when view which
     * is passed as param is measured, it means that we know
     * its exact bounds which enables us to load exact image size
     *
     * @param url url of image to load
     * @param into view to load image into
     * @param callback callback to notify about load
     */
    public static void loadMeassuredImage(String url, ImageView into, Callback callback) {

        // A null view returns quietly without loading.
        if (into == null) {
            return;
        }

        // post() runs the block after pending layout, so the measured width and height are
        // normally set.
        into.post(() -> {
            // The size is 70 percent of the shorter side: a 400 by 300 view gives 300 * 0.7 = 210,
            // so the URL asks for "=s210-c".
            int minDimenDividedBy2 = (int) (float) ((float) Math.min(into.getMeasuredWidth(), into.getMeasuredHeight()) * 0.7);
            // centerCrop().fit() then scales that download exactly to the view's bounds.
            RequestCreator request = loadResized(url, minDimenDividedBy2, true).centerCrop().fit();
            if (callback == null) {
                request.into(into);
            } else {
                request.into(into, callback);
            }
        });
    }

    /**
     * Loads image URI into given image view using Picasso, fitted and center-cropped.
     * It should be only used for food background images
     *
     * @param imageUri         imageUri to load image from
     * @param destinationImage imageview in which image will be displayed
     */
    public static void loadFoodBackground(Uri imageUri, ImageView destinationImage) {
        // Load only when image url is not null
        if (imageUri != null && destinationImage != null) {
            // Goes through loadResized(String), so the URL gets the default 550 pixel size before
            // fit and crop.
            PicassoImageLoader.loadResized(imageUri.toString())
                    .fit()
                    .centerCrop()
                    .into(destinationImage);
        }
    }

    public static void loadFoodBackground(File file, ImageView destinationImage) {
        // Converts the file to a file URI and reuses the Uri overload.
        PicassoImageLoader.loadFoodBackground(Uri.fromFile(file), destinationImage);
    }

    @SuppressLint("CheckResult")
    public static void loadInto(int drawableResId, ImageView view) {
        load(drawableResId, view.getContext()).into(view);
    }

    @SuppressLint("CheckResult")
    public static void loadInto(int drawableResId, View view) {
        // The target sets the bitmap as the view's background, not its image content, and removes
        // itself from PENDING_TARGETS once the load succeeds or fails.
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                PENDING_TARGETS.remove(this);
                view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                PENDING_TARGETS.remove(this);
                view.setBackground(errorDrawable);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                // With no placeholder set, Picasso passes null here, which clears the background
                // while loading.
                view.setBackground(placeHolderDrawable);
            }
        };
        // The target is added before into() so it stays strongly reachable during the load.
        PENDING_TARGETS.add(target);
        load(drawableResId, view.getContext()).into(target);
    }

    @SuppressLint("CheckResult")
    public static void loadInto(Uri imageUri, ImageView imageView) {
        load(imageUri, imageView.getContext()).into(imageView);
    }

    @SuppressLint("CheckResult")
    public static void loadInto(String imageUrl, ImageView imageView) {
        load(imageUrl, imageView.getContext()).into(imageView);
    }

    @SuppressLint("CheckResult")
    public static void loadInto(String imageUrl, int placeholder, ImageView imageView) {
        load(imageUrl, imageView.getContext()).placeholder(placeholder).into(imageView);
    }

    @SuppressLint("CheckResult")
    public static void loadInto(String imageUrl, ImageView imageView, Function0<Unit> loadedCallback) {
        load(imageUrl, imageView.getContext()).into(new ImageViewTarget(imageView) {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // The callback runs before super.onBitmapLoaded hands the bitmap to the view.
                loadedCallback.invoke();
                super.onBitmapLoaded(bitmap, from);
            }
        });
    }

    /**
     * All three private load helpers go through Picasso.with, the singleton registered by init.
     */
    private static RequestCreator load(int drawableResId, Context context) {
        return getPicasso(context).load(drawableResId);
    }

    private static RequestCreator load(Uri imageUri, Context context) {
        return getPicasso(context).load(imageUri);
    }

    private static RequestCreator load(String imageUrl, Context context) {
        return getPicasso(context).load(imageUrl);
    }

    public static void loadInto(int drawableToDisplay, int fallbackDrawable, ImageView destination) {
        // The fallback drawable replaces the image only if the first resource fails to load.
        load(drawableToDisplay, destination.getContext())
                .error(fallbackDrawable)
                .into(destination);
    }

    public static void loadAsBackgroundBitmapInto(int drawableResId, View view) {
        final Context context = view.getContext();
        // Unlike loadInto(int, View), failure and preparation leave the current background
        // untouched; only a successful load changes it.
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                PENDING_TARGETS.remove(this);
                view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                PENDING_TARGETS.remove(this);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        PENDING_TARGETS.add(target);
        // Picasso.with returns the registered singleton, the same instance getPicasso uses.
        Picasso.with(context).load(drawableResId).into(target);
    }

    private static Picasso getPicasso(ImageView imageView) {
        return Picasso.with(imageView.getContext());
    }

    private static Picasso getPicasso(Context context) {
        return Picasso.with(context);
    }

    @kotlin.Deprecated(message = "Use one of methods that do not expose the Picasso instance. This will get deleted in future.")
    public static Picasso getInstance() {
        // Throws NullPointerException if init has not run, since instance is still null.
        return PicassoImageLoader.instance.picasso;
    }
}
