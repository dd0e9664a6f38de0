package com.tellalio.android.argus.tracking.steps;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Steps counted in one span of time (milliseconds). Kept as JSON in the step counter's
 * preferences, keyed by the span's end.
 */
public class StepSpanData {

    public final int stepsCountInSpan;
    public final long timestampOfStart;
    public final long timestampOfEnd;

    @JsonCreator
    public StepSpanData(@JsonProperty("stepsCountInSpan") int stepsCountInSpan,
                        @JsonProperty("timestampOfStart") long timestampOfStart,
                        @JsonProperty("timestampOfEnd") long timestampOfEnd) {
        this.stepsCountInSpan = stepsCountInSpan;
        this.timestampOfStart = timestampOfStart;
        this.timestampOfEnd = timestampOfEnd;
    }

    public int getStepsCountInSpan() {
        return stepsCountInSpan;
    }

    public long getTimestampOfStart() {
        return timestampOfStart;
    }

    public long getTimestampOfEnd() {
        return timestampOfEnd;
    }
}
