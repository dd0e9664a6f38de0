package com.tellalio.android.argus.mealplans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.mealplans.activity.MealPlanTestActivity;
import com.tellalio.android.argus.mealplans.activity.MealPlansRecipeActivity;
import com.tellalio.android.argus.mealplans.activity.MealPlansActivity;
import com.tellalio.android.argus.mealplans.details.MealPlanDetailActivity;
import com.tellalio.android.argus.mealplans.fragment.HorizontalMealPlanTestFragment;
import com.tellalio.android.argus.testing.Screens;
import com.tellalio.backend.BackendServer;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * Meal plans: the launcher syncs the remote settings, which name the plan, recipe and test files
 * the stand-in serves; the meal plans link then pages the plans those files hold.
 */
@RunWith(RobolectricTestRunner.class)
public class MealPlansJobTest {

    @After
    public void endServices() {
        AppEntry.closeScreens();
        RxJavaPlugins.setErrorHandler(null);
    }

    /** The plans the remote settings' files hold, paged on the screen the meal plans link opens. */
    private MealPlansActivity plans() throws Exception {
        BackendServer.startDefault();
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.signIn("plans" + System.nanoTime() + "@example.com");
        AppEntry.prepareDevice(app);
        AppEntry.bindSyncService(app);
        AppEntry.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertEquals(MainActivity.class.getName(), AppEntry.nextStarted(15000).getComponent().getClassName());

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("com.cyvoria.glucosebuddyfree://mealPlans"));
        ParseDeepLinkActivity parse = Robolectric.buildActivity(ParseDeepLinkActivity.class, link).setup().get();
        MealPlansActivity plans = (MealPlansActivity) AppEntry.open(Screens.next(parse, MealPlansActivity.class));
        assertTrue(AppEntry.waitFor(() -> plans.findViewById(R.id.viewpager) != null
                && ((ViewPager) plans.findViewById(R.id.viewpager)).getAdapter() != null
                && ((ViewPager) plans.findViewById(R.id.viewpager)).getAdapter().getCount() == 2, 10000));
        return plans;
    }

    @Test
    public void thePlansTheSettingsNameArePaged() throws Exception {
        plans();
    }

    @Test
    public void learnMoreOpensAPlansDetails() throws Exception {
        MealPlansActivity plans = plans();
        assertTrue(AppEntry.waitFor(() -> plans.findViewById(R.id.learnMore) != null && plans.findViewById(R.id.learnMore).hasOnClickListeners(), 10000));
        plans.findViewById(R.id.learnMore).performClick();
        MealPlanDetailActivity details = (MealPlanDetailActivity) AppEntry.open(Screens.next(plans, MealPlanDetailActivity.class));
        assertTrue(AppEntry.waitFor(() -> details.findViewById(R.id.recommenedList) != null, 10000));
    }

    /**
     * The test's answers (q1:a1, q2:a2: the stand-in's low carb plan) mark the plan they suggest on its page, and the
     * plans screen takes the stored suggestion on the main thread (on a worker, its views threw and it stopped
     * following the profile).
     */
    @Test
    public void theTestsAnswersMarkTheSuggestedPlan() throws Exception {
        List<Throwable> wrongThread = new CopyOnWriteArrayList<>();
        RxJavaPlugins.setErrorHandler(e -> {
            for (Throwable t = e; t != null; t = t.getCause()) {
                if (t.getClass().getSimpleName().equals("CalledFromWrongThreadException")) {
                    wrongThread.add(t);
                }
            }
        });
        MealPlansActivity plans = plans();
        assertEquals(0, suggested(plans));
        plans.findViewById(R.id.takeMealPlan).performClick();
        MealPlanTestActivity test = (MealPlanTestActivity) AppEntry.open(Screens.next(plans, MealPlanTestActivity.class));
        assertTrue(AppEntry.waitFor(() -> questions(test).size() == 2, 10000));
        questions(test).get(0).findViewWithTag("a1").performClick();
        questions(test).get(1).findViewWithTag("a2").performClick();
        assertTrue(AppEntry.waitFor(test::isFinishing, 10000));
        assertTrue(AppEntry.waitFor(() -> suggested(plans) == 1, 10000));
        assertEquals(List.of(), wrongThread);
    }

    private static List<View> questions(MealPlanTestActivity test) {
        return test.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof HorizontalMealPlanTestFragment && f.getView() != null)
                .map(f -> f.getView()).collect(Collectors.toList());
    }

    /** Pages whose plan shows the suggestion mark. */
    private static int suggested(MealPlansActivity plans) {
        ViewPager pager = plans.findViewById(R.id.viewpager);
        int marked = 0;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View icon = pager.getChildAt(i).findViewById(R.id.suggestionIcon);
            marked += icon != null && icon.getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return marked;
    }

    /** The Recipes tab, and the screen its recipes button opens, show the meals' recipes of the settings' files. */
    @Test
    public void theRecipesTabAndScreenShowTheMealsRecipes() throws Exception {
        MealPlansActivity plans = plans();
        plans.findViewById(R.id.recipesButton).performClick();
        assertTrue(AppEntry.waitFor(() -> breakfastShown(plans), 10000));
        plans.findViewById(R.id.recipes).performClick();
        MealPlansRecipeActivity recipes = (MealPlansRecipeActivity) AppEntry.open(Screens.next(plans, MealPlansRecipeActivity.class));
        assertTrue(AppEntry.waitFor(() -> breakfastShown(recipes), 10000));
    }

    /** The breakfast row holds the stand-in's seven breakfasts and shows, with all that holds it. */
    private static boolean breakfastShown(android.app.Activity screen) {
        ViewPager pager = screen.findViewById(R.id.pagerDay2);
        if (pager == null || pager.getAdapter() == null || pager.getAdapter().getCount() != 7) {
            return false;
        }
        for (View v = pager; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
    }
}
