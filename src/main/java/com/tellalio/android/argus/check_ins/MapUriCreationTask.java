/*
 * Builds a map image URI from a check-in's recorded path off the main thread and hands it back on
 * the main thread. The path is looked up in the fragment loader's cache first and loaded only if
 * missing. A produced URI is cached on the timeline object under its width, height and color. The
 * listener always receives the result, null when no URI could be built, together with the caller's
 * userInfo unchanged.
 */
package com.tellalio.android.argus.check_ins;

import android.os.AsyncTask;

import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.check_ins.fragmented_properties.CheckInFragmentedPropertiesService;
import com.tellalio.android.argus.check_ins.fragmented_properties.CheckInsFragmentsLoader;
import com.tellalio.android.argus.check_ins.timeline.objects.MapTimelineObject;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.MapUriGenerator;
import com.fasterxml.jackson.databind.node.ArrayNode;

public class MapUriCreationTask extends AsyncTask<Void, Void, String>
{
    private static final String LOG_TAG = "MapUriCreationTask";
    private CheckInsFragmentsLoader mCheckInsFragmentsLoader;
    private MapTimelineObject mMapTimelineObject;
    private int mWidth;
    private int mHeight;
    private int mColor;
    private OnMapUriCreatedListener mMapUriCreatedListener;
    private Object mUserInfo;
    private float mDensity;

    public MapUriCreationTask(CheckInsFragmentsLoader checkInsFragmentsLoader, MapTimelineObject mapTimelineObject, int color, int width, int height, OnMapUriCreatedListener mapUriCreatedListener, Object userInfo)
    {
        mUserInfo = userInfo;
        mMapTimelineObject = mapTimelineObject;
        mCheckInsFragmentsLoader = checkInsFragmentsLoader;
        mMapUriCreatedListener = mapUriCreatedListener;
        mWidth = width;
        mHeight = height;
        mColor = color;
        // Screen density is read once, on the thread that builds the task, and passed to the URI
        // generator.
        mDensity = AppContextProvider.getContext().getResources().getDisplayMetrics().density;
    }

    @Override
    protected String doInBackground(Void ... params)
    {
        String mapUri = null;
        try
        {
            ICheckIn checkIn = mMapTimelineObject.getAssociatedCheckIn();
            if (checkIn != null)
            {
                // The path may be stored whole or as a fragmented property; either form makes it
                // worth loading.
                if (checkIn.containsProperty("path") || checkIn.containsProperty(CheckInFragmentedPropertiesService.Companion.createFragmentedProperty("path")))
                {
                    ArrayNode path = mCheckInsFragmentsLoader.loadFragmentPropertyFromCache(checkIn, ArrayNode.class, "path");
                    if (path == null)
                    {
                        // A full load only when the cache misses; this can be slow, which is why
                        // it runs in the background.
                        path = mCheckInsFragmentsLoader.loadFragmentProperty(checkIn, ArrayNode.class, "path");
                    }
                    if (path != null)
                    {
                        mapUri = MapUriGenerator.createMapUriWithPath(mColor, mWidth, mHeight, mDensity, path);
                    }

                    // Only a non-null URI is cached, so a failed attempt is retried next time.
                    if (mapUri != null)
                    {
                        mMapTimelineObject.addToCache(mWidth, mHeight, mColor, mapUri);
                    }
                }
            }
        }
        catch (Throwable e)
        {
            // Any error, including one from loading or caching, is logged and leaves the result
            // null.
            Log.w(LOG_TAG, "Could not create map uri!", e);
        }
        return mapUri;
    }

    @Override
    protected void onPostExecute(String mapUri)
    {
        // With no listener the result is discarded; an exception thrown by the listener is logged
        // rather than propagated.
        if (mMapUriCreatedListener != null)
        {
            try
            {
                mMapUriCreatedListener.onMapUriCreated(mMapTimelineObject, mapUri, mUserInfo);
            }
            catch (Throwable e)
            {
                Log.w(LOG_TAG, "Could not deliver map uri to listener!", e);
            }
        }
    }

    public interface OnMapUriCreatedListener
    {
        void onMapUriCreated(MapTimelineObject mapTimelineObject, String mapUri, Object userInfo);
    }
}
