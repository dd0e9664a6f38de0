/*
 * Turns a food check-in into exactly one timeline entry: a photo entry when the shared photo
 * creator can build one, otherwise a title/subtitle entry built from the check-in's type and
 * subtype in upper case. The units type is only stored and returned.
 */
package com.tellalio.android.argus.check_ins.timeline.transformers;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.TimelineObject;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.check_ins.timeline.PhotoTimelineObjectCreator;
import com.tellalio.android.argus.check_ins.timeline.TimelineObjectsFactory;
import com.tellalio.android.argus.check_ins.timeline.decorators.UpperCaseDecorator;
import com.tellalio.android.argus.check_ins.timeline.objects.PhotoTimelineObject;
import com.tellalio.android.argus.check_ins.timeline.objects.TitleSubtitleTimelineObject;

import java.util.List;

public class FoodTransformer implements TimelineObjectsFactory.TransformingFactory {

    private UnitsType mUnitsType;

    /**
     * The creator is given an explicit factory so that photo entries built here are plain
     * PhotoTimelineObjects with empty id arguments, rather than whatever the creator's default
     * would build.
     */
    private final PhotoTimelineObjectCreator mPhotoTimelineObjectCreator = new PhotoTimelineObjectCreator(
            new PhotoTimelineObjectCreator.PhotoTimelineObjectFactory() {
                @Override
                public PhotoTimelineObject newPhotoTimelineObject(ICheckIn checkIn, String photoPath) {
                    return new PhotoTimelineObject("", "", checkIn, photoPath);
                }
            }
    );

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

        // The two branches exclude each other: a check-in with a usable photo shows only the
        // photo, and its type and subtype text is dropped.
        if (photoTimeLineObject != null)
            timelineObjects.add(photoTimeLineObject);
        else
            timelineObjects.add(new TitleSubtitleTimelineObject("", "", checkIn,
                    UpperCaseDecorator.INSTANCE.decorate(checkIn.getType()), 
                    UpperCaseDecorator.INSTANCE.decorate(checkIn.getSubtype())
            ));
    }

    /**
     * Returns the same status drawable whatever the check-in; it is protected, so a subclass may
     * override it.
     */
    protected int getBackgroundIconId(ICheckIn checkIn) {
        return R.drawable.status;
    }
}
