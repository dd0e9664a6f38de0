/*
 * Turns one activity check-in into timeline tiles that are added to the caller's list. It adds an
 * optional photo tile, then up to three metric tiles in a fixed priority order: map path,
 * duration, distance, speed or pace, steps, calories. A shared counter caps the metric tiles at
 * three. When none of them applies, a single fallback tile shows the check-in's raw value.
 * Subtitle strings are read from app resources once at construction, and setUnitsType passes the
 * unit system to the distance, speed and pace formatters so that later formatting uses it.
 */
package com.tellalio.android.argus.check_ins.timeline.transformers;

import android.content.Context;
import android.text.SpannableString;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.TimelineObject;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.check_ins.fragmented_properties.CheckInFragmentedPropertiesService;
import com.tellalio.android.argus.check_ins.timeline.PhotoTimelineObjectCreator;
import com.tellalio.android.argus.check_ins.timeline.TimelineObjectsFactory;
import com.tellalio.android.argus.check_ins.timeline.decorators.UpperCaseDecorator;
import com.tellalio.android.argus.check_ins.timeline.formatters.DistanceFormatter;
import com.tellalio.android.argus.check_ins.timeline.formatters.DurationFormatter;
import com.tellalio.android.argus.check_ins.timeline.formatters.DynamicDistanceFormatter;
import com.tellalio.android.argus.check_ins.timeline.formatters.ShortPaceFormatter;
import com.tellalio.android.argus.check_ins.timeline.formatters.ShortSpeedFormatter;
import com.tellalio.android.argus.check_ins.timeline.formatters.SpeedFormatter;
import com.tellalio.android.argus.check_ins.timeline.objects.MapTimelineObject;
import com.tellalio.android.argus.check_ins.timeline.objects.PhotoTimelineObject;
import com.tellalio.android.argus.check_ins.timeline.objects.TitleSubtitleTimelineObject;
import com.tellalio.android.argus.utils.AppContextProvider;

import java.util.List;

public class ActivityTransformer implements TimelineObjectsFactory.TransformingFactory {
    private final CharSequence distanceSubtitle;
    private final CharSequence paceSubtitle;
    private final CharSequence speedSubtitle;
    private final CharSequence stepsSubtitle;
    private final CharSequence caloriesSubtitle;
    /**
     * Last unit system set; the duration formatter never receives it.
     */
    private UnitsType unitsType;
    private final DurationFormatter durationFormatter;
    private final DistanceFormatter distanceFormatter;
    private final SpeedFormatter speedFormatter;
    private final SpeedFormatter paceFormatter;
    private final PhotoTimelineObjectCreator photoTimelineObjectCreator;

    /**
     * Forwards the units to the three formatters that take them, so the new units reach formatting
     * only through this setter.
     */
    @Override
    public void setUnitsType(UnitsType unitsType) {
        this.unitsType = unitsType;
        distanceFormatter.setUnitsType(unitsType);
        speedFormatter.setUnitsType(this.unitsType);
        paceFormatter.setUnitsType(this.unitsType);
    }

    @Override
    public UnitsType getUnitsType() {
        return unitsType;
    }

    /**
     * Reads every subtitle through AppContextProvider, so a context must already be available when
     * a transformer is created.
     */
    public ActivityTransformer() {
        Context c = AppContextProvider.getContext();
        distanceSubtitle = c.getResources().getText(R.string.timeline_hexagon_subtitle_distance);
        paceSubtitle = c.getResources().getText(R.string.timeline_hexagon_subtitle_pace);
        speedSubtitle = c.getResources().getText(R.string.timeline_hexagon_subtitle_speed);
        stepsSubtitle = c.getResources().getText(R.string.timeline_hexagon_subtitle_steps);
        caloriesSubtitle = c.getResources().getText(R.string.timeline_hexagon_subtitle_burned);
        durationFormatter = new DurationFormatter();
        distanceFormatter = new DynamicDistanceFormatter();
        speedFormatter = new ShortSpeedFormatter(false);
        paceFormatter = new ShortPaceFormatter();
        photoTimelineObjectCreator = new PhotoTimelineObjectCreator();
    }

