package com.tellalio.android.argus.devices_and_apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.DeviceRemoteServiceDefinition;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Devices & apps from the More tab's row: the services come from the stand-in's v2/connect; connecting
 * opens the service's authorize page, whose JSON answer marks it connected in the list; Sync shows
 * when it last synced; its settings page (the same authorize page) disconnects it again.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicesAndAppsJobTest {

    /** The screen and the session outlive the test: ended and signed out after it. */
    @org.junit.After
    public void signOut() {
        AppEntry.closeScreens();
        SessionController.setDefaultSession(null);
    }
    private final OkHttpClient http = new OkHttpClient();

    /** What the web view does with the authorize page: loads it and hands its JSON back. */
    private Intent openPage(Uri page, String token) throws Exception {
        try (Response response = http.newCall(new Request.Builder().url(page.toString())
                .header("Authorization", "OAuth " + token).build()).execute()) {
            return new Intent().putExtra("RAW_JSON", response.body().string());
        }
    }

    private static DeviceRemoteServiceDefinition service(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof DeviceRemoteServiceDefinition && name.equals(((DeviceRemoteServiceDefinition) item).getService())) {
                return (DeviceRemoteServiceDefinition) item;
            }
        }
        throw new AssertionError("no " + name + " in the list");
    }

    /** The list's row of that service. */
    private static View row(ListView list, String name) {
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == service(list, name)) position = i;
        }
        return list.getAdapter().getView(position, null, list);
    }

    private static String lastSynced(ListView list) {
        return ((TextView) row(list, "dexcom").findViewById(R.id.text_view_last_sync_time)).getText().toString();
    }

    /** The API's requests run on its executor and post their answer to the main looper: runs it (and the clock) until the condition holds. */
    private static void idle(BooleanSupplier condition) throws InterruptedException {
        AppEntry.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        }, 10000);
    }

    @Test
    public void connectsAndDisconnectsAServiceThroughTheAuthorizePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer server = BackendServer.startDefault(); // where R.string.API_SERVER points the app
        AppEntry.signIn("devices@example.com");
        String token = SessionController.getDefaultSession().getAccessToken();

        // The More tab's Devices & apps row resolves the app's devices link.
        MainActivity main = AppEntry.mainScreen();
        DevicesAndApplicationsActivity activity = (DevicesAndApplicationsActivity) AppEntry.open(AppEntry.moreRow(main,
                app.getText(R.string.activity_title_devices_and_applications), DevicesAndApplicationsActivity.class));
        ListView list = activity.findViewById(R.id.list_view_devices);
        idle(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0); // the services from v2/connect
        assertNotNull(list.getAdapter());
        assertFalse(service(list, "dexcom").isConnected());
        assertEquals(app.getString(R.string.fragment_devices_and_applications_header_other),
                ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());

        // Connect: the app opens v2/connect/dexcom/authorize and gets the service back as JSON.
        DevicesAndApplicationsFragment fragment = (DevicesAndApplicationsFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.fragment_devices_and_application);
        Button connect = row(list, "dexcom").findViewById(R.id.button_connect);
        assertEquals(app.getString(R.string.devices_connect), connect.getText().toString());
        connect.performClick();
        ShadowActivity.IntentForResult page;
        do { // past what the main screen asked for at its start
            page = shadowOf(activity).getNextStartedActivityForResult();
        } while (page != null && !page.intent.hasExtra("ADDRESS_KEY"));
        assertNotNull(page);
        Object address = page.intent.getExtras().get("ADDRESS_KEY");
        assertTrue(String.valueOf(address), String.valueOf(address).endsWith("v2/connect/dexcom/authorize"));
        Uri authorize = Uri.parse(server.baseUrl() + "v2/connect/dexcom/authorize");
        shadowOf(activity).receiveResult(page.intent, Activity.RESULT_OK, openPage(authorize, token));
        idle(() -> service(list, "dexcom").isConnected());
        assertTrue(service(list, "dexcom").isConnected());

        // Sync (GET v2/connect/dexcom) brings the service's last sync time, shown in its row.
        assertEquals("?", lastSynced(list));
        row(list, "dexcom").findViewById(R.id.button_sync).performClick();
        idle(() -> !"?".equals(lastSynced(list)));
        assertFalse("?".equals(lastSynced(list)));

        // Settings opens the same page, which now disconnects.
        shadowOf(activity).receiveResult(page.intent, Activity.RESULT_OK, openPage(authorize, token));
        idle(() -> !service(list, "dexcom").isConnected());
        assertFalse(service(list, "dexcom").isConnected());
    }
}
