/*
 * Keeps the app-wide default session, loads it once from private shared preferences, writes it
 * back on every change and notifies registered observers. Reads and writes of the session share
 * one lock, and a load flag stops later reads from going back to preferences. The static block
 * registers the user-ID synchronizer, so session changes also reach that observer.
 */
package com.tellalio.android.argus.authentication;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.LooperAwareObservable;
import com.tellalio.android.argus.utils.Observer;
import com.tellalio.android.argus.utils.ProcessUtils;

public class SessionController {
    private static final String LOG_TAG = "SessionController";

    private static final String SHARED_PREFERENCES_SESSION_NAME = "Session";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_ACCESS_TOKEN = "access_token";

    private static final Object monitor = "";
    private static final LooperAwareObservable<Session> sDefaultSessionChangeObservable = new LooperAwareObservable<Session>();
    private static volatile Session sDefaultSession;
    /**
     * Set once the stored session has been read or a session has been set; until then
     * getDefaultSession reads preferences.
     */
    private static volatile boolean sDefaultSessionInitialLoadCompleted;

    /**
     * Mirrors the current session's access token and becomes null when the session is cleared or
     * nothing is stored.
     */
    public static String accessToken = "";

    static {
        SessionController.addDefaultSessionChangeObserver(SessionUserIdSynchronizer.SESSION_OBSERVER);
    }

    public static Session getDefaultSession() {
        synchronized (monitor) {
            if (sDefaultSessionInitialLoadCompleted) {
                return sDefaultSession;
            }
            Context context = AppContextProvider.getContext();
            // Only the main process reads the stored session.
            if (!ProcessUtils.isMainProcess(context)) {
                // Returns early without setting the load flag, so a non-main process checks again
                // on each call and never caches a session.
                return null;
            }
            SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_SESSION_NAME,
                    Context.MODE_PRIVATE);

            String userId = sharedPreferences.getString(KEY_USER_ID,
                    null);
            accessToken = sharedPreferences.getString(KEY_ACCESS_TOKEN, null);
            // A session is built only when both values are stored; otherwise it stays null and the
            // user counts as logged out.
            if (userId != null && accessToken != null) {
                sDefaultSession = new Session(userId,
                        accessToken);
            }
            sDefaultSessionInitialLoadCompleted = true;
        }
        return sDefaultSession;
    }

    public static void setDefaultSession(Session session) {
        synchronized (monitor) {
            // An equal session is ignored, so observers are not told about no-op changes. Clearing
            // an already empty session still rewrites preferences and notifies with null.
            if (sDefaultSession == null || !sDefaultSession.equals(session)) {
                sDefaultSession = session;
                accessToken = session != null ? session.getAccessToken() : null;
                SharedPreferences sharedPreferences = AppContextProvider.getContext().getSharedPreferences(SHARED_PREFERENCES_SESSION_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();

                if (sDefaultSession != null) {
                    editor.putString(KEY_USER_ID, sDefaultSession.getUserId());
                    editor.putString(KEY_ACCESS_TOKEN, sDefaultSession.getAccessToken());
                } else {
                    editor.remove(KEY_USER_ID);
                    editor.remove(KEY_ACCESS_TOKEN);
                }
                // commit writes synchronously, so the stored values match memory before observers
                // run.
                editor.commit();
                // Marks loading as done, so later reads use the in-memory session without touching
                // preferences.
                sDefaultSessionInitialLoadCompleted = true;
                sDefaultSessionChangeObservable.notifyObservers(session);
            }
        }
    }

    public static boolean isUserLoggedIn() {
        return getDefaultSession() != null;
    }

    public static void addDefaultSessionChangeObserver(Observer<Session> defaultSessionChangeObserver) {
        sDefaultSessionChangeObservable.addObserver(defaultSessionChangeObserver, null);
    }

    public static void addDefaultSessionChangeObserver(Observer<Session> defaultSessionChangeObserver, Looper looper) {
        sDefaultSessionChangeObservable.addObserver(defaultSessionChangeObserver, looper);
    }

    public static void deleteDefaultSessionChangeObserver(Observer<Session> defaultSessionChangeObserver) {
        sDefaultSessionChangeObservable.deleteObserver(defaultSessionChangeObserver);
    }
}
