/*
 * Supplies the profile sources that UserProfileRetriever.retrieve asks in turn on an I/O thread.
 * Both LOGGED and NOT_LOGGED read the same profile repository and block the calling thread until
 * it answers, so neither may be called on the main thread.
 */
package com.tellalio.android.argus.authentication;

import com.tellalio.android.argus.api.model.UserProfile;

public class UserProfileSources {

    private static final String LOG_TAG = "UserProfileSources";
    public static final UserProfileSource<Void> LOGGED = new Logged();
    public static final UserProfileSource<Void> NOT_LOGGED = new NotLogged();

    static class NotLogged extends UserProfileSource<Void> {

        private NotLogged() {
            super(null);
        }

        @Override
        public UserProfile retrieveProfile() {
            return TestProfileRepositoryImpl.INSTANCE.getUser().blockingGet();
        }
    }

    static class Logged extends UserProfileSource<Void> {

        private Logged() {
            super(null);
        }

        @Override
        public UserProfile retrieveProfile() {
            return TestProfileRepositoryImpl.INSTANCE.getUser().blockingGet();
        }
    }

    /**
     * data is whatever the subclass passes to the constructor; LOGGED and NOT_LOGGED both pass
     * null.
     */
    public static abstract class UserProfileSource<T> {
        protected final T data;

        public UserProfileSource(T data) {
            this.data = data;
        }

        public abstract UserProfile retrieveProfile();
    }
}
