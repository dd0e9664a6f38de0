/*
 * Describes one list row as an immutable item: a check-in, one of five row kinds from
 * TOP_SEPARATOR to BOTTOM_SEPARATOR, and whether an icon is shown.
 */
package com.tellalio.android.argus.glucose.rv;

import com.tellalio.android.argus.api.model.ICheckIn;

public class ViewType {
    public static final int TOP_SEPARATOR = 0;
    public static final int NAME = 1;
    public static final int DATE = 2;
    public static final int TAGS = 3;
    public static final int BOTTOM_SEPARATOR = 4;

    public final int type;
    public final boolean showIcon;
    public final ICheckIn checkIn;

    /**
     * This form sets showIcon to false.
     */
    public ViewType(ICheckIn checkIn, int type) {
        this(checkIn, type, false);
    }

    public ViewType(ICheckIn checkIn, int type, boolean showIcon) {
        this.checkIn = checkIn;
        this.type = type;
        this.showIcon = showIcon;
    }
}
