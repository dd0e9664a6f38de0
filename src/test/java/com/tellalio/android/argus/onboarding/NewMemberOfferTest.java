package com.tellalio.android.argus.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.node.ObjectNode;

import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.navigation.NewMemberOfferActivityNavigation;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.instantheartrate.IhrSharedPreferencesHelper;
import com.tellalio.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A returning free user who signed in gets the new-member offer with the words of the stand-in's
 * remote settings; "not now" goes on to the diabetes questionnaire (its questions from the same
 * settings), whose answer leads to the starter kit's program for that answer.
 */
@RunWith(RobolectricTestRunner.class)
public class NewMemberOfferTest {
    private final List<ActivityController<?>> screens = new ArrayList<>();

    private <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    @Test
    public void freeUserGoesFromOfferThroughQuestionnaireToStarterKit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.prepareDevice(app);
        AppEntry.signIn("new.member" + System.nanoTime() + "@example.com");
        // The stand-in's remote app settings hold the offer, the questionnaire and the starter kit;
        // the app loads them as it does at start.
        ObjectNode settings = BackendServer.startDefault().store().appSettings;
        AZB.downloadAppSettings(SessionController.getDefaultSession().getAccessToken()).blockingAwait();
        try {
            // What sign-in opens over the main screen for a free user not yet shown the offer.
            NewMemberOfferActivityNavigation.start(open(android.app.Activity.class, new Intent(app, android.app.Activity.class)));
            NewMemberOfferActivity offer = open(NewMemberOfferActivity.class, AppEntry.nextStarted(5000));
            assertEquals(settings.at("/new_member_offer/value/header-title").asText(),
                    ((TextView) offer.findViewById(R.id.headerTitle)).getText().toString());

            offer.findViewById(R.id.notNow).performClick();
            open(CancelPopupActivity.class, AppEntry.nextStarted(5000)); // the popup, started last, comes over the questionnaire
            GBOnboardingsQuestionnaireActivity questionnaire = open(GBOnboardingsQuestionnaireActivity.class, AppEntry.nextStarted(5000));

            RecyclerView options = questionnaire.findViewById(R.id.recyclerView);
            assertTrue(AppEntry.waitFor(() -> options.getChildCount() == 3, 5000));
            options.getChildAt(1).findViewById(R.id.mainView).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the answer is taken a second after the tap
            GBStarterKitActivity kit = open(GBStarterKitActivity.class, AppEntry.nextStarted(5000));
            assertEquals(1, IhrSharedPreferencesHelper.getSelectedQuestionnaireOption(app));
            // The starter kit recommends the program its setting matches to that answer.
            assertEquals(settings.at("/onboarding_recommended_program_starterkit/value/screen-variants/1/screen/program-name").asText(),
                    ((TextView) kit.findViewById(R.id.programName)).getText().toString());
        } finally {
            for (ActivityController<?> screen : screens) {
                screen.pause().stop().destroy();
            }
            SessionController.setDefaultSession(null);
        }
    }
}
