/*
 * Maps the stored integer codes 0, 1 and 2 to ad rotation rules; fromInt scans the values and
 * throws IllegalArgumentException for any other code, such as 3.
 */
package com.tellalio.android.argus.main_menu.ads;

public enum RotationalRule {
    ON_APP_OPEN(0),
    ON_VIEW_REVISITED(1),
    CAROUSEL(2);

    private final int value;

    RotationalRule(int value) {
        this.value = value;
    }

    public static RotationalRule fromInt(int value) {
        for (RotationalRule rotationalRule : RotationalRule.values()) {
            if (rotationalRule.value == value)
                return rotationalRule;
        }
        throw new IllegalArgumentException("Value: " + value + " not supported!");
    }
}
