package com.tellalio.android.argus.deeplink;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.tellalio.android.FullScreenWebViewActivity;
import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.BuildConfig;
import com.tellalio.android.argus.calories.activity.AddFoodActivity;
import com.tellalio.android.argus.fragments.FullScreenWebViewFragment;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.testing.Screens;
import com.tellalio.android.argus.webintegration.CustomFragmentFullscreenWebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A VIEW intent with the app's scheme reaches ParseDeepLinkActivity, which hands it to its handler. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    @After
    public void tearDown() {
        AppEntry.closeScreens();
    }

    @Test
    public void notificationsLinkOpensTheMainScreenDrawer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.signIn("links" + System.nanoTime() + "@example.com"); // a signed-out user is sent to sign in instead
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("com.cyvoria.glucosebuddyfree://notifications"));
        assertEquals(ParseDeepLinkActivity.class.getName(),
                app.getPackageManager().resolveActivity(view, 0).activityInfo.name);

        Intent main = Screens.next(AppEntry.openLink(view.getDataString()), MainActivity.class);
        assertEquals("notifications", main.getStringExtra("active drawer"));
    }

    /** The add_food link opens the food search for its meal, once the check-in service it binds is ready. */
    @Test
    public void addFoodLinkOpensTheMealsFoodSearch() throws Exception {
        AppEntry.signIn("links" + System.nanoTime() + "@example.com");
        AppEntry.bindSyncService(RuntimeEnvironment.getApplication());
        Intent search = AppEntry.nextStarted(AppEntry.openLink("com.cyvoria.glucosebuddyfree://add_food?meal=lunch"), AddFoodActivity.class);
        assertEquals("lunch", search.getStringExtra("food_type"));
    }

    /** A web link opens the page it carries as it was given, its own escapes kept. */
    @Test
    public void webLinkOpensItsPageAsGiven() throws Exception {
        AppEntry.signIn("links" + System.nanoTime() + "@example.com");
        String page = BuildConfig.TELLALIO_HOME + "/pages/smart-scale?from=blood%20sugar";
        Intent web = AppEntry.nextStarted(AppEntry.openLink(DeepLinkUtils.newWebUri(page).toString()), FullScreenWebViewActivity.class);
        assertEquals(page, web.getParcelableExtra(FullScreenWebViewFragment.ARGUMENT_URI_KEY).toString());
    }

    /** A groups link opens the group's page by its whole path, its query kept and chromeless added to it. */
    @Test
    public void groupsLinkOpensTheGroupsPage() throws Exception {
        AppEntry.signIn("links" + System.nanoTime() + "@example.com");
        Intent page = AppEntry.nextStarted(AppEntry.openLink("com.cyvoria.glucosebuddyfree://groups/walking-groups?tab=members"),
                CustomFragmentFullscreenWebViewActivity.class);
        assertEquals(BuildConfig.TELLALIO_HOME + "/groups/walking-groups?tab=members&chromeless",
                page.getParcelableExtra("ADDRESS_KEY").toString());
    }

    /** A challenge's comments link opens the challenge's overview page with its chat. */
    @Test
    public void challengeCommentsLinkOpensTheChallengeWithItsChat() throws Exception {
        AppEntry.signIn("links" + System.nanoTime() + "@example.com");
        Intent page = AppEntry.nextStarted(AppEntry.openLink("com.cyvoria.glucosebuddyfree://challenge/c1/commentsSubject"),
                CustomFragmentFullscreenWebViewActivity.class);
        assertEquals(BuildConfig.TELLALIO_HOME + "/challenge/c1/overview?chromeless&chat",
                page.getParcelableExtra("ADDRESS_KEY").toString());
    }

    /** An OpenURL link opens its whole address, scheme and port included, in the app's web view. */
    @Test
    public void openUrlLinkOpensItsWholeAddress() throws Exception {
        AppEntry.signIn("links" + System.nanoTime() + "@example.com");
        String page = BuildConfig.TELLALIO_HOME + "/pages/smart-scale";
        Intent web = AppEntry.nextStarted(AppEntry.openLink("OpenURL:" + page), FullScreenWebViewActivity.class);
        assertEquals(page, web.getParcelableExtra(FullScreenWebViewFragment.ARGUMENT_URI_KEY).toString());
    }
}
