/*
 * Shows a day of drink check-ins as a drink-shaped mask that fills from the bottom in proportion
 * to the summed intake over the goal, with the goal and current amounts captioned by a plural
 * unit. onCreate builds the subtype-to-informant table (mask drawable, plural caption, paddings)
 * and reads the check-ins. onViewCreated picks the mask and colour from the oldest check-in and
 * draws, and refresh replaces the list and redraws. For check-ins from today, vertical flings ask
 * the onCheckInChanged listener to add a one-unit check-in or drop the last one, and a tap opens a
 * helper dialog. Once the user profile arrives, that dialog is also shown automatically, guarded
 * by a stored first-time flag.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.check_ins.details.DetailsBackgroundColorResolver;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.TextUtils;
import com.tellalio.android.argus.utils.ViewUtils;
import com.tellalio.android.argus.utils.datetime.DateUtils;
import com.tellalio.android.argus.view.MaskFrameLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTimeZone;

public class DrinkFragment extends CheckinDetailFragment implements UserProfileRetriever.UserRetrieveListener {

    public static final String TAG = "DrinkFragment";
    /**
     * Preferences file name and the key of the first-time flag, which reads as true while it is
     * absent.
     */
    private static final String PREFERENCE_KEY = "PREFERENCE";
    private static final String IS_FIRST_TIME_KEY = "IS_FIRST_TIME_KEY";
    /**
     * Minimum vertical travel for a fling in dp; onFling converts it to pixels for the current
     * density.
     */
    private static final int SWIPE_MIN_DISTANCE_DP = 30;
    /**
     * Compared against the absolute vertical velocity GestureDetector reports, which is in pixels
     * per second.
     */
    private static final int SWIPE_THRESHOLD_VELOCITY = 1000;

    private MaskFrameLayout maskFrameLayout;
    private View progressView;
    private TextView goalAmountTextView;
    private TextView currentIntakeTextView;
    private TextView currentTimestamp;

    private UserProfile userProfile;
    private SharedPreferences sharedPreferences;

    /**
     * Element 0 supplies type, subtype, date and owner for the whole screen, and the last element
     * is the one a downward fling removes.
     */
    private ArrayList<ICheckIn> checkIns;

    private GestureDetector maskFrameLayoutFlingDetector;


    /**
     * Keyed by check-in subtype; the "default" entry is the fallback in updateUI only.
     */
    final HashMap<String, DrinkInformant> subTypeToDrinkInformantMap = new HashMap<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any map lookup; it reads display metrics through dpToPx, so the fragment
        // has to be attached.
        registerAllDrinks();
        maskFrameLayoutFlingDetector = new GestureDetector(getActivity(), new GestureListener());
        sharedPreferences = getActivity().getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
        // Read once here; refresh replaces the list afterwards.
        checkIns = getCheckIns();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_drink, container, false);
        maskFrameLayout = (MaskFrameLayout) view.findViewById(R.id.fragment_drink_mask_frame_layout);
        progressView = view.findViewById(R.id.fragment_drink_progress);
        goalAmountTextView = (TextView) view.findViewById(R.id.fragment_drink_goal_amount);
        currentIntakeTextView = (TextView) view.findViewById(R.id.fragment_drink_current_amount);
        currentTimestamp = (TextView) view.findViewById(R.id.fragment_drink_current_timestamp);
        ViewUtils.setLayoutTransitionToAnimateAll(maskFrameLayout, true);
        // Needs maskFrameLayout to be assigned above.
        initMaskLayout();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no check-ins, no mask, colour, text or touch handling is set, and isFromToday is
        // never reached.
        if (checkIns == null || checkIns.isEmpty()) {
            return;
        }
        ICheckIn oldestCheckIn = getOldestCheckIn();
        DrinkInformant informant = subTypeToDrinkInformantMap.get(oldestCheckIn.getSubtype());
        ActivityDefinition activity = ActivityDefinitionsProvider.getInstance().getActivityForType(oldestCheckIn.getType(), oldestCheckIn.getSubtype());
        // An unknown subtype or a missing activity definition leaves the mask empty and skips
        // drawing; unlike updateUI, there is no fallback to "default" here.
        if (informant != null && activity != null) {
            Drawable maskDrawable = ResourcesCompat.getDrawable(view.getResources(), informant.imageId, view.getContext().getTheme());
            maskFrameLayout.setMaskDrawable(maskDrawable);
            setProgressViewBackgroundDrawable(new ColorDrawable(DetailsBackgroundColorResolver.
                    getStatusBarColorForLollipop(activity)));
            updateUI(checkIns);
        }
        // Adding, removing and the tap dialog are only wired up when the oldest check-in falls on
        // the same day count as now.
        if (isFromToday()) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Because onDown returns true, the detector keeps receiving the rest of each
                    // gesture, so taps and flings are recognised.
                    return maskFrameLayoutFlingDetector.onTouchEvent(event);
                }
            });
        }
    }

    private void initMaskLayout() {
        Point screenSize = getScreenSizePoint();
        // Despite the variable name, getDimensionPixelOffset returns pixels, so both operands
        // below are in pixels.
        int maskSizeInDp = getResources().getDimensionPixelOffset(R.dimen.drink_mask_size);
        // set mask to first third from top
        int topMarginInPixels = (int) ((screenSize.y - maskSizeInDp) / 3.0);
        ViewUtils.setMarginToView(maskFrameLayout, 0, topMarginInPixels, 0, 0);
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning false here would make GestureDetector ignore the rest of the gesture, so
            // no tap or fling would be reported.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Fires only once the tap is known not to start a double tap.
            DrinkFlingHelperDialogFragment.createAndShow(getChildFragmentManager());
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Example: 30 dp at a density of 2.0 becomes 60 px.
            final float swipeMinDistanceInPixels =
                    TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            SWIPE_MIN_DISTANCE_DP,
                            DrinkFragment.this.getResources().getDisplayMetrics()
                    );
            // e1 is the down event and screen y grows downward, so a positive e1.y - e2.y means an
            // upward swipe, which adds a check-in.
            boolean fromDownToUp = e1.getY() - e2.getY() > swipeMinDistanceInPixels &&
                    Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY;
            if (fromDownToUp) {
                addCheckIn();
                return true;
            }
            // A downward swipe removes a check-in; the velocity check uses the absolute value, so
            // it works the same in either direction.
            boolean fromUpToDown = e2.getY() - e1.getY() > swipeMinDistanceInPixels &&
                    Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY;
            if (fromUpToDown) {
                removeCheckIn();
            }
            // Every fling is consumed, including ones that meet neither threshold.
            return true;
        }
    }

    private Point getScreenSizePoint() {
        // Measured from the application context's default display, not from this fragment's
        // window.
        Display display = ((WindowManager) AppContextProvider.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);
        return screenSize;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new retriever is made on every start; the handle it returns goes to disposeOnDetach,
        // and onRetrieved is the callback.
        UserProfileRetriever userRetriever = new UserProfileRetriever();
        userRetriever.setRetrieveListener(this);
        disposeOnDetach(userRetriever.retrieveCurrentProfile());
    }

    private boolean isFromToday() {
        // Compares whole-day counts of the current time and of the oldest check-in, not exact
        // timestamps.
        return countTimestampInDays() == getOldestCheckIn().countTimestampInDays();
    }

    private void updateUI(List<ICheckIn> checkIns) {
        if (checkIns == null || checkIns.isEmpty()) {
            return;
        }
        // The first check-in alone decides the goal, the informant and the date label.
        ICheckIn firstCheckIn = checkIns.get(0);
        int goalAmount = getGoalAmount(firstCheckIn);
        int currentAmount = getCurrentAmount(checkIns);
        DrinkInformant informant = subTypeToDrinkInformantMap.get(firstCheckIn.getSubtype());
        if (informant == null) {
            // Subtypes without their own entry use the generic cup mask and caption.
            informant = subTypeToDrinkInformantMap.get("default");
        }
        fillGoalSection(informant, goalAmount);
        fillCurrentSection(informant, currentAmount);
        drawProgress(informant, currentAmount, goalAmount);
        String timestamp;
        if (!isFromToday()) {
            // Past days show the date of the first check-in in the locale's medium date style;
            // today shows the literal "Today".
            SimpleDateFormat dateFormat = (SimpleDateFormat) SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM, Locale.getDefault());
            Date date = new Date(checkIns.get(0).getTimeStamp());
            timestamp = dateFormat.format(date);
        } else {
            timestamp = "Today";
        }
        currentTimestamp.setText(timestamp);
    }

    private int getGoalAmount(ICheckIn firstCheckIn) {
        // Used when there is no activity definition or it has no goal.
        int goalAmount = 4; // default value
        ActivityDefinition activity = ActivityDefinitionsProvider.
                getInstance().getActivityForType(firstCheckIn.getType(), firstCheckIn.getSubtype());
        if (activity != null && activity.getGoal() != null) {
            goalAmount = activity.getGoal().getDefault();
        }
        return goalAmount;
    }

    private void fillGoalSection(DrinkInformant informant, int goalAmount) {
        // The amount is passed both as the plural quantity and as the format argument; if the
        // plural resource gives "3 cups", the unit pulled out below is "cups".
        String goalString = progressView.getResources().
                getQuantityString(informant.captionId, goalAmount, goalAmount);
        CharSequence goalAmountTextViewText =
                TextUtils.createSpannable(String.valueOf(goalAmount),
                        Color.WHITE, getCorrectUnitFromQuantityString(goalString), Color.WHITE,
                        0.5f, " ", null);
        goalAmountTextView.setText(goalAmountTextViewText);
    }

    private int getCurrentAmount(List<ICheckIn> checkIns) {
        int currentAmount = 0;
        for (ICheckIn checkIn : checkIns) {
            // Adds the values, not the count: check-ins of 1, 1 and 2 give 4. Each fling-added
            // check-in contributes 1.
            currentAmount += checkIn.getValue();
        }
        return currentAmount;
    }

    private void fillCurrentSection(DrinkInformant informant, int currentAmount) {
        String currentString = progressView.getResources().
                getQuantityString(informant.captionId, currentAmount, currentAmount);
        CharSequence currentAmountTextViewText =
                TextUtils.createSpannable(String.valueOf(currentAmount),
                        Color.WHITE, getCorrectUnitFromQuantityString(currentString), Color.WHITE,
                        0.5f, " ", null);
        currentIntakeTextView.setText(currentAmountTextViewText);
    }

    public long countTimestampInDays() {
        return DateUtils.countTimestampInDaysFromTimestampInMilliseconds(System.currentTimeMillis(), (DateTimeZone) null);
    }

    private void drawProgress(DrinkInformant informant, int currentAmount, int goalAmount) {
        // Keeps the division below away from zero and negative goals.
        if (goalAmount < 1) {
            goalAmount = 4; // same default as in getGoalAmount
        }
        // getDimensionPixelSize returns pixels, so the fill range is in pixels.
        int fullMaskSizeInDp = getResources().getDimensionPixelSize(R.dimen.drink_mask_size);
        // The fill range is the mask height minus the drink's top and bottom padding.
        int progressMaxValueInDp = fullMaskSizeInDp - informant.paddingBottomInPixels - informant.paddingTopInPixels;
        float goalInFloat = currentAmount / (float) goalAmount;
        ViewGroup.LayoutParams layoutParams = progressView.getLayoutParams();
        // The bottom padding is always covered. Example with water at density 1: a 300 px mask
        // gives a range of 300 - 10 - 60 = 230; 2 of 4 gives 230 × 0.5 + 60 = 175 px.
        layoutParams.height = (int) (progressMaxValueInDp * goalInFloat + informant.paddingBottomInPixels);
        progressView.setLayoutParams(layoutParams);
    }

    /**
     * Takes the last space-separated word of the caption; null or empty text gives "", and so does
     * text made only of spaces, because split drops trailing empty strings and returns an empty
     * array.
     */
    private String getCorrectUnitFromQuantityString(String goalString) {
        if (TextUtils.isEmpty(goalString)) {
            return "";
        }
        String goalStringSplittedBySpaces[] = goalString.split(" ");
        if (goalStringSplittedBySpaces.length == 0) {
            return "";
        }
        return goalStringSplittedBySpaces[goalStringSplittedBySpaces.length - 1];
    }

    private void addCheckIn() {
        if (checkIns == null || checkIns.isEmpty()) {
            return;
        }
        // The new check-in copies the first check-in's type and subtype with a value of 1. The
        // local list is not touched; it changes only when refresh is called.
        CheckIn newCheckIn = new CheckIn(checkIns.get(0).getType(), checkIns.get(0).getSubtype());
        newCheckIn.setValue(1);
        if (onCheckInChanged != null) {
            onCheckInChanged.onAddCheckIn(newCheckIn);
        }
    }

    private void removeCheckIn() {
        // The list is never reduced below one entry, and the most recent entry, the last one, is
        // the one removed.
        if (checkIns.size() > 1 && onCheckInChanged != null) {
            onCheckInChanged.onRemoveCheckIn(checkIns.get(checkIns.size() - 1));
        }
    }

    /**
     * Per-drink drawing data: the mask drawable, the plural caption resource, and the pixel
     * paddings that bound the fill inside the mask.
     */
    private static class DrinkInformant {
        private String name;
        private int imageId, captionId;
        private int paddingTopInPixels, paddingBottomInPixels;

        public DrinkInformant(
                String name,
                int imageId,
                int captionId,
                int paddingTopInPixels,
                int paddingBottomInPixels) {
            this.name = name;
            this.imageId = imageId;
            this.captionId = captionId;
            this.paddingTopInPixels = paddingTopInPixels;
            this.paddingBottomInPixels = paddingBottomInPixels;
        }
    }

    private void setProgressViewBackgroundDrawable(Drawable drawable) {
        progressView.setBackground(drawable);
    }

    private void register(DrinkInformant informant) {
        // Keyed by name, so a later registration with the same name replaces the earlier one.
        subTypeToDrinkInformantMap.put(informant.name, informant);
    }

    private void registerAllDrinks() {
        // Paddings are given in dp and converted to pixels here; soda, redbull and energydrink
        // share the same can mask and paddings.
        register(new DrinkInformant("beer", R.drawable.beverage_mask_beer, R.plurals.unit_bottle, dpToPx(20), dpToPx(10)));
        int redbullTopPadding = dpToPx(10);
        int energyDrinkPadding = dpToPx(6);
        register(new DrinkInformant("redbull", R.drawable.beverage_mask_soda, R.plurals.unit_can, redbullTopPadding, energyDrinkPadding));
        register(new DrinkInformant("energydrink", R.drawable.beverage_mask_soda, R.plurals.unit_can, redbullTopPadding, energyDrinkPadding));
        register(new DrinkInformant("default", R.drawable.beverage_mask_default, R.plurals.unit_cup, dpToPx(10), dpToPx(10)));
        register(new DrinkInformant("tea", R.drawable.beverage_mask_tea, R.plurals.unit_cup, dpToPx(10), dpToPx(42)));
        register(new DrinkInformant("soda", R.drawable.beverage_mask_soda, R.plurals.unit_can, redbullTopPadding, energyDrinkPadding));
        register(new DrinkInformant("water", R.drawable.beverage_mask_water, R.plurals.unit_glass, dpToPx(10), dpToPx(60)));
        register(new DrinkInformant("wine", R.drawable.beverage_mask_wine, R.plurals.unit_glass, dpToPx(10), dpToPx(10)));
        register(new DrinkInformant("coffee", R.drawable.beverage_mask_coffee, R.plurals.unit_cup, dpToPx(10), dpToPx(40)));
        register(new DrinkInformant("alcohol", R.drawable.beverage_mask_alcohol, R.plurals.unit_shot, dpToPx(50), dpToPx(16)));
    }

    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private boolean isFromLoggedUser(UserProfile currentProfile) {
        // True only when there is at least one check-in and the profile has a non-empty id equal
        // to the first check-in's user id.
        return this.checkIns != null && !this.checkIns.isEmpty()
                && currentProfile != null
                && !TextUtils.isEmpty(currentProfile.getId())
                && currentProfile.getId().equals(this.checkIns.get(0).getUserId());
    }

    @Override
    public void refresh(List<ICheckIn> checkIns) {
        // A copy, so later changes to the caller's list do not reach the add and remove logic.
        this.checkIns = new ArrayList<>(checkIns);
        updateUI(checkIns);
    }

    @Override
    public int getBackgroundColor() {
        // Besides returning the colour, this paints the root view when it exists.
        int color = DetailsBackgroundColorResolver.getBackgroundColor(getActivityDefinition());
        View view = getView();
        if (view != null) {
            view.setBackgroundColor(color);
        }
        return color;
    }

    @Override
    public void onRetrieved(UserProfile userProfile) {
        this.userProfile = userProfile;
        // The dialog appears only while the flag is still unset or true, and only when the user is
        // looking at their own check-ins from today.
        if (sharedPreferences != null && sharedPreferences.getBoolean(IS_FIRST_TIME_KEY, true)) {
            if (isFromLoggedUser(userProfile) && isFromToday()) {
                // The flag is cleared only when the dialog is actually shown; apply writes it
                // asynchronously.
                sharedPreferences.edit().putBoolean(IS_FIRST_TIME_KEY, false).apply();
                DrinkFlingHelperDialogFragment.createAndShow(getChildFragmentManager());
            }
        }
    }

    @Override
    public Editability getEditability() {
        if (getOldestCheckIn() == null) {
            // No check-ins means nothing can be edited.
            return Editability.NONE;
        }
        boolean fromLoggedUser = isFromLoggedUser(userProfile);
        // Same day test as isFromToday; a profile that has not arrived yet makes fromLoggedUser
        // false, so the result is NONE until onRetrieved runs.
        boolean fromToday = countTimestampInDays() == getOldestCheckIn().countTimestampInDays();
        if (fromLoggedUser && fromToday) {
            return Editability.FROM_COMPLETION_ONLY;
        } else {
            return Editability.NONE;
        }
    }

    @Override
    public boolean shouldShowFragment() {
        return true;
    }

    @Override
    public String getDetailFragmentTag() {
        return TAG;
    }
}
