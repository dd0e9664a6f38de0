/*
 * Carries the settings for one stat panel: integer titles and view ids for three stats, a panel
 * title, colour, container id, icon name, and whether the third stat is shown.
 */
package com.tellalio.android.argus.glucose.customview;

import android.view.View;

/**
 * Stat view config object.
 */

public class StatPanelViewConfig {

    public int firstStatTitle;
    public int secondStatTitle;
    public int thirdStatTitle;
    /**
     * Defaults to shown; setting View.GONE or INVISIBLE hides the third stat.
     */
    public int thirdStatVisibility = View.VISIBLE;
    public String iconName;
    public int title;
    public int titleColor;

    public int firstStatId;
    public int secondStatId;
    public int thirdStatId;
    public int containerId;

    /**
     * Stat kinds are int constants. UNDEFINED is -1 so it cannot collide with the zero-based
     * values.
     */
    public interface Field {
        int UNDEFINED = -1;
        int AVG_BG = 0;
        int MAX_BG = 1;
        int MIN_BG = 2;
        int INSULIN_BOL = 3;
        int INSULIN_BAS = 4;
        int FOOD_CARBS = 5;
        int FOOD_CALS = 6;
        int ACTIVITY_STEPS = 7;
        int ACTIVITY_TIME = 8;
        int ACTIVITY_CALS = 9;
    }
}
