package com.tellalio.android.argus.education;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.education.articles.EduLibArticle;
import com.tellalio.android.argus.education.articles.EduLibArticleActivity;
import com.tellalio.android.argus.education.articles.EduLibArticleAuthor;
import com.tellalio.android.argus.education.articles.EduLibArticleListActivity;
import com.tellalio.android.argus.education.articles.EduLibArticleListMetadata;
import com.tellalio.android.argus.utils.AppContextProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

/**
 * The Library tab opens a topic as EduLibArticleListActivity: the topic's articles are listed and
 * a tap on one opens it in EduLibArticleActivity, which shows the article and its author.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the app's own Application joins the build with the start issue
public class LibraryTopicJobTest {

    private static EduLibArticle article(String id, String title) {
        return new EduLibArticle(id, title, "# " + title, null,
                new EduLibArticleAuthor("a1", "Dana", "Dietitian", null), "", 3, Collections.emptyList());
    }

    @Test
    public void aTopicListsItsArticlesAndOpensOne() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextProvider.setContext(app);
        EduLibArticleListMetadata topic = new EduLibArticleListMetadata("Eating well", 0, "Meals and carbs", "",
                Arrays.asList(article("e1", "Counting carbs"), article("e2", "Reading labels")));
        // The Library tab's start(activity, topic) builds this intent.
        Activity library = Robolectric.buildActivity(Activity.class).setup().get();
        EduLibArticleListActivity.Companion.start(library, topic);
        Intent open = shadowOf(library).getNextStartedActivity();

        EduLibArticleListActivity screen = Robolectric.buildActivity(EduLibArticleListActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView articles = screen.findViewById(R.id.articlesRecyclerView);
        assertEquals(2, articles.getAdapter().getItemCount());

        articles.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        articles.layout(0, 0, 1080, 1920);
        articles.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent article = shadowOf(screen).getNextStartedActivity();
        assertEquals(EduLibArticleActivity.class.getName(), article.getComponent().getClassName());

        EduLibArticleActivity page = Robolectric.buildActivity(EduLibArticleActivity.class, article).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Reading labels", ((TextView) page.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals("Dana", ((TextView) page.findViewById(R.id.authorNameTextView)).getText().toString());
    }
}
