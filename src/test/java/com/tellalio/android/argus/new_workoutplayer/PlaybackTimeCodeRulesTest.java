/*
 * Checks how ReadPlaybackUseCaseImpl turns an exercise's time code into the player's video
 * segments. A code gives an optional intro segment that plays once and a looping segment. Each
 * time reads as seconds and hundredths, so "01:50" is 1500 ms. When both flags are set, the wht
 * code is used. A label followed by a line break reads the same as one followed by a colon. An
 * exercise with neither code throws.
 */
package com.tellalio.android.argus.new_workoutplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise;
import com.tellalio.android.argus.new_workoutplayer.usecase.ReadPlaybackUseCaseImpl;

import org.junit.Test;

import java.util.List;

/** How an exercise's time code becomes the player's video segments. */
public class PlaybackTimeCodeRulesTest {

    /**
     * Builds an exercise with a fixed id of 7, so each test varies only which flags are set and
     * which time codes are given.
     */
    private static Exercise exercise(boolean asn, boolean wht, String asnCode, String whtCode) {
        Exercise exercise = new Exercise();
        exercise.setId(7);
        exercise.setAsn(asn);
        exercise.setWht(wht);
        exercise.setAsnTimeCode(asnCode);
        exercise.setWhtTimeCode(whtCode);
        return exercise;
    }

    @Test
    public void anIntroPlaysOnceBeforeTheLoopAndTimesAreSecondsAndHundredths() throws Exception {
        // "00:00-01:50" becomes an intro from 0 to 1500 that does not loop. "01:50-03:05" becomes
        // a loop from 1500 to 3050. The last number in each expected segment is its end minus its
        // start, here 1500 and 1550.
        List<VideoSegment> segments = new ReadPlaybackUseCaseImpl().read(exercise(true, false,
                "exercise_video_json: {\"start\": \"00:00-01:50\", \"loop\": \"01:50-03:05\", \"end\": \"NA\"}", null));
        assertEquals(List.of(new VideoSegment(0, 1500, false, 1500), new VideoSegment(1500, 3050, true, 1550)), segments);
    }

    @Test
    public void theWhtCodeWinsOverTheAsnOneAndNoIntroMeansOnlyTheLoop() throws Exception {
        // Both flags are set, and the wht code's loop "00:10-00:90" (100 to 900 ms) is what comes
        // out. Its "NA" start gives no intro segment.
        List<VideoSegment> segments = new ReadPlaybackUseCaseImpl().read(exercise(true, true,
                "exercise_video_json: {\"start\": \"00:00-01:00\", \"loop\": \"01:00-02:00\", \"end\": \"NA\"}",
                "exercise_video_json: {\"start\": \"NA\", \"loop\": \"00:10-00:90\", \"end\": \"NA\"}"));
        assertEquals(List.of(new VideoSegment(100, 900, true, 800)), segments);
    }

    @Test
    public void aLabelOnItsOwnLineBeforeTheObjectReadsTheSame() throws Exception {
        // A newline takes the place of the colon between the label and the JSON object.
        List<VideoSegment> segments = new ReadPlaybackUseCaseImpl().read(exercise(true, false,
                "exercise_video_json\n{\"start\": \"NA\", \"loop\": \"00:00-00:03\", \"end\": \"NA\"}", null));
        assertEquals(List.of(new VideoSegment(0, 30, true, 30)), segments);
    }

    @Test
    public void anExerciseWithNeitherCodeCannotPlay() {
        // Both flags are false and both codes are null, so no segment can be read.
        assertThrows(Exception.class, () -> new ReadPlaybackUseCaseImpl().read(exercise(false, false, null, null)));
    }
}
