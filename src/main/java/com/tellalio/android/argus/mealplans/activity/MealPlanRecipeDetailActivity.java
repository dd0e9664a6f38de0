/*
 * Shows one meal-plan recipe as a five-group expandable list under a sticky picture header, and
 * lets the user log it as eaten. The groups are title, ingredients, instructions, a servings row
 * with goal progress bars, and nutrition facts. The recipe comes from the intent, either directly
 * or picked from a day plan by meal type. onCreate reads the nutrition metadata, builds the
 * adapter through refreshData and binds the check-in sync service, whose callback stores today's
 * calories check-in. Enter or Done in the servings field rebuilds mMealDictionary through
 * reloadNutritionDic, which feeds the total labels and nutrition rows; reloadProgress then parses
 * those labels back into percentages.
 */
package com.tellalio.android.argus.mealplans.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.BaseApplication;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.CaloriesInfoData;
import com.tellalio.android.argus.api.model.CaloriesNutritionData;
import com.tellalio.android.argus.api.model.CaloriesNutritionModel;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.CheckInSocialDataBundle;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.api.model.Privacy;
import com.tellalio.android.argus.api.model.ServingSizeData;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI;
import com.tellalio.android.argus.check_ins.sync.CheckinsSyncServiceConnectionHelper;
import com.tellalio.android.argus.check_ins.sync.helpers.CheckinServiceHelper;
import com.tellalio.android.argus.common.BaseCommonActivity;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.mealplans.model.DayPlan;
import com.tellalio.android.argus.mealplans.model.MealPlanRecipe;
import com.tellalio.android.argus.utils.ErrorHandlingKt;
import com.tellalio.android.argus.utils.KeyboardUtils;
import com.tellalio.android.argus.utils.NumberFormatUtils;
import com.tellalio.android.argus.utils.TextUtils;
import com.tellalio.android.argus.utils.UiUtils;
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.instantheartrate.utils.Utils;
import com.google.gson.Gson;

import io.reactivex.disposables.CompositeDisposable;

import it.carlom.stikkyheader.core.StikkyHeaderBuilder;

