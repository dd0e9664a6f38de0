/*
 * Drives the Plans tab end to end. In the first test, the test starts a coached user's diabetes
 * plan through the v2/curriculum endpoint, opens today's lesson from the calendar and requests its
 * done link, then follows the profile into the lesson book. There, the first week must list two
 * lessons: the first one and the one its completion unlocked. In the second test, a free user sees
 * the non-premium plan fragment, and its page titles, start button and provider code line are
 * compared with the edu_plan_premium settings served by BackendServer. calendar() is shared with
 * other job tests that need the plan calendar.
 */
package com.tellalio.android.argus.plans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tellalio.android.FullScreenWebViewActivity;
import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.diabetesCalendar.DiabetesCalendarFragment;
import com.tellalio.android.argus.diabetesCalendar.adapter.DiabetesCalendarAdapter;
import com.tellalio.android.argus.diabetesCalendar.model.DiabetesDataItemType;
import com.tellalio.android.argus.lesson_book.LessonBookActivity;
import com.tellalio.android.argus.lesson_book.WeeklyLessonsActivity;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.profile.ProfileActivity;
import com.tellalio.backend.BackendServer;
import com.tellalio.backend.Store;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The Plans tab: for a coached user whose diabetes plan has started, the tab shows the plan's
 * calendar with its lessons (v2/curriculum); a lesson opens in the lesson player, whose done link
 * unlocks the next lesson; the profile's lesson book lists the plan's weeks, and a week opens its
 * lessons. A free user sees the plan's pages, start button and provider code line from the remote
 * settings.
 */
@RunWith(RobolectricTestRunner.class)
public class LessonBookJobTest {

    @After
    public void closeScreens() {
        AppEntry.closeScreens(); // the screens it opened would otherwise keep listening in later tests
    }

