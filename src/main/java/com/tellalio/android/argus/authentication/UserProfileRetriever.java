package com.tellalio.android.argus.authentication;

import com.tellalio.android.argus.api.model.UserProfile;

import io.reactivex.annotations.CheckReturnValue;
import io.reactivex.disposables.Disposable;

public class UserProfileRetriever {

    private UserRetrieveListener listener;

    private static final String LOG_TAG = "UserProfileRetriever";

    public interface UserRetrieveListener {
        void onRetrieved(UserProfile userProfile);
    }

    @CheckReturnValue
    public Disposable retrieveCurrentProfile() {
        return retrieveFromProfileRepository();
    }

    @CheckReturnValue
    public Disposable retrieveFromProfileRepository() {
        // The listener must be set first; otherwise this throws IllegalArgumentException.
        if (listener == null) {
            throw new IllegalArgumentException("Can't retrieve without listner set");
        }

        return TestProfileRepositoryImpl.INSTANCE.getUser()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                // then once the main thread is idle: after the caller's set-up and first layout (a pager's pages), as its screens expect
                .observeOn(io.reactivex.schedulers.Schedulers.from(delivery -> android.os.Looper.myQueue().addIdleHandler(() -> { delivery.run(); return false; })))
                .subscribe((data, err) -> listener.onRetrieved(data));
    }

    /**
     * Asks the sources in turn, off the main thread, and hands the first profile found to the
     * listener on the main thread. Nothing is passed on when none has a profile.
     */
    public void retrieve(UserProfileSources.UserProfileSource<?>... sources) {
        io.reactivex.Maybe.fromCallable(() -> {
            for (UserProfileSources.UserProfileSource<?> source : sources) {
                UserProfile profile = source.retrieveProfile();
                if (profile != null) return profile;
            }
            return null;
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(profile -> listener.onRetrieved(profile), error -> listener.onRetrieved(null));
    }

    public UserProfileRetriever setRetrieveListener(UserRetrieveListener listener) {
        this.listener = listener;

        return this;
    }
}
