package com.tellalio.android.argus.mealplans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.mealplans.activity.MealPlanRecipeDetailActivity;
import com.tellalio.android.argus.mealplans.activity.MealPlanTestActivity;
import com.tellalio.android.argus.mealplans.activity.MealPlansRecipeActivity;
import com.tellalio.android.argus.mealplans.activity.MealPlansActivity;
import com.tellalio.android.argus.mealplans.details.MealPlanDetailActivity;
import com.tellalio.android.argus.mealplans.details.MealPlanDetailFragment;
import com.tellalio.android.argus.mealplans.fragment.HorizontalMealPlanTestFragment;
import com.tellalio.android.argus.mealplans.fragment.MealPlansFragment;
import com.tellalio.android.argus.mealplans.model.MealPlanData;
import com.tellalio.android.argus.mealplans.service.MealPlansServiceImpl;
import com.tellalio.android.argus.testing.Screens;
import com.tellalio.backend.BackendServer;
import com.tellalio.backend.Store;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
        TestProfileRepositoryImpl.INSTANCE.signOut(); // a fresh install: no profile (nor its suggested plan) left from another test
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

    /** Back while the plans' overlay shows closes the overlay; the plans stay open (it ended the whole app). */
    @Test
    public void backClosesTheOverlay() throws Exception {
        MealPlansActivity plans = plans();
        Fragment composite = plans.getSupportFragmentManager().findFragmentById(R.id.activity_with_fragment_container);
        ((MealPlansFragment) composite.getChildFragmentManager().findFragmentById(R.id.activity_with_mealplan_fragment_container)).showOverLay(plans);
        Dialog overlay = ShadowDialog.getLatestDialog();
        overlay.onBackPressed();
        assertFalse(overlay.isShowing());
        assertFalse(plans.isFinishing());
    }

    /**
     * The plans kept in memory, a day on (their recipe choices a day older): the details' first day is the
     * choices' second, as the week moved on (it kept the stale week).
     */
    @Test
    public void aDayOnTheDetailsWeekMovesOn() throws Exception {
        MealPlansActivity plans = plans();
        ObjectMapper json = new ObjectMapper();
        Map<String, JsonNode> specs = new HashMap<>();
        Context service = ReflectionHelpers.getField(ReflectionHelpers.getField(ReflectionHelpers.getField(
                MealPlansServiceImpl.getInstance(plans), "source"), "fileCache"), "context"); // the files of the context the service was made with
        for (File file : service.getCacheDir().listFiles((dir, name) -> name.startsWith("spec_"))) {
            ObjectNode spec = (ObjectNode) json.readTree(file);
            spec.put("createdTimestamp", spec.path("createdTimestamp").asLong() - 86_400_000L);
            json.writeValue(file, spec);
            specs.put(file.getName(), spec);
        }
        assertTrue(AppEntry.waitFor(() -> plans.findViewById(R.id.learnMore) != null && plans.findViewById(R.id.learnMore).hasOnClickListeners(), 10000));
        plans.findViewById(R.id.learnMore).performClick();
        MealPlanDetailActivity details = (MealPlanDetailActivity) AppEntry.open(Screens.next(plans, MealPlanDetailActivity.class));
        Fragment shown = details.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MealPlanDetailFragment).findFirst().get();
        assertTrue(AppEntry.waitFor(() -> ReflectionHelpers.getField(shown, "data") != null, 10000));
        MealPlanData plan = ReflectionHelpers.getField(shown, "data");
        String secondBreakfast = specs.get("spec_" + plan.getName() + ".json").path("selected_meal_plan_recipe_infos").path("1").path("breakfast").asText();
        assertEquals(secondBreakfast, plan.getDayPlan().get(0).getBreafast().id);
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

    /** The phone turns during the test: the answers picked on its pages still reach it, and it closes (they were lost). */
    @Test
    public void theTestTurnedStillTakesTheAnswers() throws Exception {
        MealPlansActivity plans = plans();
        plans.findViewById(R.id.takeMealPlan).performClick();
        MealPlanTestActivity before = (MealPlanTestActivity) AppEntry.open(Screens.next(plans, MealPlanTestActivity.class));
        assertTrue(AppEntry.waitFor(() -> questions(before).size() == 2, 10000));
        MealPlanTestActivity test = (MealPlanTestActivity) AppEntry.turn(before);
        assertTrue(AppEntry.waitFor(() -> ((ViewPager) test.findViewById(R.id.viewpager)).getAdapter() != null, 10000));
        questions(test).get(0).findViewWithTag("a1").performClick();
        questions(test).get(1).findViewWithTag("a2").performClick();
        assertTrue(AppEntry.waitFor(test::isFinishing, 10000));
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

    /** A subscribed user's tap on a breakfast of the Recipes tab opens the recipe: its name heads its list, its servings row shows its protein. */
    @Test
    public void aRecipeOpensForASubscriber() throws Exception {
        MealPlansActivity plans = plans();
        Store.User user = BackendServer.startDefault().store().userById(SessionController.getDefaultSession().getUserId());
        user.data.put("assets", new ObjectMapper().readTree("[{\"id\":\"a1\",\"type\":\"com.fitnessbuddy.premium\",\"status\":\"active\"}]"));
        AppEntry.readPremiumStatus();
        plans.findViewById(R.id.recipesButton).performClick();
        assertTrue(AppEntry.waitFor(() -> breakfastShown(plans), 10000));
        ((ViewPager) plans.findViewById(R.id.pagerDay2)).getChildAt(0).performClick();
        MealPlanRecipeDetailActivity recipe = (MealPlanRecipeDetailActivity) AppEntry.open(Screens.next(plans, MealPlanRecipeDetailActivity.class));
        ExpandableListView list = recipe.findViewById(R.id.recipe_detailed_list);
        assertTrue(AppEntry.waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 1, 10000));
        View name = list.getExpandableListAdapter().getGroupView(0, false, null, list);
        assertTrue(((TextView) name.findViewById(R.id.cell_recent_lunch_type)).getText().length() > 0);
        // Its servings row shows the share of the day's protein a serving gives.
        View servings = list.getExpandableListAdapter().getChildView(3, 0, false, null, list);
        assertTrue(((TextView) servings.findViewById(R.id.proteinText)).getText().toString().matches("\\d+%"));
        // Its ingredients, and its nutrients in grams (carbs: 45 % of its calories at 4 kcal a gram), logged so by ADD MEAL.
        assertTrue(((TextView) list.getExpandableListAdapter().getChildView(1, 0, false, null, list).findViewById(R.id.instructionText)).length() > 0);
        assertEquals("Calories", ((TextView) recipe.findViewById(R.id.caloriesBottomText)).getText().toString()); // each number is named
        assertEquals("Carbs", ((TextView) recipe.findViewById(R.id.carbsBottomText)).getText().toString());
        assertEquals("Protein", ((TextView) recipe.findViewById(R.id.proteinBottomText)).getText().toString());
        assertEquals("Fat", ((TextView) recipe.findViewById(R.id.fatBottomText)).getText().toString());
        double carbs = Double.parseDouble(((TextView) recipe.findViewById(R.id.lblTotalCalories)).getText().toString().trim()) * 0.45 / 4;
        assertEquals(carbs, Double.parseDouble(((TextView) recipe.findViewById(R.id.lblTotalCarbs)).getText().toString().split(" ")[0]), 0.05);
        assertTrue(AppEntry.waitFor(() -> ReflectionHelpers.getField(recipe, "checkin") != null, 10000)); // the day's calories check-in, read on binding
        AppEntry.runCheckInWork(RuntimeEnvironment.getApplication(), () -> recipe.findViewById(R.id.startPlan).performClick()); // the meal's food check-in
        AppEntry.runCheckInWork(RuntimeEnvironment.getApplication(), () -> { }); // the day's calories check-in
        assertTrue(AppEntry.waitFor(() -> user.data.get("checkins") != null && !user.data.get("checkins").findParents("foods").isEmpty(), 10000));
        assertEquals(carbs, user.data.get("checkins").findParents("foods").get(0).path("nutrition").path("totalCarbs").asDouble(), 0.01);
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
