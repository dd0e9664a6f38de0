package com.tellalio.android.argus.check_ins.timeline.objects;

import com.tellalio.android.argus.api.model.TimelineObject;

/**
 * Interface for {@link com.tellalio.android.argus.api.model.TimelineObject} that provides information about
 * background icon resource id.
 *
 */
public interface BackgroundIconTimelineObject extends TimelineObject{
    /**
     *
     * @return Background icon resource id.
     */
    int getBackgroundIconResourceId();
}
