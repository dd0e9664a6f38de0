/*
 * Turns a status check-in into timeline entries: a photo entry when one can be built, and a text
 * entry with the status background icon that carries the check-in's note. The text entry is
 * skipped only when a photo exists and the note is null.
 */
package com.tellalio.android.argus.check_ins.timeline.transformers;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.TimelineObject;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.check_ins.timeline.PhotoTimelineObjectCreator;
import com.tellalio.android.argus.check_ins.timeline.TimelineObjectsFactory;
import com.tellalio.android.argus.check_ins.timeline.objects.PhotoTimelineObject;
import com.tellalio.android.argus.check_ins.timeline.objects.TextWithBackgroundIconTimelineObject;

import java.util.List;

/**
 * Composes status timeline objects.
 */
public class StatusTransformer implements TimelineObjectsFactory.TransformingFactory {

    private UnitsType mUnitsType;

    private PhotoTimelineObjectCreator mPhotoTimelineObjectCreator = new PhotoTimelineObjectCreator();

    @Override
    public void setUnitsType(UnitsType unitsType) {
        mUnitsType = unitsType;
    }

    @Override
    public UnitsType getUnitsType() {
        return mUnitsType;
    }

    @Override
    public void createTimelineObjects(ICheckIn checkIn, List<TimelineObject> timelineObjects) {
        final PhotoTimelineObject photoTimeLineObject = mPhotoTimelineObjectCreator.createPhotoTimelineObjectIfPossible(checkIn);

        if (photoTimeLineObject != null)
            timelineObjects.add(photoTimeLineObject);
        
        // Case by case: no photo gives a text entry even if the note is null; photo with a note
        // gives both entries; photo without a note gives the photo alone.
        if (photoTimeLineObject == null || checkIn.getNote() != null)
            timelineObjects.add(new TextWithBackgroundIconTimelineObject("", "", checkIn, checkIn.getNote(), 
                    getBackgroundIconId(checkIn)));
    }

    protected int getBackgroundIconId(ICheckIn checkIn) {
        return R.drawable.status;
    }
}
