/*
 * Turns a check-in that has a "photos" property into a PhotoTimelineObject through a replaceable
 * factory. For a null check-in, or one without photos, it returns null.
 */
package com.tellalio.android.argus.check_ins.timeline;

import com.tellalio.android.argus.api.model.APIObjectUtils;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.check_ins.timeline.objects.PhotoTimelineObject;

public class PhotoTimelineObjectCreator {

    private static final String LOG_TAG = "PhotoTimelineObjectCreator";

    public static final PhotoTimelineObjectFactory DEFAULT_FACTORY =
        new PhotoTimelineObjectFactory() {
            @Override
            public PhotoTimelineObject newPhotoTimelineObject(ICheckIn checkIn, String uriString) {
                // Passes fixed "photo:" and empty-string arguments, together with the check-in and
                // its photo URI.
                return new PhotoTimelineObject("photo:", "", checkIn, uriString);
            }
        };

    private PhotoTimelineObjectFactory mPhotoTimelineObjectFactory = DEFAULT_FACTORY;

    public PhotoTimelineObjectCreator() {
    }

    public PhotoTimelineObjectCreator(PhotoTimelineObjectFactory factory) {
        // A null factory falls back to DEFAULT_FACTORY, so mPhotoTimelineObjectFactory is never
        // null.
        mPhotoTimelineObjectFactory = factory == null ? DEFAULT_FACTORY : factory;
    }

    public PhotoTimelineObject createPhotoTimelineObjectIfPossible(final ICheckIn checkIn) {
        // The null check comes first, so containsProperty is never called on a null check-in.
        return (checkIn != null) && checkIn.containsProperty("photos") ?
            mPhotoTimelineObjectFactory.newPhotoTimelineObject(
                checkIn, APIObjectUtils.getPhotoUri(checkIn)) : null;
    }

    public interface PhotoTimelineObjectFactory {
        PhotoTimelineObject newPhotoTimelineObject(ICheckIn checkIn, String uri);
    }
}
