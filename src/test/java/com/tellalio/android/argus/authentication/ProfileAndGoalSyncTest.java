package com.tellalio.android.argus.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.provider.Settings;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.goal.AZGoal;
import com.tellalio.android.argus.goal.AZGoalTargetType;
import com.tellalio.android.argus.goal.GoalCache;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.backend.BackendServer;
import com.tellalio.backend.Store;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * A profile edit and a goal edit of a signed-in user reach the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the app's own Application joins the build with the start issue
public class ProfileAndGoalSyncTest {
    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = BackendServer.startDefault();
    }

    @Test
    public void profileAndGoalChangesAreUploaded() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric names its process apart from the package, so WorkManager took this for a secondary process and scheduled nothing
        context.getApplicationInfo().processName = Application.getProcessName();
        AppContextProvider.setContext(context);
        // The device is online: the uploads wait for a connected network.
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
        // A phone has an ANDROID_ID; the API sends it as the device UUID header.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        try {
            WorkManager.initialize(context, new Configuration.Builder().setExecutor(Runnable::run).build());
        } catch (IllegalStateException alreadyInitialized) {
            // The application set it up already.
        }
        Store.User user = server.store().createUser("editor@example.com", "pw");
        SessionController.setDefaultSession(new Session(user.id, server.store().newToken(user)));

        UserProfile profile = TestProfileRepositoryImpl.INSTANCE.getUser().blockingGet();
        profile.setName("Edited Name");
        TestProfileRepositoryImpl.INSTANCE.updateUser(profile, true);
        assertTrue(AppEntry.waitFor(() -> "Edited Name".equals(user.profile.path("name").asText()), 10000));

        AZGoal goal = GoalCache.Companion.getInstance().createGoalFromSimpleType("steps");
        goal.setTargetType(AZGoalTargetType.DAILY);
        goal.setValue(12000.0);
        GoalCache.Companion.getInstance().addGoal(goal);
        assertTrue(AppEntry.waitFor(() -> user.profile.path("goals").has("steps"), 10000));
        assertEquals("Edited Name", user.profile.path("name").asText());
    }
}
