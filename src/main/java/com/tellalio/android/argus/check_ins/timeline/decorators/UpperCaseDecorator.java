/*
 * Upper-cases text in the device's default locale and passes null through unchanged; one shared
 * INSTANCE serves all callers because it holds no state.
 */
package com.tellalio.android.argus.check_ins.timeline.decorators;

import java.util.Locale;

public class UpperCaseDecorator implements CharSequenceDecorator {

    public static final UpperCaseDecorator INSTANCE = new UpperCaseDecorator();

    @Override
    public CharSequence decorate(CharSequence source) {
        if (source != null) {
            return source.toString().toUpperCase(Locale.getDefault());
        } else {
            return source;
        }
    }
}
