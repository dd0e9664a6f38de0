package com.tellalio.android.argus.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.main_menu.MainActivity;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.plugins.RxJavaPlugins;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A new user's first main screen opens the tutorial: each of its pages shows its bubble, whose next
 * button opens the following page, and the last page's done button ends it.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
    private static final Class<?>[] PAGES = {GBLogTutorialActivity.class, LoggingTutorialActivity.class,
            SaveLogTutorialActivity.class, SaveMultipleItemsTutorialActivity.class, DeleteDrawerItemTutorialActivity.class,
            LogMultipleItemTutorialActivity.class, SaveAndLogTutorialActivity.class};
    private static final int[] BUBBLES = {R.string.onboarding_tutorial_add_logs, R.string.tutorial_log_screen,
            R.string.tutorial_pick_category, R.string.tutorial_save_item, R.string.tutorial_saved_items,
            R.string.tutorial_delete_item, R.string.tutorial_log_items, R.string.tutorial_done};

    /** Errors the app's streams leave to no one: on a phone each ends the app. */
    private final List<Throwable> unhandled = Collections.synchronizedList(new ArrayList<>());

    @After
    public void closeScreens() {
        AppEntry.closeScreens();
        RxJavaPlugins.setErrorHandler(null);
    }

    @Test
    public void everyPageShowsItsBubbleAndLeadsToTheNext() throws Exception {
        RxJavaPlugins.setErrorHandler(unhandled::add);
        AppEntry.signIn("tutorial" + System.nanoTime() + "@example.com");
        MainActivity main = AppEntry.mainScreen();
        Activity page = AppEntry.open(AppEntry.nextStarted(main, GBTutorialActivity.class));
        for (int i = 0; i <= PAGES.length; i++) {
            // Only late answers of outside hosts (none is reachable here) may come after their screen.
            unhandled.removeIf(error -> error instanceof UndeliverableException);
            assertTrue(page + ": " + unhandled, unhandled.isEmpty());
            View bubble = page.findViewById(page instanceof GBLogTutorialActivity ? R.id.logBubble : R.id.filterBubble);
            assertEquals(page.getString(BUBBLES[i]), ((TextView) bubble.findViewById(R.id.text)).getText().toString());
            if (i == PAGES.length) {
                bubble.findViewById(R.id.doneButton).performClick();
            } else {
                bubble.findViewById(R.id.nextButton).performClick();
                page = AppEntry.open(AppEntry.nextStarted(page, PAGES[i]));
            }
        }
        assertTrue(page.isFinishing());
    }
}
