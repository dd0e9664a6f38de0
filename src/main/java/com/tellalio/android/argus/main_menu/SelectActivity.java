/*
 * Lets the user choose an activity definition to check in, through a text search, a per-user list,
 * a list of popular entries or a row of shortcut buttons. onCreate copies the provider's
 * definitions, keeps the non-hidden ones in searchList sorted by priority, and binds to
 * CheckInsSyncService. When the service connects, its latest priorities fill the user and popular
 * groups, and the connection is released. Typing drives afterFilter, which swaps between the
 * default content and the result group, while the keyboard callbacks rearrange the search row.
 * Each selection goes through goTo, which may first show a keyguard alert, then opens a
 * check-in-add deep link and finishes.
 */
package com.tellalio.android.argus.main_menu;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.tellalio.android.BaseApplication;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.check_ins.ActivityPriority;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.check_ins.details.SleepTimeResolverActivity;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncServiceBinder;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity;
import com.tellalio.android.argus.utils.KeyboardUtils;
import com.tellalio.android.argus.utils.KeyguardUtils;
import com.tellalio.android.argus.utils.SoftKeyboardStateListener;
import com.tellalio.android.argus.utils.TextUtils;
import com.tellalio.android.argus.utils.ViewUtils;
import com.tellalio.android.argus.utils.WindowUtils;
import com.tellalio.android.argus.view.ActivityDefinitionViewGroup;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.FilterableEditText;
import com.tellalio.android.argus.view.IrregularButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

/**
 * Activity that allows the user to select an activity to add a check in OR
 *
 * Select an action the user wants to perform
 */
public class SelectActivity extends AppCompatActivity implements SoftKeyboardStateListener.SoftKeyboardStateInterface, EditTextFilterable.FilterableEditTextEventListener {

    /**
     * Non-hidden definitions sorted by popularActivityComparator; filled once in onCreate before
     * the filter is built and before binding, so both the search filter and the service callback
     * read a populated list.
     */
    private List<ActivityDefinition> searchList;
    private SoftKeyboardStateListener softKeyboardStateListener;
    /**
     * Upper bound for the user list; with 14 matched priorities, only the first 10 are shown.
     */
    private static final int LIST_SIZE = 10;

    private ActivityDefinitionViewGroup mSearchViewGroup;
    private ActivityDefinitionViewGroup mPopularViewGroup;
    private ActivityDefinitionViewGroup mUserSelectViewGroup;

    private IrregularButton statusButton;
    private IrregularButton eatButton;
    private IrregularButton moveButton;
    private IrregularButton workoutButton;
    private IrregularButton sleepButton;
    /**
     * Shared click handler for all three groups; it reads the chosen definition from the clicked
     * view's tag, so any view given this listener must carry an ActivityDefinition tag or the cast
     * throws.
     */
    private final View.OnClickListener activityClick = view -> SelectActivity.this.onUserClickedOnActivity((ActivityDefinition) view.getTag());
    /**
     * Orders both the search list and the popular list.
     */
    private Comparator<ActivityDefinition> popularActivityComparator = new ActivityDefinitionByPriorityComparator();

    /**
     * This is true only between a successful bindService() call and the first unbindService() call. It lets
     * both the callback and onDestroy release the connection without unbinding twice.
     */
    private boolean isBounded = false;
    /**
     * Used only for a one-shot query: the result fills the views and the binding is dropped
     * straight away.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Keeps the flag set so the unbind at the end of the callback actually releases the
            // connection.
            isBounded = true;
            CheckInsSyncServiceBinder binder = (CheckInsSyncServiceBinder) iBinder;
            // The callback fills the user group from the returned priorities matched against
            // searchList, then the popular group.
            binder.getService().queryForLatestActivityPrioritiesAsynchronously(set -> {
                mUserSelectViewGroup.insertDataIntoLayout(fillUserList(set, searchList),
                        activityClick);
                mPopularViewGroup.insertDataIntoLayout(fillPopularList(searchList),
                        activityClick);
                // Clears the flag, so the later call in onDestroy skips a second unbind.
                unbindService();
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };


    /**
     * Starts this screen with the same fade pair that finish() applies on the way out.
     */
    public static void start(Activity caller){
        caller.startActivity(new Intent(caller, SelectActivity.class));
        caller.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Added on attach and cleared on detach, so the flags last exactly as long as the window
        // is attached.
        WindowUtils.addKeyguardFlags(getWindow());
    }

