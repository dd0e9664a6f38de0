package com.tellalio.android.argus.authentication;

import android.content.Context;

import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.LooperAwareObservable;
import com.tellalio.android.argus.utils.Observer;

import java.io.File;

/**
 * Logged user profile manager. Publishes profile changes and locates the user profile file.
 */
public class UserProfileManager {

    /**
     * Logging tag.
     */
    private static final String LOG_TAG = "UserProfileManager";

    private static final String PERSISTENT_PREFERENCES_DIRECTORY = "prefs";
    private static final String PERSISTENT_PREFERENCES_FILE_EXTENSION = ".smile";
    private static final String APPLICATIONS_DIRECTORY = "/data/data/";
    private static final String PERSISTENT_PREFERENCES_USER_PROFILE_NAME = "UserProfile";
    private static final String PERSISTENT_PREFERENCES_NON_LOGGED_USER_PROFILE_NAME = "UserProfileNonLogged";

    /**
     * User profile file.
     */
    private static File sDefaultUserProfileFile;

    public static final String KEY_USER_PROFILE = "userProfile";

    public static final String KEY_USER_PROFILE_NON_LOGGED = "userProfileNonLogged";

    /**
     * Observers for user profile state changes.
     */
    private static final LooperAwareObservable<UserProfile> sLoggedUserProfileChangeObservable = new LooperAwareObservable<>();

    static {
        // Registered in the static initializer, so the session synchronizer receives every change
        // made after this class loads.
        UserProfileManager.addLoggedUserProfileChangeObserver(SessionUserIdSynchronizer.PROFILE_OBSERVER);
    }

    /**
     * Stores the user profile in the profile repository and notifies observers. If you would like to monitor your profile, please add an
     * {@link Observer} with method {@link UserProfileManager#addLoggedUserProfileChangeObserver(Observer)}.
     *
     * @param userProfile the new logged user profile, or null to clear the premium status.
     */
    public synchronized static void setLoggedUserProfile(UserProfile userProfile) {
        // A null profile also clears the premium status. The repository is still updated with
        // null, and observers are notified with null.
        if (userProfile == null) {
            UserProfile.setPremiumStatus(null);
        }

        // The method is synchronized, so repository updates and the notifications after them
        // happen one call at a time.
        TestProfileRepositoryImpl.INSTANCE.updateUser(userProfile);
        // Notify observers.


        sLoggedUserProfileChangeObservable.notifyObservers(userProfile);
    }

    /**
     * Adds and {@link Observer} for user profile changes.
     * @param observer the observer to add.
     */
    public static void addLoggedUserProfileChangeObserver(Observer<UserProfile> observer) {
        
        sLoggedUserProfileChangeObservable.addObserver(observer, null);
    }


    /**
     * Removes an {@link Observer} from user profile changes.
     * @param observer the observer you will no longer watch user profile from.
     */
    public static void deleteLoggedUserProfileChangeObserver(Observer<UserProfile> observer) {
        sLoggedUserProfileChangeObservable.deleteObserver(observer);
    }

    /**
     *
     * @return the logged user profile file.
     */
    static File getLoggedUserProfileFile() {
        // The result is cached in a static field; once it is non-null, later calls return it
        // without touching the filesystem.
        sDefaultUserProfileFile = getUserProfile(sDefaultUserProfileFile, PERSISTENT_PREFERENCES_USER_PROFILE_NAME);
        return sDefaultUserProfileFile;
    }

    private static File getNonLoggedUserProfileFile() {
        // Non-logged users share the logged user's file.
        return getLoggedUserProfileFile();
    }

    /**
     * Resolves filesDir/prefs/<name>.smile, for example filesDir/prefs/UserProfile.smile. The
     * fallback path under /data/data/ is used only when no application context is available.
     */
    static File getUserProfile(File defaultUserProfileFile, String perssistentPreferencesUserProfileName) {
        if (defaultUserProfileFile == null) {
            // Locks on UserProfile.class, so concurrent first calls create the directory and file
            // one at a time.
            synchronized (UserProfile.class) {
                if (defaultUserProfileFile == null) {
                    Context context = AppContextProvider.getContext();
                    File file = context != null ? context.getFilesDir() : new File(APPLICATIONS_DIRECTORY + "com.cyvoria.glucosebuddyfree");
                    File resultFile = defaultUserProfileFile;
                    // Creates persistent preferences directory and file.
                    try {
                        file = new File(file, PERSISTENT_PREFERENCES_DIRECTORY);
                        file.mkdirs();
                        // The second argument true restricts each permission to the owner.
                        file.setWritable(true, true);
                        file.setReadable(true, true);
                        file.setExecutable(true, true);
                        file = new File(file, perssistentPreferencesUserProfileName + PERSISTENT_PREFERENCES_FILE_EXTENSION);

                        // Set before the file is created, so the path is returned even if creation
                        // fails. An exception thrown before this point leaves the result null.
                        resultFile = file;
                        if (!file.exists()) {
                            if (!file.createNewFile()) {
                                Log.e(LOG_TAG, "Could not create persistent preferences file!");
                            }
                            // Set the persistent preferences file with owner-only permissions.
                            file.setWritable(true, true);
                            file.setReadable(true, true);
                            file.setExecutable(true, true);
                        }
                    } catch (Throwable th) {
                        Log.e(LOG_TAG, "Could not create persistent preferences directory!", th);
                    }

                    defaultUserProfileFile = resultFile;
                }
            }
        }

        return defaultUserProfileFile;
    }
}
