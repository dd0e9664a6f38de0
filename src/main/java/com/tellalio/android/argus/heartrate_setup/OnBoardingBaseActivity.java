package com.tellalio.android.argus.heartrate_setup;

import android.content.Intent;
import android.os.Bundle;

import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.preferences.IHRPreferences;
import com.tellalio.android.argus.preferences.IHRPreferencesImpl;
import com.tellalio.android.argus.utils.framework.DisposableActivity;
import com.tellalio.android.instantheartrate.utils.Utils;

import java.util.ArrayList;

/**
 * Shared parent of the onboarding screens. It provides the extra key under which the screen list
 * travels between them.
 */
public class OnBoardingBaseActivity extends DisposableActivity {


    /**
     * Subclasses read the incoming list under this key in onCreate. moveToNextIntent writes the
     * list under the same key.
     */
    protected static String ON_BOARDING_ACTIVITIES = "OnBoardingActivities";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Asks Utils.handleNextOnBoardingActivity for the next class, based on logName and the list.
     * If that class is MainActivity, onboarding is marked complete and the task is cleared, and
     * the list is not passed on. Otherwise the same list is attached so the next screen can
     * continue. The current activity is not finished here.
     */
    protected void moveToNextIntent(String logName, ArrayList<String> onBoardingViews) {
        Class nextActivity = Utils.handleNextOnBoardingActivity(logName, onBoardingViews);
        Intent mIntent = new Intent(OnBoardingBaseActivity.this, nextActivity);
        if (nextActivity.equals(MainActivity.class)) {
            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            IHRPreferences pref = new IHRPreferencesImpl();
            pref.setOnboarding(true);
            startActivity(mIntent);
        } else {
            mIntent.putExtra(ON_BOARDING_ACTIVITIES, onBoardingViews);
            startActivity(mIntent);
        }
    }
}