    @Override
    public void onDetachedFromWindow() {
        WindowUtils.clearKeyguardFlags(getWindow());
        super.onDetachedFromWindow();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_user_activity);
        final ViewGroup layout = (ViewGroup) findViewById(R.id.fragment_select_activity_search_linear);
        final ViewGroup mainLayout = (ViewGroup) findViewById(R.id.search_layout);
        // A copy, so sorting and filtering here leave the provider's own list untouched.
        final List<ActivityDefinition> mActivities = new ArrayList<>(ActivityDefinitionsProvider.getInstance().getActivities());

        // Layout transitions are set only where the container exists in the inflated layout.
        if(mainLayout!=null)
            ViewUtils.setLayoutTransitionToAnimateAll(mainLayout, true);
        if(layout!=null)
            ViewUtils.setLayoutTransitionToAnimateAll(layout, true);

        mSearchViewGroup = findViewById(R.id.search_view_group);
        mPopularViewGroup = findViewById(R.id.popular_view_group);
        mUserSelectViewGroup = findViewById(R.id.user_select_view_group);
        mUserSelectViewGroup.setHeaderText(getString(R.string.activity_definition_header_text_user_selection));

        searchList = new ArrayList<>();
        // Must run before initMultiAutoCompleteTextView and before bindService, since both the
        // filter and the connection callback read searchList.
        fillSearchList(mActivities);

        Intent serviceIntent = new Intent(this, CheckInsSyncService.class);
        // bindService returns false when the service cannot be bound; the flag then stays false
        // and neither the callback path nor onDestroy calls unbindService.
        isBounded = bindService(serviceIntent, mConnection, BIND_AUTO_CREATE);

        initMultiAutoCompleteTextView();
        initFab();

        // A listener that knows if user has displayed keyboard or not
        softKeyboardStateListener = new SoftKeyboardStateListener(findViewById(R.id.select_activity_root), this);

        final CenteredCustomFontView magnify = (CenteredCustomFontView) findViewById(R.id.fragment_select_activity_magnify);
        // The glyph for the icon view comes from MaterialDesignIconMap under the "magnify" key.
        magnify.setText(MaterialDesignIconMap.getInstance().get("magnify"));

        statusButton = (IrregularButton) findViewById(R.id.status_button);
        eatButton = (IrregularButton) findViewById(R.id.eat_button);
        moveButton = (IrregularButton) findViewById(R.id.move_button);
        workoutButton = (IrregularButton) findViewById(R.id.workout_button);
        sleepButton = (IrregularButton) findViewById(R.id.sleep_button);

        // Status and eat resolve a definition by type with a null subtype and go through the same
        // selection path as list clicks.
        statusButton.setOnClickListener(v -> {
            final ActivityDefinition ad = ActivityDefinitionsProvider.getInstance().getActivityForType("status", null);
            onUserClickedOnActivity(ad);
        });

        eatButton.setOnClickListener(v -> {
            final ActivityDefinition ad = ActivityDefinitionsProvider.getInstance().getActivityForType("food", null);
            onUserClickedOnActivity(ad);
        });

        moveButton.setOnClickListener(v -> {
            // Move hands over to a second chooser and closes this screen.
            final Intent moveToMoveChoiceActivity = new Intent(v.getContext(), SelectMovableActivity.class);
            startActivity(moveToMoveChoiceActivity);
            finish();
        });

        // Workout delegates to the application's exercises provider and leaves this screen open.
        workoutButton.setOnClickListener(v -> ((BaseApplication) getApplication()).getExercisesProvider()
                .provide(SelectActivity.this).startWorkoutsActivity());

