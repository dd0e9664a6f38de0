/*
 * Turns a blood pressure check-in into an optional photo tile plus one tile that shows systolic
 * over diastolic. The title is the short title of the activity definition for the check-in's type
 * and subtype, or the upper-cased type when no definition matches.
 */
package com.tellalio.android.argus.check_ins.timeline.transformers;

import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.TimelineObject;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.check_ins.timeline.PhotoTimelineObjectCreator;
import com.tellalio.android.argus.check_ins.timeline.TimelineObjectsFactory;
import com.tellalio.android.argus.check_ins.timeline.decorators.UpperCaseDecorator;
import com.tellalio.android.argus.check_ins.timeline.objects.PhotoTimelineObject;
import com.tellalio.android.argus.check_ins.timeline.objects.TitleSubtitleTimelineObject;

import java.util.List;

public class BloodPressureTransformer implements TimelineObjectsFactory.TransformingFactory {
    /**
     * Only stored and returned; nothing in this class depends on the unit system.
     */
    private UnitsType unitsType;
    private final PhotoTimelineObjectCreator photoTimelineObjectCreator;

    @Override
    public void setUnitsType(UnitsType unitsType) {
        this.unitsType = unitsType;
    }

    @Override
    public UnitsType getUnitsType() {
        return unitsType;
    }

    public BloodPressureTransformer() {
        photoTimelineObjectCreator = new PhotoTimelineObjectCreator();
    }

    @Override
    public void createTimelineObjects(ICheckIn checkIn, List<TimelineObject> addHere) {
        PhotoTimelineObject photoTimelineObject = photoTimelineObjectCreator.createPhotoTimelineObjectIfPossible(checkIn);
        if (photoTimelineObject != null) {
            addHere.add(photoTimelineObject);
        }

        // Either property may be missing, and a missing one prints as 0; e.g. systolic 120 with no
        // diastolic gives "120/0", and decimals such as 80.6 are cut to 80.
        Number diastolic = checkIn.getPropertyAsNumber("diastolic");
        Number systolic = checkIn.getPropertyAsNumber("systolic");
        String value = String.format("%d/%d", systolic != null ? systolic.intValue() : 0, diastolic != null ? diastolic.intValue() : 0);
        ActivityDefinition activityDefinition = ActivityDefinitionsProvider.getInstance().getActivityForType(checkIn.getType(), checkIn.getSubtype());
        // Without a matching definition the raw type string is passed through UpperCaseDecorator.
        CharSequence title = activityDefinition != null ? activityDefinition.getShortTitle() : UpperCaseDecorator.INSTANCE.decorate(checkIn.getType());
        addHere.add(new TitleSubtitleTimelineObject("", "", checkIn, value, title));
    }
}
