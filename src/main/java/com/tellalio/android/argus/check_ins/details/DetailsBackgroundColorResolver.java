/*
 * Maps an activity definition to its display colours, with fixed fallback colours when the
 * definition is null. The status bar colour is the toolbar colour darkened by 0.2. Colours are
 * inverted when the background colour counts as bright.
 */
package com.tellalio.android.argus.check_ins.details;

import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.common.ColorUtils;

public class DetailsBackgroundColorResolver {

    public static int getToolbarColor(ActivityDefinition activityDefinition) {
        return activityDefinition == null ? 0xFF222222 : activityDefinition.getNavigationColor();
    }

    public static int getBackgroundColor(ActivityDefinition activityDefinition) {
        return activityDefinition == null ? 0xFFDDDDDD : activityDefinition.getDetailBackgroundColor();
    }

    public static int getFabIconColor(ActivityDefinition activityDefinition) {
        return activityDefinition == null ? 0xFFCCCCCC : activityDefinition.getIconColor();
    }

    public static int getChartBackgroundColor(ActivityDefinition activityDefinition) {
        return activityDefinition == null ? 0xFFDDDDDD
                : activityDefinition.getDetailChartBackgroundColor();
    }

    public static int getStatusBarColorForLollipop(ActivityDefinition activityDefinition) {
        return ColorUtils.darkerColor(getToolbarColor(activityDefinition), .2f);
    }

    /**
     * With a null definition, this decision rests on the fallback background colour.
     */
    public static boolean shouldColorsBeInverted(ActivityDefinition activityDefinition) {
        return ColorUtils.isBrightColor(getBackgroundColor(activityDefinition));
    }


}
