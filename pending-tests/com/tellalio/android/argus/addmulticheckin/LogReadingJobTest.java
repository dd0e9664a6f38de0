package com.tellalio.android.argus.addmulticheckin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.cyvoria.glucosebuddyfree.R;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.backend.BackendServer;
import com.tellalio.backend.Store;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** A glucose reading logged from the main screen's add menu is saved and reaches v2/checkins. */
@RunWith(RobolectricTestRunner.class)
public class LogReadingJobTest {
    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = BackendServer.startDefault();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String checkins(String token) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "v2/checkins").openConnection();
            c.setRequestProperty("Authorization", "OAuth " + token);
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void glucoseReadingIsRequiredThenSavedAndSynced() throws Exception {
        Store.User user = server.store().createUser("logger@example.com", "pw");
        String token = server.store().newToken(user);
        SessionController.setDefaultSession(new Session(user.id, token));
        Context context = RuntimeEnvironment.getApplication();
        AddMultiCheckinActivity.start(context, "glucose");
        Intent started = shadowOf((android.app.Application) context).getNextStartedActivity();
        AddMultiCheckinActivity activity = Robolectric.buildActivity(AddMultiCheckinActivity.class, started).setup().get();

        EditText value = ((ViewGroup) activity.findViewById(R.id.form_container)).getChildAt(0)
                .findViewById(R.id.item_checkin_form_value);
        activity.findViewById(R.id.toolbar_accept_button).performClick();
        assertEquals(activity.getString(R.string.common_field_required), value.getError().toString());

        value.setText("123");
        activity.findViewById(R.id.toolbar_accept_button).performClick();
        waitFor(activity::isFinishing);
        waitFor(() -> checkins(token).contains("123"));
    }
}
