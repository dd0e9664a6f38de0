package com.tellalio.android.argus;

import static org.junit.Assert.assertNotNull;

import androidx.work.WorkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app calls WorkManager.getInstance() without a context (event uploads, profile sync, custom
 * workouts), which works only once WorkManager was set up at start, by the Application.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkManagerAtStartTest {
    @Test
    public void workManagerIsReadyWhenTheAppStarts() {
        assertNotNull(WorkManager.getInstance());
    }
}
