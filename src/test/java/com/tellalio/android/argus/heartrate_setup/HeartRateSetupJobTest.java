/*
 * Walks the heart-rate set-up from the date-of-birth screen to the gender screen and on to the
 * completion screen, checking at each step what the preferences saved and which screen was started
 * next. Each next screen is built from the intent the previous one started, so any extras it
 * carries are passed along.
 */
package com.tellalio.android.argus.heartrate_setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.clevertap.android.sdk.CleverTapAPI;
import com.facebook.FacebookSdk;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.preferences.IHRPreferencesImpl;
import com.tellalio.android.argus.utils.AppContextProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The heart-rate set-up as the app walks it: the date of birth typed as digits is kept as
 * MM/DD/YYYY and leads to the gender screen, whose choice is kept too and leads to the end of the
 * set-up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HeartRateSetupJobTest {

    @Test
    public void dateOfBirthAndGenderAreSaved() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextProvider.setContext(app);
        // The Facebook SDK and the CleverTap credentials are set before any set-up screen is
        // built.
        FacebookSdk.setApplicationId("0");
        FacebookSdk.sdkInitialize(app);
        CleverTapAPI.changeCredentials("TEST-000-000-000", "000-000");

        DOBSetUpActivity dob = Robolectric.buildActivity(DOBSetUpActivity.class).setup().get();
        EditText date = dob.findViewById(R.id.dob);
        // The digits are typed with no separators; once the looper has run, the field reads
        // 04/15/1980, that is "04", "15" and "1980" joined by slashes.
        date.setText("04151980");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("04/15/1980", date.getText().toString());
        // The date is saved when Next is clicked, and it is saved in the same slash format that is
        // shown.
        dob.findViewById(R.id.nextBtnView).performClick();
        assertEquals("04/15/1980", new IHRPreferencesImpl().getDateOfBirthValue());

        Intent next = shadowOf(dob).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(GenderSetUpActivity.class.getName(), next.getComponent().getClassName());

        GenderSetUpActivity gender = Robolectric.buildActivity(GenderSetUpActivity.class, next).setup().get();
        // Choosing the girl frame and then clicking Next saves the gender as "Female".
        gender.findViewById(R.id.girlFrame).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        gender.findViewById(R.id.nextBtnView).performClick();
        assertEquals("Female", new IHRPreferencesImpl().getGenderValue());
        Intent done = shadowOf(gender).getNextStartedActivity();
        assertNotNull(done);
        assertEquals(SetupCompleteActivity.class.getName(), done.getComponent().getClassName());
    }
}
