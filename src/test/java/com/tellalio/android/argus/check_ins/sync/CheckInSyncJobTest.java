package com.tellalio.android.argus.check_ins.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.fasterxml.jackson.databind.JsonNode;
import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.check_ins.timeline.TimelineJobTest;
import com.tellalio.android.argus.db.ObjectDatabase;
import com.tellalio.backend.BackendServer;
import com.tellalio.backend.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A check-in inserted through CheckinSyncServiceAPI is stored by CheckInsSyncService and uploaded to
 * v2/checkins. The job system is played by the compat (startService) path of
 * JobIntentService: Robolectric's JobScheduler keeps no work items.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckInSyncJobTest {

    /** Runs the enqueued job's work on a worker thread, as the job system would. */
    private static void runEnqueuedWork(Application app, CheckinSyncServiceAPI api, Runnable enqueue)
            throws InterruptedException {
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        try {
            enqueue.run();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // The work's intent, past the services the app itself started.
        Intent work = shadowOf(app).getNextStartedService();
        while (!work.hasExtra(CheckinSyncServiceAPI.INTENT_EXTRA_ACTION_TYPE_KEY)) {
            work = shadowOf(app).getNextStartedService();
        }
        Intent enqueued = work;
        Thread worker = new Thread(() -> api.onHandleWork(enqueued));
        worker.start();
        assertTrue(AppEntry.waitFor(() -> !worker.isAlive(), 10000));
    }

    private static JsonNode stored(Store.User user) {
        JsonNode all = (JsonNode) user.data.get("checkins");
        return all == null || all.size() == 0 ? null : all.elements().next();
    }

    @Test
    public void insertedCheckInReachesBackend() throws Exception {
        BackendServer server = BackendServer.startDefault();
        Store.User user = server.store().createUser("sync@example.com", "pw");
        SessionController.setDefaultSession(new Session(user.id, server.store().newToken(user)));
        Application app = RuntimeEnvironment.getApplication();
        // The app keeps its pending-objects file for the process's life; each test has its own data directory.
        ReflectionHelpers.setStaticField(CheckinSyncServiceAPI.class, "sPendingSyncObjectsFile", null);
        ReflectionHelpers.setStaticField(CheckinSyncServiceAPI.class, "sFragmentsDirectory", null);
        // A phone online, with its ANDROID_ID (the API's device UUID header).
        com.tellalio.android.argus.AppEntry.prepareDevice(app);
        CheckInsSyncService sync = Robolectric.buildService(CheckInsSyncService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CheckInsSyncService.class), sync.onBind(new Intent(app, CheckInsSyncService.class)));
        try {
            CheckinSyncServiceAPI api = Robolectric.buildService(CheckinSyncServiceAPI.class).create().get();

            CheckIn checkIn = new CheckIn("weight", null);
            checkIn.setTimestamp(System.currentTimeMillis());
            checkIn.setProperty("value", 72.5);
            runEnqueuedWork(app, api, () -> CheckinSyncServiceAPI.insertCheckin(app, checkIn));
            assertTrue(AppEntry.waitFor(() -> stored(user) != null, 10000));
            assertEquals(checkIn.getRemoteId(), stored(user).path("remoteid").asText());
        } finally {
            sync.clearSyncData(); // no check-ins left for later tests
            sync.onDestroy(); // as Android ends the service, so its threads and session observer go with the test
        }
    }

    /** The check-ins a list on the phone is told were added, and those it is told were removed. */
    private static class Lists implements ObjectDatabase.OnObjectDatabaseChangeListener<ICheckIn> {
        final List<ICheckIn> added = new CopyOnWriteArrayList<>();
        final List<ICheckIn> removed = new CopyOnWriteArrayList<>();

        @Override
        public void onObjectsAdded(List<ICheckIn> objects) {
            added.addAll(objects);
        }

        @Override
        public void onObjectsChanged(List<ICheckIn> objects) {
        }

        @Override
        public void onObjectsRemoved(List<ICheckIn> objects) {
            removed.addAll(objects);
        }
    }

    /** A weight the phone synced, deleted on another device of the user: the next sync tells the phone's lists it is gone, not new. */
    @Test
    public void checkInDeletedElsewhereReachesListsAsRemoved() throws Exception {
        BackendServer server = BackendServer.startDefault();
        AppEntry.signIn("gone" + System.nanoTime() + "@example.com");
        Application app = RuntimeEnvironment.getApplication();
        AppEntry.prepareDevice(app);
        CheckInsSyncService sync = TimelineJobTest.bindSync(app);
        Lists lists = new Lists();
        sync.addOnCheckInsChangeListener(lists);
        try {
            String remoteId = "gone-" + System.nanoTime();
            TimelineJobTest.post(server, "{\"type\":\"weight\",\"remoteid\":\"" + remoteId + "\",\"value\":72.5,\"timestamp\":" + System.currentTimeMillis() + "}");
            sync.loadNewest(null, Looper.getMainLooper());
            assertTrue(AppEntry.waitFor(() -> lists.added.size() == 1, 10000));
            String id = lists.added.get(0).getId();

            HttpURLConnection delete = (HttpURLConnection) new URL(server.baseUrl() + "v2/checkins/" + id).openConnection();
            delete.setRequestMethod("DELETE");
            delete.setRequestProperty("Authorization", "OAuth " + SessionController.getDefaultSession().getAccessToken());
            assertEquals(200, delete.getResponseCode());
            sync.loadNewest(null, Looper.getMainLooper());
            assertTrue(AppEntry.waitFor(() -> lists.removed.size() == 1 && remoteId.equals(lists.removed.get(0).getRemoteId()), 10000));
            assertEquals(1, lists.added.size());
        } finally {
            sync.removeOnCheckInsChangeListener(lists);
            TimelineJobTest.endSync(sync);
        }
    }
}
