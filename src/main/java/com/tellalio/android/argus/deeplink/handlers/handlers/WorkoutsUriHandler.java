/*
 * Handles app-scheme links whose authority is workout, taking the last path segment as the workout
 * id. It asks the application's exercises provider to navigate to that workout. Once both checks
 * pass it returns true, even when no provider is available; only an exception gives false, after
 * logging.
 */
package com.tellalio.android.argus.deeplink.handlers.handlers;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.tellalio.android.BaseApplication;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.handlers.UriHandler;
import com.tellalio.android.argus.multimodule.ExerciseAPIProvider;
import com.tellalio.android.argus.utils.Log;

public class WorkoutsUriHandler extends UriHandler {

    private static final String LOG_TAG = "WorkoutsUriHandler";

    private static final String SCHEME_WORKOUT = "workout";

    @Override
    public boolean handleUri(final Context context, final Uri uri, final Bundle params) {
        super.handleUri(context, uri, params);
        if (!DeepLinkUtils.isAppScheme(uri)) {
            return false;
        }

        if (!SCHEME_WORKOUT.equalsIgnoreCase(uri.getAuthority())) {
            return false;
        }

        try {
            // For a link ending in workout/abc/42 the id is "42"; with no path segments it is null
            // and is passed on as is.
            final String workoutId = uri.getLastPathSegment();
            // The cast expects the application object to be a BaseApplication; a
            // ClassCastException would be caught below and logged.
            final BaseApplication application = (BaseApplication) context.getApplicationContext();

            final ExerciseAPIProvider exercisesProvider = application.getExercisesProvider();
            if (exercisesProvider != null) {
                exercisesProvider.provide(context).navigateToWorkout(workoutId);
            }
            return true;
        } catch (final Throwable e) {
            Log.e(LOG_TAG, "Exception thrown while handling uri \"" + uri + "\"!", e);
        }

        return false;
    }
}