    /**
     * Looks up the activity definition by the check-in's type and subtype; an unknown pair yields
     * false, so speed is shown instead of pace.
     */
    protected boolean hasPaceUnits(ICheckIn checkIn) {
        String type = checkIn.getType();
        String subtype = checkIn.getSubtype();
        ActivityDefinition activityDefinition = ActivityDefinitionsProvider.getInstance().getActivityForType(type, subtype);
        return activityDefinition != null ? activityDefinition.isPaceUnitsAvailable() : false;
    }

    @Override
    public void createTimelineObjects(ICheckIn checkIn, List<TimelineObject> addHere) {
        // The photo tile does not count toward the three-tile limit below.
        PhotoTimelineObject photoTimelineObject = photoTimelineObjectCreator.createPhotoTimelineObjectIfPossible(checkIn);
        if (photoTimelineObject != null) {
            addHere.add(photoTimelineObject);
        }

        int counter = 0;
        // getLive returns a Boolean that may be null; null counts as not live.
        boolean isLive = checkIn.getLive() != null && checkIn.getLive();

        // Live check-ins get no map tile even when the path property is present.
        if (!isLive && checkIn.containsProperty(CheckInFragmentedPropertiesService.Companion.createFragmentedProperty("path"))) {
            addHere.add(new MapTimelineObject("map:", "", checkIn));
            ++counter;
        }

        // Active duration takes precedence over total duration when both exist.
        if (counter < 3 && (checkIn.getDuration() != null || checkIn.getActiveDuration() != null)) {
            double duration = checkIn.getActiveDuration() != null ? checkIn.getActiveDuration() : checkIn.getDuration();
            addHere.add(new TitleSubtitleTimelineObject("duration:", "", checkIn, durationFormatter.format(duration, null), TimelineObjectsFactory.getTitle(checkIn)));
            ++counter;
        }
        if (counter < 3 && checkIn.getDistance() != null) {
            addHere.add(new TitleSubtitleTimelineObject("distance:", "", checkIn, distanceFormatter.format(checkIn.getDistance(), null), distanceSubtitle));
            ++counter;
        }

        // Live check-ins show the current speed, finished ones the average speed.
        final Double speed = isLive ? checkIn.getPropertyAsDouble("currentSpeed") : checkIn.getPropertyAsDouble("averageSpeed");

        // The cap applies here; e.g. with a map, duration and distance already added the counter
        // is 3, so the speed, steps and calories tiles are skipped.
        if (counter < 3 && speed != null) {
            CharSequence title;
            CharSequence description;
            // Both branches use the same "pace:" id prefix; only the title and the formatter
            // change, depending on whether the activity defines pace units.
            if (hasPaceUnits(checkIn)) {
                title = new SpannableString(paceSubtitle);
                description = paceFormatter.format(speed, UpperCaseDecorator.INSTANCE);
            } else {
                title = new SpannableString(speedSubtitle);
                description = speedFormatter.format(speed, UpperCaseDecorator.INSTANCE);
            }

            addHere.add(new TitleSubtitleTimelineObject("pace:", "", checkIn, description, title));
            ++counter;
        }
        if (counter < 3 && checkIn.getSteps() != null) {
            // Steps and calories are cut to whole numbers with intValue, so fractions are dropped.
            addHere.add(new TitleSubtitleTimelineObject("steps:", "", checkIn, String.valueOf(checkIn.getSteps().intValue()), stepsSubtitle));
            ++counter;
        }
        if (counter < 3 && checkIn.getCalories() != null) {
            addHere.add(new TitleSubtitleTimelineObject("calories:", "", checkIn, String.valueOf(checkIn.getCalories().intValue()), caloriesSubtitle));
            ++counter;
        }
        // Fallback used only when no metric tile was added; getValue is cast to int, so e.g. 7.9
        // shows as "7".
        if (counter == 0) {
            addHere.add(new TitleSubtitleTimelineObject("", "", checkIn, String.valueOf((int) checkIn.getValue()), TimelineObjectsFactory.getTitle(checkIn)));
        }
    }
}
