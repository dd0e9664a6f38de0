/*
 * Drives the soundscapes screen. On construction it fetches the soundscape list on an io thread,
 * wraps each item for the view, marks the item whose local path matches the saved setting, and
 * pushes the saved duration, volume and alarm-start values to the view. User actions preview,
 * select or change settings. Items without a local file are downloaded at most once at a time each
 * through a queue, after a storage permission check, and auto-play when the download finishes.
 * onResume and onPause attach and detach the premium-status observer, whose updates decide whether
 * premium items can be selected; the download callbacks check for the null view left by onDestroy.
 */
package com.tellalio.android.sleeptime.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.authentication.PremiumStatusHandler;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.tellalio.android.argus.events.FBLogEventsHelper;
import com.tellalio.android.argus.permissions.IfNotGrantedThen;
import com.tellalio.android.argus.permissions.PermissionRequestBehavior;
import com.tellalio.android.argus.permissions.Permissions;
import com.tellalio.android.argus.permissions.PermissionsHandler;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.LooperAwareObservable;
import com.tellalio.android.instantheartrate.viewwrapper.SoundscapeDataItemWrapper;
import com.tellalio.android.sleeptime.service.SoundscapeDataService;
import com.tellalio.android.sleeptime.service.SoundscapeMediaPlayer;
import com.tellalio.android.sleeptime.settings.SoundscapesSettings;
import com.tellalio.android.sleeptime.util.DownloadAudioTask;
import com.tellalio.android.sleeptime.view.SoundscapesView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Soundscapes presenter implementation, responsible for:
 *  - Retrieving a list of Soundscape items from networking service
 *  - Ensures that premium users have an ability to download and play soundscapes
 *  - Handling user input events - playing/pausing continuous soundscape, retrieving user settings, etc.
 */
public class SoundscapesPresenterImpl implements SoundscapesPresenter, PremiumStatusHandler.PremiumWatcher {

    private final static String TAG = "SoundscapesPresenterImpl";
    private Activity activity;
    /**
     * This stays null until the fetch in parseJsonSoundscapes succeeds; isPremiumSound reads item
     * positions from it.
     */
    public List<SoundscapeDataItemWrapper> soundscapeMusicModel;

    private SoundscapesView view;
    /**
     * clear() in onPause cancels in-flight fetches but keeps the container usable, while dispose()
     * in onDestroy also disposes anything added later.
     */
    private CompositeDisposable subscriptionList = new CompositeDisposable();
    /**
     * Holds the items now downloading. The membership check makes a repeat request for the same
     * item a no-op until its download ends.
     */
    private List<SoundscapeDataItemWrapper> downloadQueue = new ArrayList<>();

    private FBLogEventsHelper logger; 
    private CleverTapEventsLogger cleverTapEventsHelper;

    /**
     * This is the time in milliseconds of the last throttled refresh. Starting at 0 lets the first
     * progress update through.
     */
    private long lastScreenUpdate = 0;

    // The one that user has selected as main, that should be played all night long
    private SoundscapeDataItemWrapper selectedSoundscape;
    // The one that user is currently listening to
    private SoundscapeDataItemWrapper currentlyPlayingItem;

    // Last known premium status of the user
    private boolean isPremium;

    /**
     * Entity utilized to access network resources.
     */
    private SoundscapeDataService soundscapeService = SoundscapeDataService.newInstance();
    private final SoundscapeMediaPlayer soundscapeMediaService = new SoundscapeMediaPlayer();
    private final SoundscapesSettings settings;

    public SoundscapesPresenterImpl(Activity activity, SoundscapesView view) {
        this.logger = new FBLogEventsHelper(activity);
        this.cleverTapEventsHelper = new CleverTapEventsLogger();
        this.activity = activity;
        this.view = view;
        this.settings = new SoundscapesSettings();

        // This only subscribes. The list arrives later on the main thread, so soundscapeMusicModel
        // is still null when the constructor returns.
        parseJsonSoundscapes();

        view.setDuration(settings.getSoundscapeDuration());
        view.setVolume(settings.getSoundscapeVolume());
        view.setStartWhenAlarmSet(settings.getStartWhenAlarmSet());
    }

    @Override
    public void onDestroy() {
        view = null;
        soundscapeMediaService.release();
        activity = null;
        //We MUST release all subscriptions - this CAN lead to memory leaks!
        subscriptionList.dispose();
    }

    @Override
    public void onPause() {
        PremiumStatusHandler.removePremiumObserver(this);
        // clear rather than dispose, so the presenter can still add subscriptions after a pause.
        subscriptionList.clear();
        soundscapeMediaService.stop();
        clearUi();
    }

    private void clearUi() {
        if (null != currentlyPlayingItem) {
            currentlyPlayingItem.setActive(false);
            currentlyPlayingItem = null;
        }
    }

