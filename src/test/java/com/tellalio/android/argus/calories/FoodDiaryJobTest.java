package com.tellalio.android.argus.calories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.calories.activity.AddFoodActivity;
import com.tellalio.android.argus.calories.activity.AddRecipeItemsActivity;
import com.tellalio.android.argus.calories.activity.EditEntryActivity;
import com.tellalio.android.argus.calories.activity.GetStartedActivity;
import com.tellalio.android.argus.calories.activity.GoalBodyDetailSetupActivity;
import com.tellalio.android.argus.calories.activity.GoalLevelSetupActivity;
import com.tellalio.android.argus.calories.activity.GoalWeightSetupActivity;
import com.tellalio.android.argus.calories.activity.MatchBarCodeActivity;
import com.tellalio.android.argus.calories.activity.ScanBarCodeActivity;
import com.tellalio.android.argus.calories.activity.NutritionActivity;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.calories.fragment.NutritionCaloriesFragment;
import com.tellalio.android.argus.check_ins.CheckInsCursor;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity;
import com.tellalio.android.argus.goal.AZGoal;
import com.tellalio.android.argus.goal.GoalCache;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.testing.Screens;
import com.tellalio.backend.Store;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The food diary, opened by the calories dashboard link once a new user has set a calorie goal through
 * the goal wizard (the add menu's Food); a meal's add
 * button opens the food search, the stand-in's v2/food?q= answers it, and the picked foods' calories
 * are summed; a scanned barcode is matched by v2/food?upc=. The wizard's Get started opens the diary
 * too, on a new day, whose check-in the foods the searches log join.
 */
@RunWith(RobolectricTestRunner.class)
public class FoodDiaryJobTest {

    @After
    public void endServices() {
        AppEntry.closeScreens();
        AZGoal goal = GoalCache.Companion.getInstance().getGoal("consumedcalories", null);
        if (goal != null) {
            GoalCache.Companion.getInstance().removeGoal(goal);
        }
    }

    /** A new user's Food on the add menu opens the goal wizard: weight, activity level, body details; its budget becomes the calorie goal, shown by the screen this returns (GetStartedActivity). */
    public static Intent setCalorieGoalThroughTheWizard(MainActivity main) throws Exception {
        GoalWeightSetupActivity weight = (GoalWeightSetupActivity) AppEntry.open(AppEntry.addMenuItem(main, R.string.new_fab_calories));
        // Next answers once the profile has arrived.
        assertTrue(AppEntry.waitFor(() -> {
            weight.findViewById(R.id.setup_next).performClick();
            return shadowOf(weight).peekNextStartedActivity() != null;
        }, 10000));
        GoalLevelSetupActivity level = (GoalLevelSetupActivity) AppEntry.open(Screens.next(weight, GoalLevelSetupActivity.class));
        level.findViewById(R.id.nextbtn).performClick();
        GoalBodyDetailSetupActivity body = (GoalBodyDetailSetupActivity) AppEntry.open(Screens.next(level, GoalBodyDetailSetupActivity.class));
        View calculate = body.findViewById(R.id.calculate);
        assertTrue(AppEntry.waitFor(calculate::hasOnClickListeners, 10000));
        calculate.performClick();
        return Screens.next(body, GetStartedActivity.class);
    }

    /** A meal's add button in the diary opens the food search. */
    private AddFoodActivity mealSearch() throws Exception {
        return (AddFoodActivity) AppEntry.open(mealAdd(diary(), 0));
    }

    /** The food search the add button of the diary's meal (0 breakfast, 1 lunch, 2 dinner) starts. */
    private static Intent mealAdd(NutritionActivity diary, int meal) throws Exception {
        ExpandableListView meals = diary.findViewById(R.id.dairy_list_view);
        meals.getExpandableListAdapter().getGroupView(meal, false, null, meals).findViewById(R.id.header_add).performClick();
        return Screens.next(diary, AddFoodActivity.class);
    }

    /** The search finds the food by the query and the user taps it, then Log logs the picked foods. */
    private static void logFoods(AddFoodActivity search, String... queries) throws Exception {
        ExpandableListView results = search.findViewById(R.id.listview);
        for (String query : queries) {
            ((SearchView) search.findViewById(R.id.searchtext)).setQuery(query, true);
            assertTrue(AppEntry.waitFor(() -> results.getExpandableListAdapter().getChildrenCount(0) == 1
                    && ((FoodSearchData) results.getExpandableListAdapter().getChild(0, 0)).getName().toLowerCase().contains(query), 5000));
            results.getExpandableListAdapter().getChildView(0, 0, false, null, results).performClick();
        }
        AppEntry.runCheckInWork(RuntimeEnvironment.getApplication(), () -> search.findViewById(R.id.activity_log).performClick());
    }

    /** The foods the diary shows in the meal, by name. */
    private static List<String> foods(NutritionActivity diary, int meal) {
        ExpandableListAdapter meals = ((ExpandableListView) diary.findViewById(R.id.dairy_list_view)).getExpandableListAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < meals.getChildrenCount(meal) - 1; i++) { // the last row adds a food
            names.add(((FoodSearchData) meals.getChild(meal, i)).getName());
        }
        return names;
    }

    /** The meal and name of each food in the user's day check-in on the stand-in; null while it has none. */
    private static List<String> foodsOnTheStandIn(Store.User user) {
        synchronized (user) {
            for (JsonNode checkIn : user.data.getOrDefault("checkins", MissingNode.getInstance())) {
                if ("consumedcalories".equals(checkIn.path("type").asText())) {
                    List<String> foods = new ArrayList<>();
                    checkIn.path("foods").forEach(food -> foods.add(food.path("meal").asText() + " " + food.path("name").asText()));
                    return foods;
                }
            }
        }
        return null;
    }

    /** The phone loses its connection, or has it back, as the app hears it. */
    private static void connected(NetworkInfo network) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The search's Barcode tab opens the scanner when it is touched, not before. */
    private static Intent barcodeTab(AddFoodActivity search) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(search).peekNextStartedActivity());
        AppEntry.rowWithText(search.findViewById(R.id.view_pager_tab_view), search.getString(R.string.food_tab_barcode)).performClick();
        return Screens.next(search, ScanBarCodeActivity.class);
    }

    /** A new user sets a calorie goal, and the diary's link then opens the diary (not the wizard). */
    private NutritionActivity diary() throws Exception {
        AppEntry.signIn("food" + System.nanoTime() + "@example.com");
        MainActivity main = AppEntry.mainScreen();
        setCalorieGoalThroughTheWizard(main);
        return openDiary();
    }

    /** The calories dashboard link opens the diary once a calorie goal is set. */
    public static NutritionActivity openDiary() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("com.cyvoria.glucosebuddyfree://calories/dashboard"));
        ParseDeepLinkActivity parse = Robolectric.buildActivity(ParseDeepLinkActivity.class, link).setup().get();
        return (NutritionActivity) AppEntry.open(Screens.next(parse, NutritionActivity.class));
    }

    @Test
    public void everyGroupOfTheDiaryHasItsHeader() throws Exception {
        ExpandableListView groups = diary().findViewById(R.id.dairy_list_view);
        for (int group = 0; group < groups.getExpandableListAdapter().getGroupCount(); group++) { // water's included
            assertNotNull(groups.getExpandableListAdapter().getGroupView(group, false, null, groups).findViewById(R.id.header_title));
        }
    }

    /**
     * Get started opens the diary on a new day, which stores the day's empty check-in; its upload waits for the
     * phone's connection, back once Dinner's add was tapped. The two foods logged then, and Lunch's after them,
     * join that check-in: in the diary and on the stand-in.
     */
    @Test
    public void foodsLoggedFromTheDiaryOfANewDayJoinItsCheckIn() throws Exception {
        Store.User user = AppEntry.signIn("food" + System.nanoTime() + "@example.com");
        Application app = RuntimeEnvironment.getApplication();
        GetStartedActivity started = (GetStartedActivity) AppEntry.open(setCalorieGoalThroughTheWizard(AppEntry.mainScreen()));
        CheckInsSyncService sync = AppEntry.bindSyncService(app);
        NetworkInfo network = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        connected(null);
        started.findViewById(R.id.getstartedbtn).performClick();
        NutritionActivity diary = (NutritionActivity) AppEntry.open(Screens.next(started, NutritionActivity.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the diary reads its day 2 s after it shows
        assertTrue(AppEntry.waitFor(() -> {
            try (CheckInsCursor day = sync.queryCheckInsByType("consumedcalories", null)) {
                return day.getCount() == 1;
            }
        }, 10000)); // a new day: the diary stores its empty check-in, whose copy Dinner's add hands the search
        Intent dinner = mealAdd(diary, 2);
        connected(network);
        assertTrue(AppEntry.waitFor(() -> foodsOnTheStandIn(user) != null, 10000)); // the day's check-in uploaded
        logFoods((AddFoodActivity) AppEntry.open(dinner), "chicken", "bread");
        assertTrue(AppEntry.waitFor(() -> foods(diary, 2).equals(Arrays.asList("Chicken breast", "White bread")), 10000));
        assertTrue(AppEntry.waitFor(() -> Arrays.asList("dinner Chicken breast", "dinner White bread").equals(foodsOnTheStandIn(user)), 10000));

        logFoods((AddFoodActivity) AppEntry.open(mealAdd(diary, 1)), "banana");
        assertTrue(AppEntry.waitFor(() -> foods(diary, 1).equals(Arrays.asList("Banana")), 10000));
        assertEquals(Arrays.asList("Chicken breast", "White bread"), foods(diary, 2));
        assertTrue(AppEntry.waitFor(() -> Arrays.asList("dinner Chicken breast", "dinner White bread", "lunch Banana").equals(foodsOnTheStandIn(user)), 10000));
    }

    @Test
    public void aMealsSearchFindsFoodsAndSumsTheirCalories() throws Exception {
        AddFoodActivity search = mealSearch();
        ((SearchView) search.findViewById(R.id.searchtext)).setQuery("apple", true);
        ExpandableListView results = search.findViewById(R.id.listview);
        assertTrue(AppEntry.waitFor(() -> results.getExpandableListAdapter().getChildrenCount(0) == 2, 5000));
        FoodSearchData apple = (FoodSearchData) results.getExpandableListAdapter().getChild(0, 0);
        assertEquals("Apple", apple.getName());
        assertEquals(0.14 * 182, CaloriesManager.getTotalCarbsFromFood(apple), 0.01); // a medium apple's 25 g of carbs, as the diary counts them
        for (int i = 0; i < 2; i++) {
            results.getExpandableListAdapter().getChildView(0, i, false, null, results).performClick();
        }
        // Apple 0.52 kcal/g x 182 g + apple pie 2.37 kcal/g x 125 g
        assertEquals(search.getString(R.string.food_calories_format, Math.round(0.52 * 182 + 2.37 * 125)),
                ((TextView) search.findViewById(R.id.lblTotalCals)).getText().toString());
    }

    @Test
    public void aScannedBarcodeOpensTheFoodTheStandInHasForIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AddFoodActivity search = mealSearch();
        Intent scan = barcodeTab(search);
        shadowOf(search).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "0001"));
        assertEquals("f1", Screens.next(search, EditEntryActivity.class).getStringExtra("id")); // the stand-in's apple
    }

    @Test
    public void theScannedFoodSavedOnItsEntryScreenJoinsTheMeal() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AddFoodActivity search = mealSearch();
        Intent scan = barcodeTab(search);
        shadowOf(search).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "0001"));
        Intent entry = Screens.next(search, EditEntryActivity.class);
        EditEntryActivity editor = (EditEntryActivity) AppEntry.open(entry);
        TextView calories = editor.findViewById(R.id.edit_entry_calories);
        assertTrue(AppEntry.waitFor(() -> calories.getText().length() > 0, 5000)); // the stand-in's apple, loaded
        editor.findViewById(R.id.activity_save).performClick();
        shadowOf(search).receiveResult(entry, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals(calories.getText().toString(), ((TextView) search.findViewById(R.id.lblTotalCals)).getText().toString());
    }

    @Test
    public void aBarcodeTheStandInDoesNotKnowOpensTheMatchScreenWithoutItsNoMatchButton() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AddFoodActivity search = mealSearch();
        Intent scan = barcodeTab(search);
        shadowOf(search).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "9999"));
        Intent match = Screens.next(search, MatchBarCodeActivity.class); // v2/food?upc= answered 404
        assertEquals("9999", match.getStringExtra("barcode"));
        assertEquals(View.INVISIBLE, AppEntry.open(match).findViewById(R.id.bottomLayout).getVisibility());
    }

    /** The recipe tab's add button, then "new food": its name, serving size and servings per container, then Save. */
    private AddRecipeItemsActivity newFoodSaved(String servingsPerContainer) throws Exception {
        AddFoodActivity search = mealSearch();
        ExpandableListView recipes = search.findViewById(R.id.recent_list_view);
        recipes.getExpandableListAdapter().getGroupView(0, true, null, recipes).findViewById(R.id.add_recipe).performClick();
        AddRecipeItemsActivity add = (AddRecipeItemsActivity) AppEntry.open(Screens.next(search, AddRecipeItemsActivity.class));
        add.findViewById(R.id.recipes_item_new_food).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) add.findViewById(R.id.cell_item_name)).setText("Porridge");
        ((EditText) add.findViewById(R.id.cell_serving_size)).setText("1 bowl");
        ((EditText) add.findViewById(R.id.cell_serving_count)).setText(servingsPerContainer);
        add.findViewById(R.id.btn_calories_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return add;
    }

    /** The servings per container typed for a new food go with the food its nutrition form posts. */
    @Test
    public void aNewFoodKeepsItsServingsPerContainer() throws Exception {
        AddRecipeItemsActivity add = newFoodSaved("2");
        assertEquals(Double.valueOf(2.0), ((NutritionCaloriesFragment) add.getActiveFragment()).getMapFood().getTotalServings());
    }

    /** A new food's lone "." typed as its calories is answered with a message on Save, and the nutrition form stays open. */
    @Test
    public void aCalorieCountThatIsNoNumberIsAnsweredWithAMessage() throws Exception {
        AddRecipeItemsActivity add = newFoodSaved("1");
        EditText calories = add.getWindow().getDecorView().findViewWithTag(CaloriesManager.CALORIES);
        calories.setText(".");
        add.findViewById(R.id.btn_calories_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(calories.isShown());
    }

    /** A long press on the recipe tab's header, and Yes if the screen asks to delete a recipe, leaves the user's recipe listed. */
    @Test
    public void aYesOnTheRecipeHeadersLongPressLeavesTheRecipes() throws Exception {
        Store.User user = AppEntry.signIn("food" + System.nanoTime() + "@example.com");
        setCalorieGoalThroughTheWizard(AppEntry.mainScreen());
        user.data.put("recipes", new ObjectMapper().readTree("[{\"id\":\"r1\",\"name\":\"Lentil soup\",\"type\":\"recipe\",\"totalServings\":2,"
                + "\"nutrition\":{\"calories\":0.8},\"servingSizes\":[{\"unit\":\"bowl\",\"servingWeight\":\"250\"}]}]"));
        AddFoodActivity search = (AddFoodActivity) AppEntry.open(mealAdd(openDiary(), 0));
        ExpandableListView recipes = search.findViewById(R.id.recent_list_view);
        assertTrue(AppEntry.waitFor(() -> recipes.getExpandableListAdapter().getChildrenCount(0) == 1, 5000));
        View header = recipes.getExpandableListAdapter().getGroupView(0, true, null, recipes);
        recipes.getOnItemLongClickListener().onItemLongClick(recipes, header, 0, 0);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        if (ask != null && ask.isShowing()) {
            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Lentil soup", ((FoodSearchData) recipes.getExpandableListAdapter().getChild(0, 0)).getName());
    }
}