    /**
     * Searches the main screen's fragments for the first composite plan fragment whose child is
     * the calendar. It returns null while no such fragment exists yet, so callers poll it with
     * waitFor.
     */
    public static DiabetesCalendarFragment calendar(MainActivity main) {
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof GlucosePlanCompositeFragment && ((GlucosePlanCompositeFragment) tab).getChildFragment() instanceof DiabetesCalendarFragment) {
                return (DiabetesCalendarFragment) ((GlucosePlanCompositeFragment) tab).getChildFragment();
            }
        }
        return null;
    }

    @Test
    public void thePlanShowsItsLessonsAndTheLessonBookOpensAWeek() throws Exception {
        // Starts the default BackendServer; its base URL is used for the plan-start request below.
        BackendServer server = BackendServer.startDefault();
        Store.User user = AppEntry.signIn("plan" + System.nanoTime() + "@example.com");
        // Paid coaching, granted by the test (no purchase can be made against the stand-in).
        user.data.put("assets", new ObjectMapper().readTree("[{\"id\":\"a1\",\"type\":\"coachingpremium\",\"status\":\"active\"}]"));
        user.profile.put("plan_curriculum_Id", "diabetes_type2-1");
        // Starts the plan now by posting the current time as start_timestamp, authenticated with
        // the session's access token in an OAuth header. Try-with-resources closes the response.
        try (Response r = new OkHttpClient().newCall(new Request.Builder()
                .url(server.baseUrl() + "v2/curriculum/diabetes_type2-1/" + user.id)
                .header("Authorization", "OAuth " + SessionController.getDefaultSession().getAccessToken())
                .post(new FormBody.Builder().add("json", "{\"start_timestamp\":" + System.currentTimeMillis() + "}").build())
                .build()).execute()) {
            // Anything other than 200 means the plan did not start, and the calendar would have no
            // lessons.
            assertEquals(200, r.code());
        }

        Application app = RuntimeEnvironment.getApplication();
        AppEntry.prepareDevice(app);
        // Refreshes the profile the same way signing in does, so the phone keeps the server's
        // profile.
        TestProfileRepositoryImpl.INSTANCE.refresh(); // as signing in does: the phone keeps the server's profile
        // Waits up to 10 s for the locally kept profile to carry the curriculum id, because the
        // calendar depends on it.
        assertTrue(AppEntry.waitFor(() -> TestProfileRepositoryImpl.INSTANCE.getUser().blockingGet().getGlucosePlanCurriculumId() != null, 10000));
        // Creates the sync service directly and registers its binder with the shadow application.
        // Any bindService call the app makes for CheckInsSyncService then receives this instance.
        CheckInsSyncService sync = Robolectric.buildService(CheckInsSyncService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CheckInsSyncService.class),
                sync.onBind(new Intent(app, CheckInsSyncService.class)));
        try {
            // Starts the app's launcher activity, which in turn starts the main screen.
            AppEntry.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            MainActivity main = (MainActivity) AppEntry.open(AppEntry.nextStarted(15000));
            // Page 2 holds the plan; the calendar and its adapter appear asynchronously, so both
            // are polled for.
            main.switchToPage(2);
            assertTrue(AppEntry.waitFor(() -> calendar(main) != null && calendar(main).getView() != null, 15000));
            RecyclerView today = calendar(main).requireView().findViewById(R.id.diabetesPlans);
            assertTrue(AppEntry.waitFor(() -> today.getAdapter() != null && today.getAdapter().getItemCount() > 0, 15000));

            // Today's lesson opens in the lesson player (what its web view loads); its done link marks the
            // lesson done, which unlocks the next one.
            DiabetesCalendarAdapter plans = (DiabetesCalendarAdapter) today.getAdapter();
            // Calendar items of other types can come before the lesson, so the test walks to the
            // first LESSON item.
            int lesson = 0;
            while (plans.getItem(lesson).getItem().getType() != DiabetesDataItemType.LESSON) {
                lesson++;
            }
            // laidOut makes sure the row has a view holder before it is clicked.
            AppEntry.laidOut(today).findViewHolderForAdapterPosition(lesson).itemView.performClick();
            Activity player = AppEntry.open(AppEntry.nextStarted(main, FullScreenWebViewActivity.class));
            // Pulls the href of the element with id "done" out of the page that the lesson
            // player's web view last loaded.
            Matcher done = Pattern.compile("id=\"done\" href=\"([^\"]+)\"").matcher(
                    AppEntry.page(shadowOf((WebView) player.findViewById(R.id.fragment_full_screen_webview)).getLastLoadedUrl()));
            assertTrue(done.find());
            // The href is HTML-escaped, so "&amp;" is turned back into "&" before the link is
            // requested, which marks the lesson done.
            AppEntry.page(done.group(1).replace("&amp;", "&"));

            // The calendar's toolbar profile button opens the profile, and its lesson row opens
            // the lesson book.
            calendar(main).requireView().findViewById(R.id.toolbar_profile_icon).performClick();
            Activity profile = AppEntry.open(AppEntry.nextStarted(main, ProfileActivity.class));
            profile.findViewById(R.id.lessonLayout).performClick();
            Activity book = AppEntry.open(AppEntry.nextStarted(profile, LessonBookActivity.class));
            RecyclerView weeks = book.findViewById(R.id.diabetesPlans);
            assertTrue(AppEntry.waitFor(() -> weeks.getAdapter() != null && weeks.getAdapter().getItemCount() > 0, 15000));
            // Position 0 is the plan's first week.
            AppEntry.laidOut(weeks).findViewHolderForAdapterPosition(0).itemView.performClick();
            Activity week = AppEntry.open(AppEntry.nextStarted(book, WeeklyLessonsActivity.class));
            RecyclerView lessons = week.findViewById(R.id.diabetesPlans);
            // The first lesson and the one its completion unlocked.
            assertTrue(AppEntry.waitFor(() -> lessons.getAdapter() != null && lessons.getAdapter().getItemCount() == 2, 15000));
        } finally {
            // Runs even when an assertion fails, so the directly created service is always torn
            // down.
            sync.onDestroy();
        }
    }

    @Test
    public void aFreeUserSeesThePlanPagesOfTheRemoteSettings() throws Exception {
        // The plan settings that the free-user screens are expected to show.
        JsonNode plan = BackendServer.startDefault().store().appSettings.at("/edu_plan_premium/value");
        AppEntry.signIn("free.plan" + System.nanoTime() + "@example.com");
        MainActivity main = AppEntry.mainScreen();
        main.switchToPage(2);
        // A one-element array lets the polling lambda hand back the fragment it finds, because a
        // lambda can only capture effectively final locals.
        Fragment[] shown = new Fragment[1];
        assertTrue(AppEntry.waitFor(() -> {
            for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
                if (tab instanceof GlucosePlanCompositeFragment && ((GlucosePlanCompositeFragment) tab).getChildFragment() instanceof DiabetesEducationNonPremiumFragment) {
                    shown[0] = ((GlucosePlanCompositeFragment) tab).getChildFragment();
                }
            }
            return shown[0] != null && shown[0].getView() != null;
        }, 15000));
        ViewPager pages = shown[0].requireView().findViewById(R.id.viewpager);
        // The pager must hold one page per entry in the settings' data array.
        assertTrue(AppEntry.waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == plan.path("data").size(), 10000));
        // instantiateItem returns the pager's fragment for page 0, whose view holds the first
        // page's title.
        View first = ((Fragment) pages.getAdapter().instantiateItem(pages, 0)).requireView();
        assertEquals(plan.at("/data/0/title").asText(), ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertEquals(plan.at("/buttonConfig/button-title").asText(),
                ((TextView) shown[0].requireView().findViewById(R.id.mealPlanTestButtonText)).getText().toString());
        // The provider code line a free user is offered reads the setting's words.
        TextView providerCode = shown[0].requireView().findViewById(R.id.providerCodeText);
        // The provider code line becomes visible only after the settings load, so it is polled for
        // up to 10 s before its text is compared.
        assertTrue(AppEntry.waitFor(() -> providerCode.getVisibility() == View.VISIBLE, 10000));
        assertEquals(plan.at("/referralButtonConfig/button-title").asText(), providerCode.getText().toString());
    }
}