    @Override
    public void onResume() {
        PremiumStatusHandler.addPremiumObserver(this);
    }

    @Override
    public void update(LooperAwareObservable<PremiumStatus> colSource, PremiumStatus item) {
        // A null status is ignored, so the last known isPremium stays in force.
        if (item != null) {
            this.isPremium = item.isPremium();
            view.refreshSoundscapes(isPremium);
        }
    }

    @Override
    public void onVolumeChanged(int volume) {
        // The percentage becomes a fraction, for example 35 becomes 0.35f. The same float is
        // applied to the player and persisted.
        float value = volume / 100f;
        soundscapeMediaService.setVolume(value);
        settings.setSoundScapeVolume(value);
    }

    @Override
    public void onStartWhenAlarmSetChanged(boolean startWhenAlarmSet) {
        settings.setStartWhenAlarmSet(startWhenAlarmSet);
    }

    @Override
    public void onItemPreviewRequested(SoundscapeDataItemWrapper item) {
        // A missing file starts a download rather than playback, and onPostExecute plays the item
        // when it completes. Previewing the item that is already playing pauses it, so repeated
        // taps toggle.
        if (!item.item.fileExists()){
            addItemToDownload(item);
        } else {
            if (item == currentlyPlayingItem) {
                onPauseSound();
            }  else {
                onPlaySound(item);
            }
        }
    }

    @Override
    public void onItemSelected(SoundscapeDataItemWrapper item) {
        // Do nothing, that attempts to select premium item
        if (!isPremium && isPremiumSound(item)) return;

        // Only one item is checked at a time, so the previous selection is unchecked before it is
        // replaced.
        if (null != selectedSoundscape) {
            selectedSoundscape.setChecked(false);
        }
        selectedSoundscape = item;

        // Ensure that user has ability to listen to the exact audio he has selected as ringtone
        if (!item.fileExists()){
            addItemToDownload(item);
        }
        item.setChecked(true);

        // The path is saved even before a needed download finishes. A failed download or a denied
        // permission clears it again through clearCurrentSelectionOnError.
        settings.setSoundscapeFilePath(item);
        view.refreshSoundscapes(isPremium);
    }

    @Override
    public void onPremiumSelected() {
        cleverTapEventsHelper.logPremiumPageEvents("Premium Page Viewed", "SleepTime Soundscapes");
        PremiumPurchaseActivity.start(activity);
        logger.logPremiumOpenedFromSoundscapes();
    }

    @Override
    public void onDurationChanged(int duration) {
        settings.setSoundScapeDuration(duration);
    }

    private boolean isPremiumSound(SoundscapeDataItemWrapper item) {
        // Position decides premium status. Index 0 returns false, any later index returns true
        // (the third item, at index 2, is premium), and an item absent from the list gives -1 and
        // returns false.
        return soundscapeMusicModel.indexOf(item) > 0;
    }

    private void addItemToDownload(SoundscapeDataItemWrapper item) {
        // If permission is granted, the item is queued and downloaded unless it is already queued.
        // If it is denied, the item is unselected, but only when it is the saved soundscape.
        PermissionsHandler
                .withContextOf(activity)
                .tryToObtain(Permissions.Preset.EXTERNAL_STORAGE, PermissionRequestBehavior.getDefault(), () -> {
                    if (!downloadQueue.contains(item)) {
                        downloadQueue.add(item);
                        downloadItem(item);
                    }
        }, unselectItemIfCurrent(item));
    }

    private IfNotGrantedThen unselectItemIfCurrent(SoundscapeDataItemWrapper item) {
        return () -> clearCurrentSelectionOnError(item);
    }

    private void clearCurrentSelectionOnError(SoundscapeDataItemWrapper item) {
        // Matching is by local path, so this does nothing for an item that was only previewed and
        // never selected.
        if (item.getLocalUrl().equals(settings.getSoundscapeFilePath())) {
            item.setChecked(false);
            settings.clearSoundscapeFilePath();
            view.refreshSoundscapes(isPremium);
        }
    }

