/*
 * Turns a weight check-in into timeline rows. If a photo row can be built, it is added first. Then
 * comes a title/subtitle row: the title is the formatted weight, and the subtitle is the
 * activity's short title or the upper-cased check-in type. Units passed to setUnitsType are
 * forwarded to the formatter. Until that is called, formatting uses UnitsType.DEFAULT while
 * getUnitsType returns null.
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
import com.tellalio.android.argus.check_ins.timeline.formatters.WeightFormatter;
import com.tellalio.android.argus.check_ins.timeline.objects.PhotoTimelineObject;
import com.tellalio.android.argus.check_ins.timeline.objects.TitleSubtitleTimelineObject;

import java.util.List;

public class WeightTransformer implements TimelineObjectsFactory.TransformingFactory {
    private UnitsType mUnitsType;

    private PhotoTimelineObjectCreator mPhotoTimelineObjectCreator = new PhotoTimelineObjectCreator();

    private WeightFormatter mWeightFormatter = new WeightFormatter(UnitsType.DEFAULT);

    public WeightTransformer() {
        // Precise formatting is switched on once here and applies to every later format call.
        mWeightFormatter.setPreciseFormat(true);
    }

    @Override
    public void setUnitsType(UnitsType unitsType) {
        mUnitsType = unitsType;
        // Keeps the formatter in step with the stored units, so titles follow the most recently
        // set units.
        mWeightFormatter.setUnitsType(mUnitsType);
    }

    @Override
    public UnitsType getUnitsType() {
        return mUnitsType;
    }

    @Override
    public void createTimelineObjects(ICheckIn checkIn, List<TimelineObject> output) {
        // The photo row goes into the output before the weight row, so it appears above it.
        PhotoTimelineObject photoTimelineObject = mPhotoTimelineObjectCreator.createPhotoTimelineObjectIfPossible(checkIn);
        if (photoTimelineObject != null) {
            output.add(photoTimelineObject);
        }


        double weight;
        // An explicit weight wins; when getWeight is null, the check-in's generic value is used
        // instead.
        if (checkIn.getWeight() != null) {
            weight = checkIn.getWeight();
        } else {
            weight = checkIn.getValue();
        }
        CharSequence title = mWeightFormatter.format(weight, null);

        ActivityDefinition activityDefinition = ActivityDefinitionsProvider.getInstance().getActivityForType(checkIn.getType(), checkIn.getSubtype());
        // When no definition exists for the type and subtype pair, the raw type string is
        // upper-cased as a fallback subtitle.
        CharSequence subTitle = activityDefinition != null ? activityDefinition.getShortTitle() :
                UpperCaseDecorator.INSTANCE.decorate(checkIn.getType());
        TitleSubtitleTimelineObject timelineObject = new TitleSubtitleTimelineObject("", "", checkIn, title, subTitle);
        output.add(timelineObject);
    }
}
