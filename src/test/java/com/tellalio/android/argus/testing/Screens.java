package com.tellalio.android.argus.testing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

/** Waits, on the main looper, for the next screen an activity starts (its work may run on io). */
public final class Screens {
    private Screens() {
    }

    public static Intent next(Activity activity, Class<?> expected) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                assertEquals(expected.getName(), next.getComponent().getClassName());
                return next;
            }
            Thread.sleep(25);
        }
        throw new AssertionError(activity + " started no screen");
    }
}