    private void downloadItem(SoundscapeDataItemWrapper item) {
        // AsyncTask runs onProgressUpdate and onPostExecute on the main thread, so both can touch
        // the view, the item and downloadQueue without locking.
        DownloadAudioTask task =  new DownloadAudioTask(item.item.getAudio(), item.getRemoteUrl()) {
            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                if (view != null) {
                    // The first progress value is stored on the item for the view to draw, and the
                    // refresh is throttled by requestViewRefresh.
                    item.progress = values[0];
                    requestViewRefresh();
                }
            }

            @Override
            protected void onPostExecute(Exception exception) {
                // Progress resets to -1 on success and failure alike, and the item leaves the
                // queue so it can be requested again.
                item.progress = -1;
                downloadQueue.remove(item);
                // The presenter may have been destroyed while downloading
                if (view == null) {
                    return;
                }
                // The view refreshes on both outcomes, so the finished progress state disappears
                // either way.
                view.refreshSoundscapes(isPremium);
                if (exception == null) {
                    // Auto-starting the track, but warning - do not start automatically on incorrect screens
                    if (ContextUtils.isNotFinishing(activity)) {
                        onPlaySound(item);
                    }
                } else {
                    view.showOfflineMessage();
                    clearCurrentSelectionOnError(item);
                }
            }
        };
        // The task runs on the shared HTTP executor held by API.
        task.executeOnExecutor(API.getInstance().mHTTPAsyncTasksExecutor);
    }

    /**
     * Retrieves the list of soundscapes.
     */
    private void parseJsonSoundscapes() {
        DisposableSingleObserver<List<SoundscapeDataItemWrapper>> subscription = new DisposableSingleObserver<List<SoundscapeDataItemWrapper>>() {

            @Override
            public void onSuccess(@NonNull List<SoundscapeDataItemWrapper> items) {
                SoundscapesPresenterImpl.this.soundscapeMusicModel = items;
                // The saved soundscape is marked before the view first receives the list, so it is
                // drawn already checked.
                markCurrentlySelectedSoundscape(SoundscapesPresenterImpl.this.soundscapeMusicModel);
                SoundscapesPresenterImpl.this.view.showSoundscapes(SoundscapesPresenterImpl.this.soundscapeMusicModel, isPremium);
                SoundscapesPresenterImpl.this.soundscapeMusicModel = soundscapeMusicModel;
            }

            @Override
            public void onError(@NonNull Throwable e) {
                e.printStackTrace();
                view.showOfflineMessage();
            }
        };

        // The fetch runs on io, and everything after observeOn runs on the main thread, including
        // wrapping and both callbacks. flatMap splits the emitted list into single items and
        // toList gathers the wrappers back, so the observer receives one list.
        subscriptionList.add(
            soundscapeService
                .getSoundscapes()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(Observable::fromIterable)
                // NOTE - this line wraps domain model into presentation one
                // Its used to avoid full "model->view" conversions in view layer, but use simplest mapping
                // right here.
                .map(SoundscapeDataItemWrapper::new)
                .toList()
                .subscribeWith(subscription)
        );
    }

    private void markCurrentlySelectedSoundscape(List<SoundscapeDataItemWrapper> items) {
        String path = settings.getSoundscapeFilePath();
        // With no saved path, nothing is marked and selectedSoundscape stays null.
        if (TextUtils.isEmpty(path)) return;
        // This runs synchronously over the in-memory list. Every item with the saved path is
        // checked; if several share it, the last one becomes selectedSoundscape.
        Observable
                .fromIterable(items)
                .filter(i -> path.equals(i.getLocalUrl()))
                .subscribe(i -> {
                    i.setChecked(true);
                    selectedSoundscape = i;
                });
    }

    private void onPauseSound() {
        // This is reached only from a preview of the item equal to currentlyPlayingItem, so the
        // field is non-null here.
        currentlyPlayingItem.setActive(false);
        currentlyPlayingItem = null;
        soundscapeMediaService.stop();
        view.refreshSoundscapes(isPremium);
    }

    private void onPlaySound(SoundscapeDataItemWrapper item) {
        // Only one item is active at a time, so the previous one is deactivated before the new one
        // takes its place.
        if (null != currentlyPlayingItem) {
            currentlyPlayingItem.setActive(false);
        }

        currentlyPlayingItem = item;
        currentlyPlayingItem.setActive(true);
        playSoundWithPermissionCheck(item);
        // The refresh shows the active state at once, while playback itself begins only after the
        // permission callback.
        view.refreshSoundscapes(isPremium);
    }

    private void playSoundWithPermissionCheck(final SoundscapeDataItemWrapper item) {
        PermissionsHandler
            .withContextOf(activity)
            .tryToObtain(Permissions.Preset.EXTERNAL_STORAGE,
                PermissionRequestBehavior.getDefault(),
                () -> {
                    // When playback completes, the callback clears the active flag on whichever
                    // item is current at that moment.
                    soundscapeMediaService.startAndPlayTrack(item.getLocalUrl(), () -> currentlyPlayingItem.setActive(false));
                },
                () -> Log.d(TAG, "No permission to access filesystem")
            );
    }

    private void requestViewRefresh() {
        // We will not update UI too often - the behavior is not immediate, yet allows not to hammer user's device
        long millis = System.currentTimeMillis();
        // There is a 600 ms throttle. Progress at t=1000 refreshes, t=1400 is skipped (400 ms
        // since the last refresh), and t=1700 refreshes (700 ms).
        if (millis - lastScreenUpdate > 600) {
            view.refreshSoundscapes(isPremium);
            lastScreenUpdate = millis;
        }
    }
}
