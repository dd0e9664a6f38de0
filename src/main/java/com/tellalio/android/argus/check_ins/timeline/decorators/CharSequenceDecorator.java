package com.tellalio.android.argus.check_ins.timeline.decorators;

/**
 * Changes the look of a formatted value before it is shown (e.g. upper case).
 */
public interface CharSequenceDecorator {

    CharSequence decorate(CharSequence source);
}
