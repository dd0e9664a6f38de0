package com.tellalio.android.argus.check_ins.timeline.formatters;

/**
 * Formats a time value (a duration or an offset in seconds).
 */
public interface TimeFormatter extends NumberFormatter {
}
