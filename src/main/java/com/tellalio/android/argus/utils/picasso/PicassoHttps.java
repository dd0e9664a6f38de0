/*
 * Holds one shared Picasso loader and offers helpers that build common image requests with it.
 * init must run before any other method: it builds the loader once with a downloader over the API
 * client and a listener that logs failed URLs, and it installs the loader as Picasso's global
 * singleton. getInstance returns that loader. The loadResized variants rewrite a URL through
 * GoogleImageResizer to a size bound before loading, and the avatar, blog, measured and food
 * helpers add fit, crop and placeholder options before putting the image into an ImageView.
 */
package com.tellalio.android.argus.utils.picasso;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.util.Arrays;

public class PicassoHttps {
    private static final String LOG_TAG = "PicassoHttps";


    public static void init(Context context)
    {
        // Only the first call builds the loader; later calls keep the existing one even when given
        // another context.
        if (instance == null)
        {
            // Taking the application context keeps the static loader from holding on to an
            // activity.
            instance = new PicassoHttps(context.getApplicationContext());
        }
    }

    public static Picasso getInstance()
    {
      // instance stays null until init runs, so calling this earlier throws a
      // NullPointerException.
      return instance.picasso;
    }

    private Picasso picasso;
    private static PicassoHttps instance;

    public static void buildAvatarRequest(String url, ImageView imageView) {
        com.tellalio.android.argus.utils.picasso.PicassoHttps.getInstance().load(url)
            .priority(Picasso.Priority.HIGH).
                fit().
                centerCrop().
                placeholder(R.drawable.avatar_default_85x98).
                into(imageView);
    }

    public static void buildAvatarRequest(Uri url, ImageView imageView) {
        com.tellalio.android.argus.utils.picasso.PicassoHttps.getInstance().load(url)
            .priority(Picasso.Priority.HIGH).
                fit().
                centerCrop().
                placeholder(R.drawable.avatar_default_85x98).
                into(imageView);
    }

    private static final int LONGEST_IMAGE_DIMENSION_SMALL = 550;
    /**
     * The URL is rewritten to carry the size bound and crop flag before loading, and the rewritten
     * form is logged for debugging.
     */
    public static RequestCreator loadResized(String url, int longestImageDimension, boolean crop)
    {
        String smallerImageUrl = GoogleImageResizer.resizeImage(url, longestImageDimension, crop);
        PicassoUrlDebugger.logUrl(smallerImageUrl, "PicassoHttps.loadResized");
        return com.tellalio.android.argus.utils.picasso.PicassoHttps.getInstance().load(smallerImageUrl);
    }

    public static RequestCreator loadResized(String url)
    {
        return loadResized(url, LONGEST_IMAGE_DIMENSION_SMALL, false);
    }

    public static RequestCreator loadResized(Uri uri)
    {
        // A null Uri is passed on as a null string rather than calling toString on it.
        return loadResized(uri != null ? uri.toString() : null);
    }

    public static Uri createUriForResourceId(int resourceId)
    {
        // The URI uses the fixed package name in the string, not the package of any context.
        return Uri.parse("android.resource://com.cyvoria.glucosebuddyfree/" + resourceId);
    }

    public static void loadBlogImage(String url, ImageView imageView, Context context) {
        com.tellalio.android.argus.utils.picasso.PicassoHttps.getInstance().load(url)
                .transform(Arrays.asList(new Transformation[]{new TextSaverTransformation(), new RoundedCournersAndStrokeTransformation(2.0f, context)})).
                centerCrop().
                resize(200, 150).
                into(imageView);
    }

    private PicassoHttps(Context context)
    {
        Picasso.Builder builder = new Picasso.Builder( context);
        builder.downloader(new TellalioDownloader(API.getInstance().getClient()));
        builder.listener((picasso, uri, exception) -> Log.w(LOG_TAG, "Could not load image URL \"" + uri + "\"", exception));
        this.picasso = builder.build();

        // Code that uses Picasso's own singleton accessor gets this configured loader. Picasso
        // rejects this call once its singleton already exists, so init has to run before anything
        // else touches Picasso.
        Picasso.setSingletonInstance(picasso);
    }

    public static void loadMeassuredImage(final String checkInPhoto, final ImageView imageView)
    {
        loadMeassuredImage(checkInPhoto, imageView, null);
    }

    public static void loadMeassuredImage(final String checkInPhoto, final ImageView imageView, final Callback callback) {
        if (imageView != null) {
            // Posting waits until the view has been laid out; run at once, the measured width and
            // height could still be 0.
            imageView.post(() -> {
                float minDimensionSize = Math
                        .min(imageView.getMeasuredWidth(), imageView.getMeasuredHeight());

                // use only 70 % of the smaller view dimension
                float imageDimensionSize = (float) (minDimensionSize * 0.7);

                // For example, a 400 by 300 view gives min 300, then 210, so a cropped image with
                // longest side 210 is requested.
                final RequestCreator request = PicassoHttps
                        .loadResized(checkInPhoto, (int) imageDimensionSize, true)
                        .centerCrop()
                        .fit();
                // With no callback, the overload without a callback is used.
                if (callback == null) {
                    request.into(imageView);
                } else {
                    request.into(imageView, callback);
                }
            });
        }
    }

    public static void loadFoodBackground(Uri recentlyTakenBackground, ImageView circleImageview) {
        // If either argument is null, nothing is loaded and no error is raised.
        if ((recentlyTakenBackground != null) && (circleImageview != null))
        {
            PicassoHttps.loadResized(recentlyTakenBackground.toString())
                    .fit()
                    .centerCrop()
                    .into(circleImageview);
        }
    }

    public static void loadFoodBackground(File recentlyTakenBackground, ImageView circleImageview) {
        // The file becomes a file URI, so the resizer receives its string form.
        PicassoHttps.loadFoodBackground(Uri.fromFile(recentlyTakenBackground), circleImageview);
    }
}
