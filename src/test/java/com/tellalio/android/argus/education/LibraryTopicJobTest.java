/*
 * Walks the Library tab under Robolectric against a BackendServer started in the test. The main
 * screen must have a Library page, and its first category must list two topics. The first topic
 * opens an article list of two, and the second article opens showing its title and author. The
 * toolbar's save button must then raise the saved toast. Each screen is opened by AppEntry from
 * the Intent the previous screen started. After saving, the topic screen and then the main screen
 * are recreated, and no activity started in the following wait may be the article or topic screen
 * again.
 */
package com.tellalio.android.argus.education;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.education.articles.EduLibArticleActivity;
import com.tellalio.android.argus.education.articles.EduLibArticleListActivity;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.main_menu.MainScreenViewPager;
import com.tellalio.android.argus.widget.NonSwipableViewPager;
import com.tellalio.backend.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The Library tab, its topics and articles read from the tables the remote settings'
 * education_library_config names on the stand-in: the tab lists the topics, a topic opens its
 * articles, an article opens with its author and the bookmark saves it.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTopicJobTest {

    @After
    public void closeScreens() {
        // Also ends the screens that recreate made.
        AppEntry.closeScreens();
    }

    @Test
    public void theLibraryTabListsTopicsAndArticlesAndAnArticleIsSaved() throws Exception {
        // The backend must be running before sign-in and before the main screen loads the
        // library's data.
        BackendServer.startDefault();
        AppEntry.signIn("library" + System.nanoTime() + "@example.com");
        MainActivity main = AppEntry.mainScreen();
        MainScreenViewPager pages = (MainScreenViewPager) ((NonSwipableViewPager) main.findViewById(R.id.view_pager)).getAdapter();
        // NO_PAGE would mean the pager has no Library tab for switchToPage to reach.
        assertNotEquals(MainScreenViewPager.NO_PAGE, pages.getEducationLibraryTabIndex());
        main.switchToPage(pages.getEducationLibraryTabIndex());

        // The first category's topics: "Eating well" and "Staying active".
        assertTrue(AppEntry.waitFor(() -> {
            // The category list is looked up anew on each poll, because it exists only once the
            // Library page's view has been made.
            RecyclerView categories = main.findViewById(R.id.articleCategoryRecyclerView);
            return categories != null && categories.getAdapter().getItemCount() == 2;
        }, 15000));
        RecyclerView categories = AppEntry.laidOut(main.findViewById(R.id.articleCategoryRecyclerView));
        // The topics are a nested list inside the first category's row, laid out before their view
        // holders are read.
        RecyclerView topics = AppEntry.laidOut(categories.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.articleTopicListView));
        assertEquals(2, topics.getAdapter().getItemCount());
        topics.findViewHolderForAdapterPosition(0).itemView.performClick();

        EduLibArticleListActivity topic = (EduLibArticleListActivity) AppEntry.open(AppEntry.nextStarted(main, EduLibArticleListActivity.class));
        RecyclerView articles = topic.findViewById(R.id.articlesRecyclerView);
        assertTrue(AppEntry.waitFor(() -> articles.getAdapter() != null && articles.getAdapter().getItemCount() == 2, 10000));
        // Position 1 is the second article, which must open the article screen.
        AppEntry.laidOut(articles).findViewHolderForAdapterPosition(1).itemView.performClick();

        EduLibArticleActivity page = (EduLibArticleActivity) AppEntry.open(AppEntry.nextStarted(topic, EduLibArticleActivity.class));
        assertTrue(AppEntry.waitFor(() -> "Reading food labels".equals(((TextView) page.findViewById(R.id.titleTextView)).getText().toString()), 10000));
        assertEquals("Dana Reyes", ((TextView) page.findViewById(R.id.authorNameTextView)).getText().toString());

        Toolbar toolbar = page.findViewById(R.id.toolbar);
        // The save item appears only once the toolbar menu is inflated, so it is polled for; the
        // click goes to the button inside the item's action view.
        assertTrue(AppEntry.waitFor(() -> toolbar.getMenu().findItem(R.id.saveArticleMenuItem) != null, 5000));
        toolbar.getMenu().findItem(R.id.saveArticleMenuItem).getActionView().findViewById(R.id.saveArticleButton).performClick();
        assertTrue(AppEntry.waitFor(() -> page.getString(R.string.saved_exclaim).equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000));

        // The phone turns (the topic screen is made again): the article the user opened stays opened once.
        topic.recreate();
        // Each nextStarted(1000) waits up to a second, so the loop ends once a second passes with
        // nothing started, and fails if the recreated topic screen starts the article again.
        for (Intent next = AppEntry.nextStarted(1000); next != null; next = AppEntry.nextStarted(1000)) {
            assertNotEquals(EduLibArticleActivity.class.getName(), next.getComponent().getClassName());
        }
        // The main screen is made again too: the topic the user opened is not opened again.
        main.recreate();
        for (Intent next = AppEntry.nextStarted(1000); next != null; next = AppEntry.nextStarted(1000)) {
            assertNotEquals(EduLibArticleListActivity.class.getName(), next.getComponent().getClassName());
        }
    }
}