        // Sleep opens the sleep time resolver only when a "sleepreport" definition exists, passing
        // it as a Parcelable extra; this screen is not finished.
        sleepButton.setOnClickListener(v -> {
            final ActivityDefinition ad = ActivityDefinitionsProvider.getInstance().getActivityForType("sleepreport", null);

            if(ad != null) {
                Intent intent = new Intent(SelectActivity.this, SleepTimeResolverActivity.class);
                intent.putExtra("ACTIVITY DEFINITION", (Parcelable) ad);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // don't forget to unregister listener
        softKeyboardStateListener.unregister();
        // Guarded by isBounded, so it does nothing if the connection callback already unbound or
        // binding failed.
        unbindService();
        super.onDestroy();
    }

    /**
     * Appends to searchList rather than replacing it, so a second call would add every entry
     * again; HIDDEN definitions are skipped before the sort.
     */
    private void fillSearchList(List<ActivityDefinition> mActivities) {
        for (ActivityDefinition activityDefinition : mActivities) {
            if(activityDefinition.getAndroidGroup() == ActivityDefinition.Group.HIDDEN) {
                continue;
            }

            searchList.add(activityDefinition);
        }
        Collections.sort(searchList, popularActivityComparator);
    }

    /**
     * Indexes definitions by buildKey, then walks the priorities in the set's order, keeping each
     * one with a matching definition. Priorities without a match are dropped, and if two
     * definitions share a key the later one wins. The result is a subList view of at most
     * LIST_SIZE entries.
     */
    private List<ActivityDefinition> fillUserList(SortedSet<ActivityPriority> activityPriorities, List<ActivityDefinition> activityDefinitions) {
        List<ActivityDefinition> definitionList = new ArrayList<>();
        Iterator<ActivityPriority> iterator = activityPriorities.iterator();

        Map<String, ActivityDefinition> keyActivityDefinitionMap = new HashMap<>();
        for(ActivityDefinition definition : activityDefinitions){
            keyActivityDefinitionMap.put(buildKey(definition.getType(), definition.getSubtype()), definition);
        }

        while (iterator.hasNext()) {
            ActivityPriority activityPriority = iterator.next();
            ActivityDefinition userDefinition = keyActivityDefinitionMap.get(buildKey(activityPriority.getType(), activityPriority.getSubtype()));
            if (userDefinition != null) {
                definitionList.add(userDefinition);
            }
        }
        return definitionList.subList(0, Math.min(LIST_SIZE, definitionList.size()));
    }

    /**
     * String concatenation turns a null subtype into the text "null", so ("heartrate", null) gives
     * "heartrate-null" and still matches a priority whose subtype is also null.
     */
    private String buildKey(String type, String subtype){
        return type + "-" + subtype;
    }

    /**
     * Always looks up the same four type/subtype pairs from the provider and orders them with the
     * shared comparator; the argument is not read.
     */
    private ArrayList<ActivityDefinition> fillPopularList(List<ActivityDefinition> activityDefinitions) {
        ArrayList<ActivityDefinition> definitionList = new ArrayList<>();
        definitionList.add(ActivityDefinitionsProvider.getInstance().getActivityForType("drink", "water"));
        definitionList.add(ActivityDefinitionsProvider.getInstance().getActivityForType("activity", "run"));
        definitionList.add(ActivityDefinitionsProvider.getInstance().getActivityForType("activity", "walking"));
        definitionList.add(ActivityDefinitionsProvider.getInstance().getActivityForType("heartrate", null));
        Collections.sort(definitionList, popularActivityComparator);
        return definitionList;
    }

    private void initMultiAutoCompleteTextView() {
        final FilterableEditText acTextView = (FilterableEditText) findViewById(R.id.fragment_select_activity_edittext);

        // The filter reports its results back through afterFilter on this activity.
        final EditTextFilterable filterable = new EditTextFilterable(searchList, this);
        acTextView.setFilterable(filterable);

        final CenteredCustomFontView closeTextView = (CenteredCustomFontView) findViewById(R.id.clear_button);
        closeTextView.setText(MaterialDesignIconMap.getInstance().get("close"));
        // The close button hides the soft keyboard; it does not clear the typed text.
        closeTextView.setOnClickListener(v -> KeyboardUtils.hideSoftKeyboard(acTextView));
    }

    private void initFab() {
        final View view = findViewById(R.id.fragment_select_activity_fab);
        view.setOnClickListener(v -> finish());
    }

    @Override
    public void onSoftKeyboardHide() {
        // Centers the search row in its parent again (-1 is RelativeLayout.TRUE) and restores the
        // fab, the default content and the small container, while hiding the result group.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        findViewById(R.id.fragment_select_activity_search_linear).setLayoutParams(lp);
        findViewById(R.id.clear_button).setVisibility(View.GONE);
        findViewById(R.id.fragment_select_activity_fab).setVisibility(View.VISIBLE);
        findViewById(R.id.content).setVisibility(View.VISIBLE);
        mSearchViewGroup.setVisibility(View.GONE);

        findViewById(R.id.small_container).setVisibility(View.VISIBLE);
    }

    @Override
    public void onSoftKeyboardShow() {
        // Pins the search row to the left edge and ends it at the clear button, which becomes
        // visible while the fab and small container are hidden.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
        lp.addRule(RelativeLayout.LEFT_OF, R.id.clear_button);
        findViewById(R.id.fragment_select_activity_search_linear).setLayoutParams(lp);
        findViewById(R.id.fragment_select_activity_fab).setVisibility(View.GONE);
        findViewById(R.id.clear_button).setVisibility(View.VISIBLE);

        findViewById(R.id.small_container).setVisibility(View.GONE);
    }

    /**
     * Flag check and reset happen before the real unbind, so repeated calls release the connection
     * at most once.
     */
    private void unbindService(){
        if(isBounded){
            isBounded = false;
            unbindService(mConnection);
        }
    }

    @Override
    public void afterFilter(List<ActivityDefinition> list) {
        final FilterableEditText acTextView = (FilterableEditText) findViewById(R.id.fragment_select_activity_edittext);
        if (list.isEmpty() && TextUtils.isEmpty(acTextView.getText())) {
            findViewById(R.id.content).setVisibility(View.VISIBLE);
            mSearchViewGroup.setVisibility(View.GONE);
        } else {
            findViewById(R.id.content).setVisibility(View.GONE);
            mSearchViewGroup.setVisibility(View.VISIBLE);
        }
        final int size = list.size();
        mSearchViewGroup.insertDataIntoLayout(list, activityClick);
        // size is both the plural selector and the format argument, so 3 matches pick the "other"
        // form and print 3.
        mSearchViewGroup.setHeaderText(getResources().getQuantityString(R.plurals.results, size, size));
    }

    /**
     * Every finish, including those after a selection, uses the fade pair set in start().
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    /**
     * When no URI can be built, nothing is launched and this screen stays open. If the launching
     * intent carried an "addway" extra, it is appended to the URI as a query parameter of the same
     * name.
     */
    private void openParseDeepLinkActivity(ActivityDefinition ad){
        //transform activity definition to check in add URI
        final Uri uri = DeepLinkUtils.newCheckInAddUri(ad);
        if (uri != null) {
            Intent incomingIntent = getIntent();
            Uri transformedUri = uri;
            if (incomingIntent != null && incomingIntent.hasExtra("addway")) {
                String addway = incomingIntent.getStringExtra("addway");
                Uri.Builder builder = uri.buildUpon();
                builder.appendQueryParameter("addway", addway);
                transformedUri = builder.build();
            }
            ParseDeepLinkActivity.launchDeepLinkActivity(this, transformedUri);
            finish();
        }
    }

    private void onUserClickedOnActivity(final ActivityDefinition ad) {
        goTo(ad);
    }

    private void goTo(ActivityDefinition chosenActivityDefinition) {
        // When the keyguard alert applies, the deep link opens only from the dialog's button
        // callback; otherwise it opens at once.
        if(KeyguardUtils.displayKeyguardAlert(chosenActivityDefinition)) {
            KeyguardUtils.buildAlertDialog(this, (dialog, which) -> {
                openParseDeepLinkActivity(chosenActivityDefinition);
            }).show();
        }
        else {
            openParseDeepLinkActivity(chosenActivityDefinition);
        }
    }
}
