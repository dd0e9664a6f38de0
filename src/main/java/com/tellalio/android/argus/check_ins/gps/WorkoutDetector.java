package com.tellalio.android.argus.check_ins.gps;

import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.CheckIn;

/**
 * Tells a workout (an activity check-in of subtype "workout", logged by exercises, not by a GPS
 * route) from the other activities.
 */
public class WorkoutDetector {

    private static final String TYPE_ACTIVITY = "activity";
    private static final String SUBTYPE_WORKOUT = "workout";

    public static boolean isWorkout(ActivityDefinition activityDefinition) {
        return activityDefinition != null && isWorkout(activityDefinition.getType(), activityDefinition.getSubtype());
    }

    public static boolean isWorkout(CheckIn checkIn) {
        return checkIn != null && isWorkout(checkIn.getType(), checkIn.getSubtype());
    }

    private static boolean isWorkout(String type, String subtype) {
        return TYPE_ACTIVITY.equalsIgnoreCase(type) && SUBTYPE_WORKOUT.equalsIgnoreCase(subtype);
    }
}
