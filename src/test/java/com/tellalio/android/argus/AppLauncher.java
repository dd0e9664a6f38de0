package com.tellalio.android.argus;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.backend.BackendServer;
import com.tellalio.backend.Store;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as Android does: the launcher intent the manifest declares, then, in turn, each
 * activity the app itself starts.
 */
public final class AppLauncher {
    private AppLauncher() {
    }

    public static Intent launcherIntent() {
        Context context = RuntimeEnvironment.getApplication();
        prepareDevice(context);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("the manifest declares a launcher activity", launch);
        return launch;
    }

    /**
     * What a phone has and Robolectric leaves out: the app's own process name (else WorkManager
     * takes it for a secondary process and schedules nothing), an ANDROID_ID (sent as the device
     * UUID header) and a connected network (uploads wait for one).
     */
    public static void prepareDevice(Context context) {
        AppEntry.prepareDevice(context);
    }

    /**
     * A user with an account on the backend stand-in, signed in on this device: the session the
     * app keeps after a sign-in.
     */
    public static void signIn(String email) throws Exception {
        Store store = BackendServer.startDefault().store();
        Store.User user = store.userByEmail(email) != null ? store.userByEmail(email) : store.createUser(email, "secret1");
        SessionController.setDefaultSession(new Session(user.id, store.newToken(user)));
    }

    /** Creates, starts and resumes the activity the intent names. */
    public static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The next activity the app starts: runs what is due on the main thread and gives background
     * work (the app's Rx io threads talking to the backend) time, up to the timeout; null if none.
     */
    public static Intent nextStarted(long timeoutMillis) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + timeoutMillis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /** Runs the main thread until the condition holds, giving background work time. */
    public static boolean waitFor(java.util.function.BooleanSupplier condition, long timeoutMillis)
            throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /** The texts a user sees on the screen: shown labels, and the descriptions of shown images. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            texts.add("[image: " + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