import java.text.NumberFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MealPlanRecipeDetailActivity extends BaseCommonActivity {
  /**
   * Request code used by both startForResult variants; the caller gets RESULT_OK only through the
   * add button's logging path.
   */
  public static final int ADD_RECIPE_RESULT = 1001;

  /**
   * Plain launch from a day plan. onCreate picks the breakfast, lunch or dinner recipe from it by
   * mealType, so mealType must be one of those three upper-case strings for a recipe to be shown.
   */
  public static void start(Context context, DayPlan dayPlan, String mealType) {
    Intent intent = new Intent(context, MealPlanRecipeDetailActivity.class);
    intent.putExtra(SINGLE_DAY_PLAN, dayPlan);
    intent.putExtra(MEAL_TYPE, mealType);
    context.startActivity(intent);
  }

  /**
   * Starts the activity for a result with the given day plan.
   *
   * @param activity   Activity instance
   * @param dayPlan    day Plan object
   * @param  mealType  Current meal type
   */
  public static void startForResult(Activity activity, DayPlan dayPlan, String mealType) {
    Intent intent = new Intent(activity, MealPlanRecipeDetailActivity.class);
    intent.putExtra(SINGLE_DAY_PLAN, dayPlan);
    intent.putExtra(MEAL_TYPE, mealType);
    activity.startActivityForResult(intent, ADD_RECIPE_RESULT);
  }


  /**
   * Starts the activity for a result with the given recipe.
   *
   * @param activity       Activity instance
   * @param selectedRecipe Selected recipe object
   * @param mealType       Current meal type
   */
  public static void startForResult(Activity activity, MealPlanRecipe selectedRecipe,
                                    String mealType) {
    // No day plan is passed here, so onCreate keeps this recipe as given and skips the meal-type
    // switch.
    Intent intent = new Intent(activity, MealPlanRecipeDetailActivity.class);
    intent.putExtra(MEAL_PLAN_RECIPE, selectedRecipe);
    intent.putExtra(MEAL_TYPE, mealType);
    activity.startActivityForResult(intent, ADD_RECIPE_RESULT);
  }


  /**
   * Intent extra keys. The day-plan and recipe extras are alternatives; when a day plan is
   * present, onCreate replaces the recipe extra with the recipe chosen from it.
   */
  private static final String SINGLE_DAY_PLAN = "SingleDayPlan";
  private static final String MEAL_TYPE = "MEAL_TYPE";
  private static final String MEAL_PLAN_RECIPE = "MealPlanRecipe";

  @BindView(R.id.recipe_detailed_list)
  protected ExpandableListView mRecipeDetailedList;

  private ImageView mRecipeIconDot;
  @BindView(R.id.startPlan)
  protected RelativeLayout startPlan;
  @BindView(R.id.startPlanText)
  protected TextView startPlanText;
  @BindView(R.id.mealName)
  protected TextView mealName;
  @BindView(R.id.mealTitle)
  protected TextView mealTitle;

  /**
   * Points at the text view of whichever ingredient or instruction row getChildView inflated last,
   * and is filled within that same call.
   */
  private TextView mInstructionIngrediantsText;
  @BindView(com.cyvoria.glucosebuddyfree.R.id.imageview)
  protected ImageView mImageView;
  /**
   * Created in refreshData during onCreate; onResume and the servings editor action both call
   * notifyDataSetChanged on it.
   */
  private ReceipesNutritionsAdapter mNutritionsAdapter;
  private DayPlan mDayPlan;
  private MealPlanRecipe mMealPlanRecipe;
  private String mMealType;
  @BindView(com.cyvoria.glucosebuddyfree.R.id.lblTotalCalories)
  protected TextView mLblTotalCalories;
  @BindView(com.cyvoria.glucosebuddyfree.R.id.lblTotalCarbs)
  protected TextView mLblTotalCarbs;
  @BindView(com.cyvoria.glucosebuddyfree.R.id.lblTotalFat)
  protected TextView mLblTotalFats;
  @BindView(com.cyvoria.glucosebuddyfree.R.id.lblTotalProtien)
  protected TextView mLblTotalProteins;

  /**
   * Nutrition metadata read in onCreate. getInfo supplies per-key calculation data for
   * reloadNutritionDic, and getNutritions lists the rows of group 4.
   */
  private CaloriesNutritionModel mNutritionData;
  private SharedPreferences mSharedPreferences;
  private Gson gson;
  private NumberFormat numberFormat;
  private MapWrapper wrapper;
  /**
   * Gson target for the JSON stored under MICRO_NUTRITION_PERCENTAGE_KEY; the stored object needs
   * a myMap field of string pairs for goals to load.
   */
  public class MapWrapper {
    private HashMap<String, String> myMap = new HashMap<String, String>();

    public HashMap<String, String> getMyMap() {
      return myMap;
    }

  }

  /**
   * Recommended goals loaded in refreshData; stays an empty map when nothing is stored.
   */
  HashMap<String, String> nutritionRecommendedGoals = new HashMap<String, String>();
  private static final String MICRO_NUTRITION_PERCENTAGE_KEY =
      "argus_macronutrient_percentage";
  /**
   * Nutrient values scaled to the current number of servings. populateFrom reads it for each
   * nutrition row, and every reloadNutritionDic call rebuilds it from scratch.
   */
  private Map<String, Double> mMealDictionary;
  /**
   * Whether the nutrition-facts group is open. It starts true because refreshData expands every
   * group, and it picks the up or down arrow in getGroupView.
   */
  private boolean groupExpanded = true;
  RelativeLayout mEmptyView;
  EditText mNumberServingCount;
  /**
   * Servings multiplier passed to reloadNutritionDic and logged by the add button. onResume resets
   * it to 1.0, and the servings field's TextWatcher changes it.
   */
  private Double mCurrentNumberOfServing = CaloriesManager.NUMBER_OF_SERVINGS;
  private TextView bullets;
  ProgressBar calsProgressbar;
  @BindView(R.id.caloriesBottomText)
  protected TextView calLabel;
  @BindView(R.id.proteinBottomText)
  protected TextView proteinLabel;
  @BindView(R.id.carbsBottomText)
  protected TextView carbsLabel;
  @BindView(R.id.fatBottomText)
  protected TextView fatLabel;
  ProgressBar proteinProgressbar;
  ProgressBar carbsProgressbar;
  ProgressBar fatProgressbar;
  @BindView(com.cyvoria.glucosebuddyfree.R.id.cross)
  protected CenteredCustomFontView crossview;
  TextView calorieText;
  TextView proteinText;
  TextView carText;
  TextView fatText;
  boolean appInstalled = false;
  /**
   * Raw text last typed into the servings field. When non-empty it is shown back exactly as typed
   * (for example "1."); otherwise the field shows numberOfServings().
   */
  private String servingValue = "";
  /**
   * Today's calories check-in, set asynchronously once the sync service connects and null until
   * then.
   */
  private CheckIn checkin;
  private CheckinsSyncServiceConnectionHelper serviceHelper;
  /**
   * Collects the check-in and profile subscriptions so onDestroy can dispose them together.
   */
  private CompositeDisposable disposables = new CompositeDisposable();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    UiUtils.setupFullscreen(this);
    setContentView(R.layout.activity_mealplan_recipe_details);
    ButterKnife.bind(this);

    mSharedPreferences = getSharedPreferences("Calories_Weight", Context.MODE_PRIVATE);
    // Close icon glyph from the icon map; tapping it finishes without setting a result.
    crossview.setText(ArgusIconMap.getInstance().get("close"));
    crossview.setOnClickListener(view -> finish());
    mMealType = getIntent().getStringExtra(MEAL_TYPE);
    // The meal name and title views are hidden; the recipe name is shown in the list's first group
    // instead.
    mealName.setVisibility(View.GONE);
    mealTitle.setVisibility(View.GONE);
    startPlanText.setText("ADD MEAL");
    // The add button branches on the application's logger tag. The heart-rate build offers the
    // companion app; otherwise the recipe is logged as one food entry of mCurrentNumberOfServing
    // servings.
    startPlan.setOnClickListener(v -> {
      if (((BaseApplication) getApplication())
        .getDefaultLoggerTag().equalsIgnoreCase("HeartRate")) {
        // Cancellable dialog whose OK opens the companion app or its store page; Cancel leaves the
        // activity open.
        new AlertDialog.Builder(MealPlanRecipeDetailActivity.this)
          .setCancelable(true)
          .setMessage(R.string.ihr_cm_dialog)
          .setPositiveButton(R.string.action_ok,
            (dialog, which) -> {
              openPlayStoreApp();
            })
          .setNegativeButton(R.string.action_cancel,
            null).create().show();
      } else {
        // The social check-in is inserted first so its remote id can be attached to the calories
        // entry below.
        String socialFoodCheckinID = createSocialFoodCheckin();
        FoodSearchData foodData = new FoodSearchData();
        foodData.setMeal(mMealType);
        foodData.setName(mMealPlanRecipe.name);
        foodData.setId(mMealPlanRecipe.id);
        foodData.setParentId(mMealPlanRecipe.id);
        foodData.setType("meal_plan_recipe");
        foodData.setNutrition(mMealPlanRecipe.nutrition);
        foodData.setNumberOfServings(mCurrentNumberOfServing);
        foodData.setPlanId(mMealPlanRecipe.id);
        // Recipes are logged with a single serving size of unit "1 Serving" and weight "1". The
        // quantity therefore lives only in numberOfServings; 1.5 servings logs 1.5 of that unit.
        ServingSizeData servingSizeData = new ServingSizeData();
        servingSizeData.setUnit("1 Serving");
        servingSizeData.setServingWeight("1");
        foodData.setServingSize(servingSizeData);
        foodData.setServingSizes(Collections.singletonList(servingSizeData));
        // createCaloriesCheckin writes nothing while checkin is still null, so the calories entry
        // depends on the service callback having run. setResult and finish follow in either case.
        createCaloriesCheckin(socialFoodCheckinID, Collections.singletonList(foodData));
        setResult(RESULT_OK, new Intent());
        finish();
      }
    });

    // The click listener above reads mMealPlanRecipe only when tapped, by which time these extras
    // have been read.
    mDayPlan = getIntent().getParcelableExtra(SINGLE_DAY_PLAN);
    mMealPlanRecipe = getIntent().getParcelableExtra(MEAL_PLAN_RECIPE);

    // A meal type outside the three cases leaves mMealPlanRecipe as read from the extras.
    if (mDayPlan != null) {
      switch (mMealType) {
        case "BREAKFAST":
          mMealPlanRecipe = mDayPlan.getBreafast();
          // The analytics event is sent when the screen opens from a day plan, not when the add
          // button is pressed.
          logCleverTapEvent(mMealPlanRecipe.name, "BREAKFAST");
          break;
        case "LUNCH":
          mMealPlanRecipe = mDayPlan.getLunch();
          logCleverTapEvent(mMealPlanRecipe.name, "LUNCH");
          break;
        case "DINNER":
          mMealPlanRecipe = mDayPlan.getDinner();
          logCleverTapEvent(mMealPlanRecipe.name, "DINNER");
          break;
      }
    }
    // Must be read before refreshData, because reloadNutritionDic and the adapter's child counts
    // use it.
    mNutritionData = CaloriesManager.readNutritionData(this);
    View headerView = findViewById(com.cyvoria.glucosebuddyfree.R.id.header);
    // Pins the picture header above the list and lets it shrink to a 77 dp minimum as the list
    // scrolls.
    StikkyHeaderBuilder.stickTo(mRecipeDetailedList)
      .setHeader(headerView)
      .minHeightHeader(Utils.getInstance(MealPlanRecipeDetailActivity.this).dp2px(77))
      .build();
    LayoutInflater inflater = (LayoutInflater) this
      .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Added as a list footer, so it scrolls below the nutrition facts.
    View footerView = inflater.inflate(R.layout.calories_footer_layout, null, false);
    mRecipeDetailedList.addFooterView(footerView);

    if (mMealPlanRecipe != null) {
      //load cover image
      PicassoImageLoader.getInstance()
        .load(mMealPlanRecipe.pictureUrl)
        .into(mImageView);
      // Appends an empty instruction so the instructions group ends with a blank row. getChildView
      // hides the bullet for empty text.
      mMealPlanRecipe.instructions.add("");
    }

    numberFormat = NumberFormatUtils.newInstance();
    // The adapter is built before the service is bound; the service callback only fills checkin
    // and never touches the list.
    refreshData();
    setupServiceConnection();
  }

  /**
   * Sends the analytics event with the recipe name and the meal slot it came from.
   */
  private void logCleverTapEvent(String mealPlanRecipeItem,
      String recipeType) {
    new CleverTapEventsLogger().logMealPlanRecipeEvents("Meal Plan - Recipe Logged",
        mealPlanRecipeItem,
        recipeType);
  }

  /**
   * Returns true when the package manager resolves the package; its NameNotFoundException for an
   * absent package is mapped to false.
   */
  private boolean appInstalledOrNot(String uri) {
    PackageManager pm = getPackageManager();
    try {
      pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
    }

    return false;
  }

  /**
   * Opens the companion app when it is installed, otherwise its store page through the market
   * scheme. If no activity handles market links, the ActivityNotFoundException falls back to the
   * web store URL. Both carry the encoded referrer "IHR".
   */
  private void openPlayStoreApp() {
    try {
      appInstalled = appInstalledOrNot("com.tellalio.android.caloriesbuddy");
      if (!appInstalled) {
        startActivity(new Intent(Intent.ACTION_VIEW,
          Uri.parse("market://details?id=com.tellalio.android.caloriesbuddy&referrer="
            + Uri.encode("IHR"))));
      } else {
        openApp("com.tellalio.android.caloriesbuddy");
      }
    } catch (ActivityNotFoundException anfe) {
      startActivity(new Intent(Intent.ACTION_VIEW,
        Uri.parse("https://play.google.com/store/apps/details?id=com.tellalio"
          + ".android.caloriesbuddy&referrer=" + Uri.encode("IHR"))));
    }
  }

  /**
   * Starts a named deep-link activity inside the given package with a custom-scheme URI carrying
   * LaunchedFrom=IHR-CM. The uri parameter is used as the package name, not as intent data.
   */
  private void openApp(String uri) {
    Intent intent = new Intent();
    Uri.Builder builder = new Uri.Builder();
    builder.scheme("com.cyvoria.glucosebuddyfree");
    builder.authority("open-launcher-signin");
    builder.appendQueryParameter("LaunchedFrom", "IHR-CM");
    Uri data = builder.build();
    intent.setData(data);
    intent.setClassName(uri,
      "com.tellalio.android.argus.deeplink.ParseDeepLinkActivity");
    startActivity(intent);
  }

  /**
   * Binds the sync service. The ready listener ignores the connected flag and always calls
   * getTodayCheckin with the service it receives.
   */
  private void setupServiceConnection() {
    serviceHelper = new CheckinsSyncServiceConnectionHelper(this);
    serviceHelper.setOnServiceReadyListener((service, connected) -> getTodayCheckin(service));
    serviceHelper.bindService();
  }

  /**
   * Requests the calories check-in for the current time's day and keeps it for
   * createCaloriesCheckin. Errors are only logged, so checkin stays null.
   */
  private void getTodayCheckin(CheckInsSyncService service) {
    disposables.add(
      CheckinServiceHelper.getCaloriesCheckin(service, System.currentTimeMillis()).subscribe(checkIn -> {
        this.checkin = checkIn;
      }, throwable -> {
        ErrorHandlingKt.getLogOnError().invoke(throwable);
      })
    );
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Disposing stops profile and check-in callbacks from writing to fields or views after
    // destruction. The unbind is guarded because serviceHelper is assigned only at the end of
    // onCreate.
    disposables.dispose();
    if (serviceHelper != null) {
      serviceHelper.unbindService();
    }
  }

  /**
   * Puts the given foods under the current meal type into today's check-in and saves it through
   * the sync API. For example, meal type "LUNCH" with one food builds the map {LUNCH=[food]}.
   */
  private void createCaloriesCheckin(String socialFoodCheckinId, List<FoodSearchData> dataList) {
    //Create CalorieCheckIn
    if (checkin == null) {
      return;
    }

    Map<String, List<FoodSearchData>> foodsMap = new HashMap<>();
    foodsMap.put(mMealType, dataList);
    CaloriesManager.updateCheckin(checkin, foodsMap, socialFoodCheckinId);
    CheckinSyncServiceAPI.createOrUpdateCheckin(this, checkin);
  }

  /**
   * Creates a "food" social check-in with the recipe picture and default privacy, inserts it, and
   * returns its remote id for linking.
   */
  private String createSocialFoodCheckin() {
    CheckIn socialFoodCheckin = new CheckIn("food", null);
    CheckInSocialDataBundle bundle = new CheckInSocialDataBundle();
    bundle.setImageUri(Uri.parse(mMealPlanRecipe.pictureUrl));
    bundle.setPrivacy(Privacy.DEFAULT_VALUE.getIntValue());
    bundle.addCheckInSocialData(socialFoodCheckin);
    CheckinSyncServiceAPI.insertCheckin(this, socialFoodCheckin);
    return socialFoodCheckin.getRemoteId();
  }

  /**
   * Each return to the screen resets servings to 1 and discards typed text, then recomputes totals
   * and redraws the rows. mNutritionsAdapter is non-null here because onCreate, which calls
   * refreshData, runs before onResume.
   */
  @Override protected void onResume() {
    super.onResume();
    if (mMealPlanRecipe != null && mMealPlanRecipe.nutrition != null) {
      mCurrentNumberOfServing = 1.0;
      servingValue = "";
      reloadNutritionDic(1.0, mCurrentNumberOfServing);
      mNutritionsAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Loads stored goals, computes the initial nutrition dictionary, then attaches the adapter and
   * opens all five groups. The expandGroup calls need the adapter already set.
   */
  private void refreshData() {
    wrapper = new MapWrapper();
    gson = new Gson();
    // Gson returns null for an empty stored string, so the null check below keeps the default
    // empty goals map.
    String mapString = (mSharedPreferences.getString (MICRO_NUTRITION_PERCENTAGE_KEY, ""));
    wrapper = gson.fromJson(mapString, MapWrapper.class);
    if (wrapper != null) {
      nutritionRecommendedGoals = wrapper.getMyMap();
    }
    reloadNutritionDic(1.0, mCurrentNumberOfServing);
    mNutritionsAdapter = new ReceipesNutritionsAdapter();
    mRecipeDetailedList.setAdapter(mNutritionsAdapter);
    mRecipeDetailedList.expandGroup(0);
    mRecipeDetailedList.expandGroup(1);
    mRecipeDetailedList.expandGroup(2);
    mRecipeDetailedList.expandGroup(3);
    mRecipeDetailedList.expandGroup(4);
    // Groups 0 to 3 consume the click (return true) and so cannot collapse. Group 4 toggles
    // normally and flips groupExpanded, showing the arrow when it is about to collapse. downarrow
    // is whichever arrow view getGroupView found last.
    mRecipeDetailedList.setOnGroupClickListener((parent, v, groupPosition, id) -> {
      if (groupPosition == 0 || groupPosition == 1 || groupPosition == 2 || groupPosition == 3) {
        downarrow.setVisibility(View.GONE);
        return true;
      } else {
        if (parent.isGroupExpanded(groupPosition)) {
          if (downarrow != null) {
            downarrow.setVisibility(View.VISIBLE);
          }
          groupExpanded = false;
        } else {
          if (downarrow != null) {
            downarrow.setVisibility(View.GONE);
          }
          groupExpanded = true;
        }
        return false;
      }
    });
  }
  /**
   * Scales the recipe's nutrition by servings. A non-null servingWeight swaps the recipe's
   * nutrition for a copy whose servingWeight is servingWeight * 1000 * servings (1.0 with 2
   * servings gives 2000.0); a null one uses CaloriesManager.SERVING_WEIGHT and leaves the recipe
   * map alone. Each key with matching info data is recalculated into mMealDictionary, and the
   * total labels are formatted from the result.
   */
  void reloadNutritionDic(Double servingWeight, Double servings) {
    if (servingWeight == null) {
      servingWeight = CaloriesManager.SERVING_WEIGHT;
    } else {
      if (mMealPlanRecipe == null || mMealPlanRecipe.nutrition == null) {
        return;
      }

      // The copy is filled and then installed through setNutrition, instead of writing into the
      // map the recipe currently holds.
      Map<String, Double> nutritionsDictionary = new HashMap<>(mMealPlanRecipe.nutrition);
      nutritionsDictionary.put("servingWeight", servingWeight * 1000 * servings);
      mMealPlanRecipe.setNutrition(nutritionsDictionary);
    }
    if (mMealPlanRecipe != null && mMealPlanRecipe.nutrition != null) {
      // Starts from the raw values, so keys without info data keep them unchanged.
      mMealDictionary = new HashMap<>(mMealPlanRecipe.nutrition);
      Iterator it = mMealPlanRecipe.nutrition.keySet().iterator();
      while (it.hasNext()) {
        String key = (String) it.next();
        CaloriesInfoData nutritionDataForKey = getCaloriesNutritionDataForKey(key);
        if (nutritionDataForKey != null) {
          Double calculatedValue =
              CaloriesManager.getCaloriesInfoData(nutritionDataForKey, mMealDictionary, key,
                  servings, servingWeight);
          mMealDictionary.put(key, calculatedValue);
        }
      }
      // Written again after the loop, so servingWeight ends up as the scaled weight whatever the
      // loop computed for that key.
      mMealDictionary.put("servingWeight", servingWeight * 1000 * servings);
      CaloriesManager.formatCaloriesLabel(mMealDictionary, mLblTotalCalories, mLblTotalCarbs, mLblTotalFats,
              mLblTotalProteins);
    }
  }

  /**
   * Case-insensitive lookup of info data for a nutrition key, so "Calories" matches "calories". It
   * returns the first match in map iteration order, or null when no key matches.
   */
  CaloriesInfoData getCaloriesNutritionDataForKey(String key) {
    Map<String, CaloriesInfoData> infoDataMap = mNutritionData.getInfo();
    Iterator iterate = infoDataMap.keySet().iterator();
    while (iterate.hasNext()) {
      String tempKey = (String) iterate.next();
      if (tempKey.equalsIgnoreCase(key)) {
        return infoDataMap.get(tempKey);
      }
    }
    return null;
  }

  /**
   * Formats the multiplier with at most three fraction digits, or returns empty for null. The
   * digit limit is set on the shared numberFormat, which reloadProgress also uses.
   */
  String numberOfServings() {
    numberFormat.setMaximumFractionDigits(3);
    if (mCurrentNumberOfServing != null) {
      return numberFormat.format(mCurrentNumberOfServing);
    } else {
      return "";
    }
  }


  /**
   * Arrow view of the most recently bound group header; set in getGroupView and read by the group
   * click listener.
   */
  private TextView downarrow;

  /**
   * Adapter over five fixed groups. It is also the servings field's TextWatcher, so typed values
   * go straight into mCurrentNumberOfServing.
   */
  public class ReceipesNutritionsAdapter extends BaseExpandableListAdapter implements TextWatcher {

    @Override
    public int getGroupCount() {
      return 5;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
      // Child counts are: none for the title, one per ingredient and per instruction, a single
      // servings row, and one per nutrition row. Groups 1 and 2 read mMealPlanRecipe directly, so
      // a recipe must be present once the list is drawn.
      if (groupPosition == 0) {
        return 0;
      } else if (groupPosition == 1) {
        return mMealPlanRecipe.foods.size();
      } else if (groupPosition == 2) {
        return mMealPlanRecipe.instructions.size();
      } else if (groupPosition == 3) {
        return 1;
      } else if (groupPosition == 4) {
        return mNutritionData.getNutritions().size();
      } else {
        return 1;
      }
    }

    @Override
    public Object getGroup(int groupPosition) {
      return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

      // Returns a nutrition row whatever the group. getChildView does not call it and reads its
      // own sources.
      return mNutritionData.getNutritions().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
      return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
      return childPosition;
    }

    @Override
    public boolean hasStableIds() {
      // Ids are positions, which stay stable because the group layout is fixed.
      return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
      // Header cells are reused. The code below first hides the optional parts, then each
      // position's branch re-shows what it needs, so a reused cell drops state from another group.
      if (convertView == null) {
        LayoutInflater infalInflater =
            (LayoutInflater) MealPlanRecipeDetailActivity.this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = infalInflater.inflate(R.layout.cell_edit_group_recent_list, null);
      }

      TextView lblListHeader = (TextView) convertView.findViewById(R.id.cell_recent_lunch_type);
      TextView verified = (TextView) convertView.findViewById(R.id.cell_verified_text);
      RelativeLayout verifiedlayout = (RelativeLayout) convertView.findViewById(R.id.verifiedLayout);
      TextView important_icon = (TextView) convertView.findViewById(R.id.icon_important);
      // Reassigned on every header bind, so the field tracks the last header drawn rather than
      // group 4 specifically.
      downarrow = (TextView) convertView.findViewById(com.cyvoria.glucosebuddyfree.R.id.downarrow);
      RelativeLayout menulist = (RelativeLayout) convertView.findViewById(R.id.menulist);
      RelativeLayout view = (RelativeLayout) convertView.findViewById(R.id.view);
      CenteredCustomFontView customFontView = convertView.findViewById(R.id.edit_recipe);
      customFontView.setText(ArgusIconMap.getInstance().get("edit").toString());
      if (mMealPlanRecipe != null) {
        downarrow.setVisibility(View.GONE);
        verifiedlayout.setVisibility(View.GONE);
        verified.setVisibility(View.GONE);
        important_icon.setVisibility(View.GONE);
        customFontView.setVisibility(View.GONE);

        lblListHeader.setVisibility(View.VISIBLE);
        menulist.setVisibility(View.VISIBLE);

        if (groupPosition == 0) {

          // Title header: the recipe name with the taller group height, plus the verified badge
          // and the important icon.
          lblListHeader.setText(mMealPlanRecipe.name);
          lblListHeader.setTextSize(21.0f);
          Typeface type = Typeface.createFromAsset(MealPlanRecipeDetailActivity.this.getAssets(),
              "fonts/SanFranciscoDisplay-Medium.otf");
          lblListHeader.setTypeface(type);
          lblListHeader.setTextColor(
            ContextCompat.getColor(MealPlanRecipeDetailActivity.this, R.color.light_bluish));
          ViewGroup.LayoutParams params =
              menulist.getLayoutParams();
          params.height = getResources().getDimensionPixelOffset(R.dimen.layout_group_height);
          params.width = ViewGroup.LayoutParams.MATCH_PARENT;
          menulist.setLayoutParams(params);

          ViewGroup.LayoutParams params2 = view.getLayoutParams();
          params2.height = getResources().getDimensionPixelOffset(R.dimen.layout_group_height);
          params2.width = ViewGroup.LayoutParams.MATCH_PARENT;
          view.setLayoutParams(params2);

          menulist.setBackgroundColor(
            ContextCompat.getColor(MealPlanRecipeDetailActivity.this, R.color.mealplan_bg_color));
          // Replaces the light_bluish color set a few lines above, so the title shows in
          // text_color.
          lblListHeader.setTextColor(
            ContextCompat.getColor(MealPlanRecipeDetailActivity.this, R.color.text_color));
          verifiedlayout.setVisibility(View.VISIBLE);
          verified.setVisibility(View.VISIBLE);
          important_icon.setVisibility(View.VISIBLE);
          // Make the divider transparent
          makeRecipeListDividerTransparent();
        }

        if (groupPosition == 1) {
          lblListHeader.setText("Ingredients");
          lblListHeader.setTextSize(17.0f);
          Typeface type = Typeface.createFromAsset(MealPlanRecipeDetailActivity.this.getAssets(),
              "fonts/SanFranciscoDisplay-Medium.otf");
          lblListHeader.setTypeface(type);
          lblListHeader.setTextColor(
            ContextCompat.getColor(MealPlanRecipeDetailActivity.this, R.color.text_color));
          menulist.setBackgroundColor(
            ContextCompat.getColor(MealPlanRecipeDetailActivity.this, R.color.mealplan_bg_color));
          // Clears the expand indicator on the whole list, not on this group alone.
          mRecipeDetailedList.setGroupIndicator(null);
          ViewGroup.LayoutParams params =
              menulist.getLayoutParams();
          params.height =
              MealPlanRecipeDetailActivity.this.getResources()
                  .getDimensionPixelOffset(R.dimen.layout_height);
          params.width = ViewGroup.LayoutParams.MATCH_PARENT;
          menulist.setLayoutParams(params);

          ViewGroup.LayoutParams params2 = view.getLayoutParams();
          params2.height =
              MealPlanRecipeDetailActivity.this.getResources()
                  .getDimensionPixelOffset(R.dimen.layout_height);
          params2.width = ViewGroup.LayoutParams.MATCH_PARENT;
          view.setLayoutParams(params2);

          // Make the divider transparent
          makeRecipeListDividerTransparent();
        } else if (groupPosition == 2) {
          lblListHeader.setText("Instructions");
          lblListHeader.setTextSize(17.0f);
          Typeface type = Typeface.createFromAsset(MealPlanRecipeDetailActivity.this.getAssets(),
              "fonts/SanFranciscoDisplay-Medium.otf");
          lblListHeader.setTypeface(type);
          lblListHeader.setTextColor(
            ContextCompat.getColor(MealPlanRecipeDetailActivity.this, R.color.text_color));

          menulist.setBackgroundColor(
            ContextCompat.getColor(MealPlanRecipeDetailActivity.this, R.color.mealplan_bg_color));
          mRecipeDetailedList.setGroupIndicator(null);
          ViewGroup.LayoutParams params =
              menulist.getLayoutParams();
          params.height =
              MealPlanRecipeDetailActivity.this.getResources()
                  .getDimensionPixelOffset(R.dimen.layout_height);
          params.width = ViewGroup.LayoutParams.MATCH_PARENT;
          menulist.setLayoutParams(params);

          ViewGroup.LayoutParams params2 = view.getLayoutParams();
          params2.height =
              MealPlanRecipeDetailActivity.this.getResources()
                  .getDimensionPixelOffset(R.dimen.layout_height);
          params2.width = ViewGroup.LayoutParams.MATCH_PARENT;
          view.setLayoutParams(params2);

          // Make the divider transparent
          makeRecipeListDividerTransparent();
        } else if (groupPosition == 3) {

          // The servings group has no visible header: the cell is sized and then hidden, so only
          // its child row shows.
          ViewGroup.LayoutParams params =
              menulist.getLayoutParams();
          params.height = getResources().getDimensionPixelOffset(R.dimen.layout_group_height);
          params.width = ViewGroup.LayoutParams.MATCH_PARENT;
          menulist.setLayoutParams(params);

          view = (RelativeLayout) convertView.findViewById(R.id.view);
          ViewGroup.LayoutParams params2 = view.getLayoutParams();
          params2.height = getResources().getDimensionPixelOffset(R.dimen.layout_group_height);
          params2.width = ViewGroup.LayoutParams.MATCH_PARENT;
          view.setLayoutParams(params2);
          menulist.setBackgroundColor(ContextCompat
              .getColor(MealPlanRecipeDetailActivity.this, R.color.background_color));
          lblListHeader.setText(mMealPlanRecipe.name);
          lblListHeader.setTextSize(15.0f);
          lblListHeader.setTextColor(
            ContextCompat.getColor(MealPlanRecipeDetailActivity.this, R.color.text_color));
          menulist.setVisibility(View.GONE);
          lblListHeader.setVisibility(View.GONE);

          // gray divider between the rows
          makeRecipeListDividerGray();

          // A one-pixel divider makes the gray color visible between rows.
          mRecipeDetailedList.setDividerHeight(1);
        } else if (groupPosition == 4) {
          ViewGroup.LayoutParams params =
              menulist.getLayoutParams();
          params.height =
              MealPlanRecipeDetailActivity.this.getResources()
                  .getDimensionPixelOffset(R.dimen.layout_height);
          params.width = ViewGroup.LayoutParams.MATCH_PARENT;
          menulist.setLayoutParams(params);

          view = (RelativeLayout) convertView.findViewById(R.id.view);
          ViewGroup.LayoutParams params2 = view.getLayoutParams();
          params2.height =
              MealPlanRecipeDetailActivity.this.getResources()
                  .getDimensionPixelOffset(R.dimen.layout_height);
          params2.width = ViewGroup.LayoutParams.MATCH_PARENT;
          view.setLayoutParams(params2);
          // Only this group shows the arrow: up while expanded, down after a collapse, following
          // groupExpanded from the click listener.
          downarrow.setVisibility(View.VISIBLE);
          if (!groupExpanded) {
            downarrow.setBackgroundResource(R.drawable.downarrow);
          } else {
            downarrow.setBackgroundResource(R.drawable.uparrow);
          }
          menulist
              .setBackgroundColor(ContextCompat.getColor(MealPlanRecipeDetailActivity.this, R.color.white));
          lblListHeader.setText(getString(R.string.nutrition_facts));
          lblListHeader.setTextSize(16.0f);
          Typeface type = Typeface.createFromAsset(MealPlanRecipeDetailActivity.this.getAssets(),
              "fonts/SanFranciscoDisplay-Medium.otf");
          lblListHeader.setTypeface(type);
          lblListHeader.setTextColor(
            ContextCompat.getColor(MealPlanRecipeDetailActivity.this, R.color.text_color));

          makeRecipeListDividerGray();
          mRecipeDetailedList.setDividerHeight(1);
        }
      }

      return convertView;
    }

    private void makeRecipeListDividerTransparent() {
      setRecipeListDividerColor(android.R.color.transparent);
    }

    private void makeRecipeListDividerGray() {
      setRecipeListDividerColor(R.color.text_gray);
    }

    /**
     * setDivider applies to the whole list, and every header and child bind sets it again, so the
     * color in effect is the one from the last view bound.
     */
    private void setRecipeListDividerColor(int color) {
      mRecipeDetailedList.setDivider(
        ContextCompat.getDrawable(MealPlanRecipeDetailActivity.this, color));
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
      // A new view is inflated on every call instead of reusing convertView, so the cached field
      // views and listeners below always belong to a fresh row.
      LayoutInflater infalInflater =
          (LayoutInflater) MealPlanRecipeDetailActivity.this
              .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

      EditEntryItemsWrapper nutritionItem = null;
      if (groupPosition == 0) {
        convertView = infalInflater.inflate(R.layout.calories_footer_layout, null);
      } else if (groupPosition == 1 || groupPosition == 2) {
        convertView =
            infalInflater.inflate(R.layout.cell_recipe_detailed_mp_instructions, null);
        mInstructionIngrediantsText =
            (TextView) convertView.findViewById(R.id.instructionText);
        bullets = (TextView) convertView.findViewById(R.id.bullets);
        mRecipeIconDot = (ImageView) convertView.findViewById(R.id.iconCode);
      } else if (groupPosition == 3) {
        convertView =
            infalInflater.inflate(R.layout.cell_meal_plan_recipes_servings, null);
        mNumberServingCount = (EditText) convertView.findViewById(com.cyvoria.glucosebuddyfree.R.id.cell_numberserving_count);
        mEmptyView = (RelativeLayout) convertView.findViewById(R.id.emptyview);
        calsProgressbar = convertView.findViewById(R.id.calsProgressbar);
        carbsProgressbar = convertView.findViewById(R.id.carbsProgressbar);
        fatProgressbar = convertView.findViewById(R.id.fatProgressbar);
        proteinProgressbar = convertView.findViewById(R.id.proteinProgressbar);
        calorieText = convertView.findViewById(R.id.caloriesText);
        carText = convertView.findViewById(R.id.carText);
        proteinText = convertView.findViewById(R.id.proteinText);
        fatText = convertView.findViewById(R.id.fatText);
      } else if (groupPosition == 4) {
        convertView = infalInflater.inflate(R.layout.cell_calories_nutritions, null);
        nutritionItem = new EditEntryItemsWrapper(convertView);
      }

      if (groupPosition == 1) {
        // A null food name shows a placeholder. An empty name keeps the bullet's space but makes
        // it invisible.
        FoodSearchData mealIngredentData = mMealPlanRecipe.foods.get(childPosition);
        String foodName =
            mealIngredentData.getName() != null ? mealIngredentData.getName() : "Missing NAME!";
        mInstructionIngrediantsText.setText(foodName);
        if (!TextUtils.isEmpty(foodName)){
          bullets.setVisibility(View.VISIBLE);
        } else {
          bullets.setVisibility(View.INVISIBLE);
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Margins are raw pixels, not dp.
        params.setMargins(5, 0, 5, 0);
        mRecipeIconDot.setLayoutParams(params);
        mRecipeIconDot.setImageResource(R.drawable.dot_icon_pagecount);
        makeRecipeListDividerTransparent();
      } else if (groupPosition == 2) {
        mInstructionIngrediantsText.setText(mMealPlanRecipe.instructions.get(childPosition));
        // Empty instructions, such as the one appended in onCreate, keep their row but hide the
        // bullet.
        if(mMealPlanRecipe.instructions.get(childPosition).length() > 0){
          bullets.setVisibility(View.VISIBLE);
        } else {
          bullets.setVisibility(View.INVISIBLE);
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(5, 0, 5, 0);
        mRecipeIconDot.setLayoutParams(params);
        mRecipeIconDot.setImageResource(R.drawable.dot_icon_pagecount);
        makeRecipeListDividerTransparent();
      } else if (groupPosition == 3) {
        mEmptyView.setBackgroundColor(
            ContextCompat.getColor(MealPlanRecipeDetailActivity.this, R.color.mealplan_bg_color));
        // Typed text takes priority over the formatted number, so partial input like "2." survives
        // a rebind.
        if (servingValue.length() > 0)
          mNumberServingCount.setText(servingValue);
        else
          mNumberServingCount.setText(numberOfServings());
        int textLength = mNumberServingCount.getText().length();
        // Moves the cursor to the end of the restored text.
        mNumberServingCount.setSelection(textLength);
        // Registered after setText, so restoring the field does not trigger onTextChanged.
        mNumberServingCount.addTextChangedListener(this);
        if (mNumberServingCount != null) {
          mNumberServingCount.setOnEditorActionListener((v, actionId, event) -> {
            // Java binds && tighter than ||, so this fires for an Enter key event, or for the Done
            // action even when event is null. Only here are totals recomputed; typing alone
            // changes the multiplier without updating the labels.
            if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                || (actionId == EditorInfo.IME_ACTION_DONE)) {
              mNumberServingCount.clearFocus();
              KeyboardUtils.hideSoftKeyboard(mNumberServingCount);
              reloadNutritionDic(1.0,
                      mCurrentNumberOfServing);
              reloadProgress();
              mNutritionsAdapter.notifyDataSetChanged();
            }
            // Returning false lets the editor's default action handling run as well.
            return false;
          });
        }
        makeRecipeListDividerGray();
        // The bars parse the total labels, so they show the last reloadNutritionDic result, not
        // input that has not been confirmed yet.
        reloadProgress();
      } else if (groupPosition == 4) {
        CaloriesNutritionData dayData =
            mNutritionData.getNutritions().get(childPosition);
        // The wrapper was created for this fresh row in the group 4 branch above, so it is
        // non-null here.
        nutritionItem.populateFrom(dayData, groupPosition);
        makeRecipeListDividerGray();
      }
      return convertView;
    }

    /**
     * Each percentage is read back from the total labels: the first space-separated token is
     * parsed as a number. The label format must therefore keep the number first. With the 2000
     * default, the goals are protein 125 g, carbs 275 g and fat 44 g. A label of "450 kcal" gives 450
     * / 2000 * 100 = 22.5, shown as 22% because the cast truncates.
     */
    void reloadProgress() {
      // The body runs whenever the profile emits, possibly after binding; it updates the bars and
      // texts from the latest servings row.
      disposables.add(TestProfileRepositoryImpl.INSTANCE.getUser().subscribe(profile -> {
        int budgetCalorie = CaloriesManager.getBudgetCalorie(profile);
        // default budget when none is set
        if (budgetCalorie == 0) {
          budgetCalorie = 2000;
        }
        // goals: protein 25%, carbs 55%, fat 20% of the budget, in grams at 4, 4 and 9 kcal/g
        int proteinGoalInGram =
                (int) (budgetCalorie * 0.25 / 4);
        // Each first token is formatted with numberFormat and parsed back, so it is rounded to
        // that formatter's current maximum fraction digits before dividing.
        double proteinPercentage =
                (Double.valueOf(numberFormat.format(
                        Double.valueOf(mLblTotalProteins.getText().toString().split(" ")[0])))
                        / (double) proteinGoalInGram) * 100;
        // The int cast truncates, for example 37.9 to 37, and the same integer drives both the bar
        // and the text.
        proteinProgressbar.setProgress((int) proteinPercentage);
        proteinText.setText((int) proteinPercentage + "%");
        // Calories are divided by the budget itself rather than by a gram goal.
        double caloriePercentage =
                (Double.valueOf(numberFormat.format(
                        Double.valueOf(mLblTotalCalories.getText().toString().split(" ")[0])))
                        / budgetCalorie) * 100;
        calsProgressbar.setProgress((int) caloriePercentage);
        calorieText.setText((int) caloriePercentage + "%");
        int carbsCalories =
                (int) (budgetCalorie * 0.55 / 4);
        double carbsPercentage =
                (Double.valueOf(numberFormat.format(
                        Double.valueOf(mLblTotalCarbs.getText().toString().split(" ")[0])))
                        / (double) carbsCalories) * 100;
        carbsProgressbar.setProgress((int) carbsPercentage);
        carText.setText((int) carbsPercentage + "%");
        int fatCalories =
                (int) (budgetCalorie * 0.2 / 9);
        double fatPercentage =
                (Double.valueOf(numberFormat.format(
                        Double.valueOf(mLblTotalFats.getText().toString().split(" ")[0])))
                        / (double) fatCalories) * 100;

        fatProgressbar.setProgress((int) fatPercentage);
        fatText.setText((int) fatPercentage + "%");
      }, throwable -> ErrorHandlingKt.getLogOnError().invoke(throwable)));
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      // Removes itself before setText so writing the text back does not re-enter this method, and
      // re-adds itself at the end. A lone "." is ignored. Clearing the field empties servingValue
      // but keeps the last multiplier. Typing "2.5" sets mCurrentNumberOfServing to 2.5, but the
      // totals change only on Done or Enter.
      if (mNumberServingCount != null) {
        mNumberServingCount.removeTextChangedListener(this);
        if (!s.toString().equalsIgnoreCase(".")) {
          servingValue = s.toString();
          if (servingValue.length() > 0) {
            mCurrentNumberOfServing = Double.valueOf(servingValue);
            // Writing the same text back and moving the cursor to the end keeps the caret after
            // the last digit.
            mNumberServingCount.setText(s);
            int textLength = mNumberServingCount.getText().length();
            mNumberServingCount.setSelection(textLength);
          }
        }
        mNumberServingCount.addTextChangedListener(this);
      }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
      // Every child can be selected, including ingredient, instruction and nutrition rows.
      return true;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

  }

  /**
   * Holds one nutrition row's views, found lazily and cached. The constructor calls every getter,
   * so all four are looked up once at creation.
   */
  class EditEntryItemsWrapper {
    private TextView mTextView = null;
    private TextView mEditText = null;
    private TextView mCellValueWithoutUnit = null;
    private LinearLayout mCellSepartor = null;
    private View row = null;

    public EditEntryItemsWrapper(View row) {
      this.row = row;
      getCellTextLabel();
      getCellTextValue();
      getCellSeparator();
      getCellValueWithoutUnit();
    }

    /**
     * Fills a nutrition row only for group 4, with both a recipe and row data present. A key
     * missing from the recipe's nutrition shows "-". Otherwise the scaled value is shown with the
     * row's unit: calories with no decimals, others with at most one, so 12.34 with unit "g" reads
     * "12.3 g" in an English locale.
     */
    public void populateFrom(CaloriesNutritionData dayData, int groupPosition) {
      if (mMealPlanRecipe == null) {
        return;
      }
      if (groupPosition != 4) {
        return;
      }

      if (dayData == null)
        return;

      int grayColor = ContextCompat.getColor(MealPlanRecipeDetailActivity.this, R.color.light_gray_text_color);

      if (dayData.getTabbed() != null && getCellTextLabel() != null) {
        // A tabbed value of 1 indents the label by 40 px; any other non-null value sets the left
        // padding to zero.
        int tab = dayData.getTabbed() == 1 ? 40 : 0;
        getCellTextLabel().setPadding(tab, 0, 0, 0);
      }
      getCellTextLabel()
          .setTypeface(
              Typeface.createFromAsset(MealPlanRecipeDetailActivity.this.getAssets(), "fonts/HelveticaNeue-Light.ttf"));
      getCellTextValue()
          .setTypeface(
              Typeface.createFromAsset(MealPlanRecipeDetailActivity.this.getAssets(), "fonts/HelveticaNeue-Light.ttf"));
      getCellTextLabel().setTextSize(12);
      getCellTextValue().setTextSize(12);
      getCellTextLabel().setTextColor(grayColor);
      getCellTextValue().setTextColor(grayColor);

      if (mMealPlanRecipe.nutrition == null) {
        if (getCellTextValue() != null) {
          getCellTextValue().setText("-");
        }

        if (getCellTextLabel() != null) {
          getCellTextLabel().setText(dayData.getName());
        }
        return;
      }

      // This presence check is case-sensitive on the recipe map, while reloadNutritionDic matched
      // info keys case-insensitively.
      if (!mMealPlanRecipe.nutrition
          .containsKey(dayData.getKey())) {
        if (getCellTextValue() != null) {
          getCellTextValue().setText("-");
        }
        if (getCellTextLabel() != null) {
          getCellTextLabel().setText(dayData.getName());
        }
      }
      if (getCellTextLabel() != null) {
        getCellTextLabel().setText(dayData.getName());
        // The Iron row hides its separator; every other row shows it.
        if (dayData.getName().equalsIgnoreCase("Iron")){
          getCellSeparator().setVisibility(View.GONE);
        } else {
          getCellSeparator().setVisibility(View.VISIBLE);
        }
      }
      if (mMealPlanRecipe.nutrition == null) {
        return;
      }

      if (mMealPlanRecipe.nutrition
          .containsKey(dayData.getKey())) {
        NumberFormat numberFormatter = NumberFormat.getInstance();

        if (dayData.getKey().equalsIgnoreCase("calories")) {
          numberFormatter.setMaximumFractionDigits(0);
        } else {
          numberFormatter.setMaximumFractionDigits(1);
        }
        // Reads the scaled dictionary rather than the raw recipe map, so the row follows the
        // current servings.
        Double value = mMealDictionary.get(dayData.getKey());
        if (getCellTextValue() != null) {
          getCellTextValue().setText(
              String.format("%s %s", numberFormatter.format(value), dayData.getUnit()));
          // The bare number, without its unit, also goes into a separate view.
          getCellValueWithoutUnit().setText(String.format("%s", numberFormatter.format(value)));
        }
      }
    }

    TextView getCellTextLabel() {
      // Looks the view up in this row on first use and returns the cached one afterwards.
      if (mTextView == null) {
        mTextView = (TextView) row.findViewById(R.id.cell_text_label);
      }
      return mTextView;
    }

    TextView getCellTextValue() {
      if (mEditText == null) {
        mEditText = (TextView) row.findViewById(R.id.cell_text_value);
      }
      return mEditText;
    }

    TextView getCellValueWithoutUnit() {
      if (mCellValueWithoutUnit == null) {
        mCellValueWithoutUnit = (TextView) row.findViewById(R.id.cell_value);
      }
      return mCellValueWithoutUnit;
    }

    LinearLayout getCellSeparator() {
      if (mCellSepartor == null) {
        mCellSepartor = (LinearLayout) row.findViewById(R.id.separater);
      }
      return mCellSepartor;
    }

  }
}
