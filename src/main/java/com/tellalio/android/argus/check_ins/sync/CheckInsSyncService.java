/*
 * Runs an Android service that keeps check-ins in a local database, answers queries about them on
 * one shared scheduled thread pool, and uploads local changes to the server. Insert, update, put
 * and delete write the database first, then queue one sync object per remote id in
 * pendingSyncObjectsByRemoteId; each entry holds a CheckInSyncer whose scheduled run moves it to
 * syncObjectsInProcessing, sends it to the server and queues it again when the run is aborted. The
 * queue, in-flight objects included, is saved to a persistent file after changes and reloaded when
 * the service is created. Syncers are scheduled while the internet is reachable and sync is
 * enabled (an activity resumed or the app active within two days, plus a default session), with
 * exceptions for FORCE_UPDATE and for forced syncs with a listener. onCreate must run first, since
 * it builds the executor, the cached database Single and the loader that the other methods use.
 */
package com.tellalio.android.argus.check_ins.sync;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.tellalio.android.argus.TellalioEventBus;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.APIServerException;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.PhotoUploadResponse;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.DeleteCheckInRequest;
import com.tellalio.android.argus.api.request.NewCheckInRequest;
import com.tellalio.android.argus.api.request.PhotoUploadRequest;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.check_ins.ActivityPriority;
import com.tellalio.android.argus.check_ins.CheckInsCursor;
import com.tellalio.android.argus.check_ins.CheckInsDatabase;
import com.tellalio.android.argus.check_ins.CheckInsDatabaseProvider;
import com.tellalio.android.argus.check_ins.fragmented_properties.CheckInFragmentRequest;
import com.tellalio.android.argus.check_ins.fragmented_properties.CheckInFragmentedPropertiesService;
import com.tellalio.android.argus.check_ins.fragmented_properties.CheckInsFragmentsLoader;
import com.tellalio.android.argus.check_ins.sql.CheckInsDatabaseImpl;
import com.tellalio.android.argus.check_ins.sql.PropertiesMap;
import com.tellalio.android.argus.check_ins.sync.helpers.AbstractOnListChangeCallback;
import com.tellalio.android.argus.check_ins.sync.helpers.ObservableArrayList;
import com.tellalio.android.argus.check_ins.timeline.TimelineCursor;
import com.tellalio.android.argus.db.ObjectCursor;
import com.tellalio.android.argus.db.ObjectDatabase;
import com.tellalio.android.argus.db.Statistic;
import com.tellalio.android.argus.db.StatisticMethod;
import com.tellalio.android.argus.db.StatisticType;
import com.tellalio.android.argus.db.simple.PersistentPropertiesProvider;
import com.tellalio.android.argus.rate.RateUsController;
import com.tellalio.android.argus.reports.App;
import com.tellalio.android.argus.utils.Asserts;
import com.tellalio.android.argus.utils.Consumer;
import com.tellalio.android.argus.utils.ErrorHandlingKt;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.tellalio.android.argus.utils.reachability.InternetReachabilityManager;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;
import java.util.Set;
import java.util.SortedSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Several monitors guard the state: the service itself for the database writes made by insert,
 * update, put, delete, clearSyncData and uploads, and for the database handle;
 * pendingSyncObjectsByRemoteId for the sync queue, the in-processing list and isInternetReachable;
 * and each remote id's interned string, so only one upload of a check-in runs at a time. In run's
 * finally block the queue monitor is taken before the service monitor.
 */
public class CheckInsSyncService extends Service implements CheckInsFragmentsLoader,
		CheckInsDatabaseProvider, CheckInsDBAsyncAccess {

    private static final String LOG_TAG = "CheckInsSyncService";

	/**
	 * Delay in the unit below for a live check-in's UPDATE sync: executeSyncer schedules such
	 * syncers 30 minutes out, while a live FORCE_UPDATE uses zero of the same unit.
	 */
	private static final int SCHEDULED_THREAD_LIVE_UPDATE_DELAY = 30;
	private static final TimeUnit SCHEDULED_THREAD_LIVE_UPDATE_TIME_UNIT = TimeUnit.MINUTES;
	/**
	 * Size of the shared scheduled pool, set from the processor count in the static block at the
	 * end; the database build, queries, loads and syncers all run on it.
	 */
	private static final int EXECUTOR_SERVICE_THREAD_POOL_COUNT;

	/**
	 * Page size passed to each loadOlder, loadNewest and initial-load call made on
	 * CheckInsSyncLoader.
	 */
	private static final int DEFAULT_LOAD_CHECK_INS_LIMIT = 150;

	/**
	 * Preferences file of the older queue format: onCreate reads its string set once, clears it
	 * and moves any entries into the persistent file.
	 */
	private static final String LEGACY_SHARED_PREFERENCES_SYNC_SERVICE_PENDING_OBJECTS = "CheckInsSyncService-PendingObjectsList";
	/**
	 * Key of the queue in both stores: a set of JSON strings in the legacy preferences and an
	 * array of CheckInSyncObject in the persistent properties file.
	 */
	private static final String PERSISTENT_PREFERENCES_PENDING_SYNC_OBJECTS_KEY = "pendingSyncObjects";

	/**
	 * Preferences file handed to SyncTimeScopeService; initialDataLoadCompleted reads its
	 * canLoadMore key and clearSyncData empties it.
	 */
	private static final String SHARED_PREFERENCES_SYNC_SERVICE_TIME_SCOPE = "CheckInsSyncService-TimeScope";

    /**
     * Intent extra key that names the action; getCheckInsAction turns the UPDATE, FORCE_UPDATE,
     * INSERT and DELETE values into runnables.
     */
    public static final String INTENT_EXTRA_ACTION_TYPE_KEY = "ACTION TYPE";
	public static final String INTENT_EXTRA_ACTION_TYPE_VALUE_CLEAR_SYNC_DATA = "CLEAR SYNC DATA";
	public static final String INTENT_EXTRA_ACTION_TYPE_VALUE_UPDATE = "UPDATE";
    public static final String INTENT_EXTRA_ACTION_TYPE_VALUE_FORCE_UPDATE = "FORCE_UPDATE";
    public static final String INTENT_EXTRA_ACTION_TYPE_VALUE_INSERT = "INSERT";
	public static final String INTENT_EXTRA_ACTION_TYPE_VALUE_DELETE = "DELETE";
    public static final String INTENT_EXTRA_ACTION_TYPE_VALUE_LOAD_NEWER = "LOAD NEWER";
    public static final String INTENT_EXTRA_ACTION_TYPE_VALUE_LOAD_OLDER = "LOAD OLDER";
    
    /**
     * Extra keys for one check-in, a list of them, or the URI of a file that
     * CheckinSyncServiceAPI.readCheckInsFromFile reads them from.
     */
    public static final String INTENT_EXTRA_CHECK_IN_KEY = "CHECK IN";
    public static final String INTENT_EXTRA_CHECK_INS_KEY = "CHECK INS";
    public static final String INTENT_EXTRA_CHECK_INS_FILE_URI_KEY = "CHECK INS FILE URI KEY";

	/**
	 * Sync queue keyed by remote id, so a check-in has at most one waiting entry; each value pairs
	 * the object to send with the syncer that sends it. A syncer removes its own entry when it
	 * starts, so objects being uploaded are held in syncObjectsInProcessing instead.
	 */
	private final Map<String, Pair<CheckInSyncObject, CheckInSyncer>> pendingSyncObjectsByRemoteId = new HashMap<String, Pair<CheckInSyncObject, CheckInSyncer>>();
	/**
	 * Objects whose syncer is running. getPendingCheckInsCount counts them, and they are saved
	 * with the queue so an upload cut short by process death is restored at the next start.
	 * Changed only under the queue monitor.
	 */
	private final ObservableArrayList<CheckInSyncObject> syncObjectsInProcessing = new ObservableArrayList<CheckInSyncObject>();

	/**
	 * Created in onCreate; run's finally block saves the queue only while this is non-null.
	 */
	private ScheduledExecutorService executorService;
	/**
	 * Cached Single: the first subscriber starts the build of CheckInsDatabaseImpl on the
	 * executor, and every later subscriber gets that same instance.
	 */
	private Single<CheckInsDatabase> checkInsDatabaseSingle;
    private CheckInsSyncLoader checkInsSyncLoader;
    private CheckInsNotificationsService checkInsNotificationsService;
    
    /**
     * Callback registered on syncObjectsInProcessing in onCreate and removed in onDestroy; the
     * NULL default is the one registered.
     */
    private AbstractOnListChangeCallback listCallback = AbstractOnListChangeCallback.NULL;
    private CheckInsSyncServiceBinder binder;
    
	/**
	 * Start of the next day and of the current day, as cached by getSyncDelay; both start at zero,
	 * so the first call computes them.
	 */
	private long nextMidnightTimestamp;
	private long midnightTimestamp;
    /**
     * Last value reported by InternetReachabilityManager; read and written only under the queue
     * monitor.
     */
    private boolean isInternetReachable;
	private SyncTimeScopeService syncTimeScopeService;
	/**
	 * Holds the subscriptions made by requestDatabase; disposing it in onDestroy drops consumers
	 * still waiting for the database.
	 */
	private CompositeDisposable databaseDisposable;
	
	/**
	 * Fire-and-forget access: errors go to the shared log-on-error handler.
	 */
	private void requestDatabase(Consumer<CheckInsDatabase> consumer) {
		requestDatabase(consumer, ErrorHandlingKt.getLogOnError()::invoke);
	}

	/**
	 * Before the database exists, consumers are called on the executor thread that builds it;
	 * after that the cached value reaches them on the calling thread during subscribe.
	 */
	private void requestDatabase(
			Consumer<CheckInsDatabase> consumer,
			Consumer<Throwable> errorConsumer) {
		Disposable disposable = checkInsDatabaseSingle.subscribe(
				consumer::consume,
				errorConsumer::consume);
		databaseDisposable.add(disposable);
	}

	/**
	 * Blocks until the database exists. Because the method is synchronized, it holds the service
	 * monitor while it waits, so every section synchronized on the service also waits for the
	 * first build.
	 */
	@Override
	public synchronized CheckInsDatabase requestDatabaseBlocking() {
		return checkInsDatabaseSingle.blockingGet();
	}

	{
		// Instance initializer, run before onCreate, so requestDatabase and onDestroy find the
		// container present.
		databaseDisposable = new CompositeDisposable();
	}

	/**
	 * Sync is on while any activity is resumed, or for two days after the last recorded activity,
	 * and only with a default session. The timestamp defaults to now, so before any activity is
	 * recorded the window counts as open. Example: no activity resumed and last active 259,200,000
	 * ms (three days) ago exceeds 172,800,000, so it returns false.
	 */
	private boolean isSyncEnabled() {
		SharedPreferences appInactivityPrefs = getSharedPreferences(
				SHARED_PREFERENCES_SYNC_SERVICE_APP_INACTIVITY_TIMESTAMP, MODE_PRIVATE);
		long currentTimeMillis = System.currentTimeMillis();
		long lastActiveTimestamp = appInactivityPrefs.getLong(
				SHARED_PREFERENCES_LAST_ACTIVE_TIMESTAMP,
				currentTimeMillis);
		boolean enabled = runningActivitiesCount > 0
				|| (currentTimeMillis - lastActiveTimestamp) <= APP_INACTIVE_LOCKDOWN_DURATION;
		return enabled && SessionController.getDefaultSession() != null;
	}

	/**
	 * Called when reachability, the default session or app activity changes. Entries stay in the
	 * map in both branches; only their futures are scheduled or cancelled.
	 */
	private void refreshPendingSyncObjectsQueue() {
		synchronized (pendingSyncObjectsByRemoteId) {
			if (isInternetReachable && isSyncEnabled()) {
				// if internet is reachable - schedule all the tasks
				Collection<Pair<CheckInSyncObject, CheckInSyncer>> values = pendingSyncObjectsByRemoteId
						.values();
				int pendingUploadsCount = values.size();
				if (pendingUploadsCount > 0) {
					Log.v(LOG_TAG,
							"Internet reachable - scheduling "
									+ pendingUploadsCount
									+ " pending check ins for upload...");
					// executeSyncer skips a syncer whose future is set and not cancelled, so
					// calling this again does not schedule duplicates.
					for (Pair<CheckInSyncObject, CheckInSyncer> value : values) {
						executeSyncer(value.first, value.second);
					}
				}
			} else {
				// if internet is not reachable - cancel all the tasks
				// (reschedule them so they will start as
				// soon as internet will become reachable)
				Collection<Pair<CheckInSyncObject, CheckInSyncer>> values = pendingSyncObjectsByRemoteId
						.values();
				int pendingUploadsCount = values.size();
				if (pendingUploadsCount > 0) {
					Log.v(LOG_TAG,
							"Internet not reachable - cancelling all of "
									+ pendingUploadsCount
									+ " pending uploads and rescheduling them for time when internet will be reachable...");
					// cancel(false) lets a run in progress finish; running syncers have already
					// left this map anyway.
					for (Pair<CheckInSyncObject, CheckInSyncer> value : values) {
						value.second.cancelFuture();
					}
				}
			}
		}
	}
    
    /**
     * Reads the property only from the files under the fragments directory, with no network call.
     */
    @Override
    public <T> T loadFragmentPropertyFromCache(ICheckIn checkIn, Class<T> fragmentType, String property) {
        return CheckInFragmentedPropertiesService.Companion.loadCachedFragmentedProperty(
				CheckinSyncServiceAPI.getFragmentsDirectory(),
				checkIn, fragmentType, property);
    }

    /**
     * Same lookup through the fragments service, but declared to throw APIException.
     */
    @Override
    public <T> T loadFragmentProperty(ICheckIn checkIn, Class<T> fragmentType, String property)
            throws APIException {
        return CheckInFragmentedPropertiesService.Companion.loadFragmentedProperty(
				CheckinSyncServiceAPI.getFragmentsDirectory(),
				checkIn, fragmentType, property);
    }

    @Override
    public <T> void loadFragmentPropertyAsynchronous(ICheckIn checkIn, Class<T> fragmentType, String property,
			API.OnAPIAsyncResponse<T> listener) {
    	// A null handler is passed on as is to API.asyncCallRequest.
    	loadFragmentPropertyAsynchronous(checkIn, fragmentType, property, listener, null);
    }
    
    /**
     * Asks the server for one property of the check-in by its server id. A check-in without a
     * server id fails at once on the calling thread, with a null request. Exceptions thrown while
     * starting the call are only logged, and the listener then hears nothing.
     */
    @Override
    public <T> void loadFragmentPropertyAsynchronous(ICheckIn checkIn, Class<T> fragmentType, String property,
			API.OnAPIAsyncResponse<T> listener, Handler handler) {
    	String serverId = checkIn.getId();
    	if(serverId != null) {
    		// Remote id and version are read now, so the cached copy is filed under the check-in
    		// as it was when the request was made.
    		final String remoteId = checkIn.getRemoteId();
    		final int version = checkIn.getVersion();
    		CheckInFragmentRequest<T> request =
    				new CheckInFragmentRequest<T>(serverId, fragmentType, property);
    		try {
    			API.getInstance().asyncCallRequest(request,
						new API.OnAPIAsyncResponse<T>() {
							// Forward target, set through init because an anonymous class has no
							// constructor to take it; init returns this so the instance can be
							// passed straight on.
							private API.OnAPIAsyncResponse<T> mForwardListener;

							public API.OnAPIAsyncResponse<T> init(API.OnAPIAsyncResponse<T> forwardListener) {
								mForwardListener = forwardListener;
								return this;
							}

							@Override
							public void onAPIRequestSuccess(APIRequest<T> request,
									T response) {
								// Stored in the cache before forwarding, so a listener that then
								// calls loadFragmentPropertyFromCache finds it.
								CheckInFragmentedPropertiesService.Companion
										.storeFragmentedPropertyResponse(
												CheckinSyncServiceAPI.getFragmentsDirectory(),
												remoteId, version, property,
														response);
								if(mForwardListener != null) {
	    							mForwardListener.onAPIRequestSuccess(request, response);
								}
							}

							@Override
							public void onAPIRequestFailure(APIRequest<T> request,
									APIException exception) {
								if(mForwardListener != null) {
	    							mForwardListener.onAPIRequestFailure(request, exception);
	    						}
							}

						}.init(listener), handler);
    		} catch(Throwable error) {
    			Log.e(LOG_TAG, "Could not execute request!", error);
    		}
    	} else {
    		listener.onAPIRequestFailure(null,
    				new APIException(
    						new IllegalArgumentException(
    								"Checking id cannot be null!")));
    	}
    }

	/**
	 * Main-thread handler: it carries the inactivity check and is the dispatch handler given to
	 * notification listeners.
	 */
	private Handler mainThreadHandler;
	/**
	 * Registered and removed under the queue monitor; it writes isInternetReachable.
	 */
	private Observer mInternetReachabilityObserver;
	private Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks;

	/**
	 * Number of resumed activities: raised in onActivityResumed and lowered in onActivityPaused.
	 */
	private int runningActivitiesCount;

	private static final String SHARED_PREFERENCES_SYNC_SERVICE_APP_INACTIVITY_TIMESTAMP = "CheckInsSyncService-AppInactivityTimestamp";
	private static final String SHARED_PREFERENCES_CAN_LOAD_MORE_KEY = "canLoadMore";
	private static final String SHARED_PREFERENCES_LAST_ACTIVE_TIMESTAMP = "lastActiveTimestamp";

	/**
	 * 2 days × 24 h × 60 min × 60 s × 1000 ms = 172,800,000 ms.
	 */
	private static final long APP_INACTIVE_LOCKDOWN_DURATION = 172800000; // two days

	/**
	 * Message code for the delayed check posted when the last activity pauses.
	 */
	private static final int WHAT_APP_INACTIVE_FOR_TO_LONG = 6316;
	private com.tellalio.android.argus.utils.Observer<Session> mDefaultSessionObserver;
	private static final int SERVICE_ID = 1001;
	
    @Override
    public void onCreate() {
        super.onCreate();

		runningActivitiesCount = 0;

		// Fires only when no activity has resumed since it was sent, because a resume removes it.
		// By then the last-active timestamp is older than the window, so isSyncEnabled is false
		// and the refresh cancels the scheduled syncers.
		mainThreadHandler = new Handler(Looper.getMainLooper(), msg -> {
			if (msg.what == WHAT_APP_INACTIVE_FOR_TO_LONG) {
				refreshPendingSyncObjectsQueue();
			}
			return true;
		});
		// Null data counts as unreachable. Only a change of value triggers a refresh, so repeated
		// reports of the same state do nothing.
		mInternetReachabilityObserver = new Observer() {
							@Override
							public void update(Observable observable, Object data) {
								synchronized (pendingSyncObjectsByRemoteId) {
									boolean newValue = data != null
											? (Boolean) data
											: false;
									if (newValue != isInternetReachable) {
										isInternetReachable = newValue;
										refreshPendingSyncObjectsQueue();
									}
								}
							}
						};
		// isSyncEnabled needs a default session, so a login or logout reschedules or cancels the
		// queue.
		mDefaultSessionObserver = (observable, defaultSession) -> refreshPendingSyncObjectsQueue();

        binder = new CheckInsSyncServiceBinder(this);
        checkInsNotificationsService = CheckInsNotificationsService.Companion.getInstance();
        
    	SessionController.addDefaultSessionChangeObserver(mDefaultSessionObserver);
		mActivityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
				// Read before the count rises, so the refresh runs only on a change from disabled
				// to enabled, such as the first resume after more than two days away.
				boolean enabledBeforeResume = isSyncEnabled();
				runningActivitiesCount++;
				SharedPreferences appInactivityPrefs = getSharedPreferences(
						SHARED_PREFERENCES_SYNC_SERVICE_APP_INACTIVITY_TIMESTAMP, MODE_PRIVATE);
				appInactivityPrefs.edit().putLong(SHARED_PREFERENCES_LAST_ACTIVE_TIMESTAMP,
						System.currentTimeMillis()).apply();
				// Drops the inactivity check sent by an earlier pause, since the app is active
				// again.
				mainThreadHandler.removeMessages(WHAT_APP_INACTIVE_FOR_TO_LONG);
				if (!enabledBeforeResume && isSyncEnabled()) {
					refreshPendingSyncObjectsQueue();
				}
			}

			@Override
			public void onActivityPaused(Activity activity) {
				// When the count reaches zero, the timestamp is recorded and the check is set to
				// fire 100 ms after the window ends, when isSyncEnabled has turned false.
				runningActivitiesCount--;
				if (runningActivitiesCount == 0) {
					SharedPreferences appInactivityPrefs = getSharedPreferences(
							SHARED_PREFERENCES_SYNC_SERVICE_APP_INACTIVITY_TIMESTAMP,
							MODE_PRIVATE);
					appInactivityPrefs.edit().putLong(SHARED_PREFERENCES_LAST_ACTIVE_TIMESTAMP,
							System.currentTimeMillis()).apply();
					mainThreadHandler.sendEmptyMessageDelayed(WHAT_APP_INACTIVE_FOR_TO_LONG,
							APP_INACTIVE_LOCKDOWN_DURATION + 100);
				}
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		};
		getApplication().registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);

        setupNotificationProcessingListObserver();
        syncObjectsInProcessing.addOnListChangedCallback(listCallback);
        
        Log.d(LOG_TAG, "onCreate()");

		// The executor, the database Single and the loader are created under the service monitor,
		// which requestDatabaseBlocking and the write methods also take.
		synchronized (this) {
			syncTimeScopeService = new SyncTimeScopeService(this, SHARED_PREFERENCES_SYNC_SERVICE_TIME_SCOPE);
			// Threads are named from the class name plus this instance's identity hash.
			executorService = Executors.newScheduledThreadPool(EXECUTOR_SERVICE_THREAD_POOL_COUNT,
					new NamedThreadsFactory(
							CheckInsSyncService.class.getSimpleName() + "Thread",
							String.valueOf(System.identityHashCode(this))));
	        // create defers the work until something subscribes, and cache makes it happen only
	        // once.
	        checkInsDatabaseSingle = Single.<CheckInsDatabase>create(
					(emitter) -> executorService.execute(
							() -> emitter.onSuccess(new CheckInsDatabaseImpl()))
			).cache();
			// Built now, ahead of any query: a query waiting for it in requestDatabaseBlocking holds
			// an executor thread, so with every thread waiting the build would never run.
			requestDatabase(database -> { });
			// The loader shares the executor and the time scope, and reports through the
			// notification service and this service.
			checkInsSyncLoader = new CheckInsSyncLoader(executorService,
					syncTimeScopeService, checkInsNotificationsService, this);
		}
		// Observer registration and the first reading of reachability happen under the queue
		// monitor. An update that arrives meanwhile waits and is then compared with the initial
		// value instead of being overwritten by it.
		synchronized (pendingSyncObjectsByRemoteId) {
			InternetReachabilityManager.addObserver(mInternetReachabilityObserver);
			isInternetReachable = InternetReachabilityManager.isOnline();
			// start processing pending sync objects
			executorService.execute(() -> {
				try {
					// Restoring the queue runs on the executor while holding the queue monitor, so
					// addToPendingList calls from other threads wait while it runs.
					synchronized (pendingSyncObjectsByRemoteId) {
						final long startNanos = System.nanoTime();

						SharedPreferences pendingObjectsList = getSharedPreferences(
								LEGACY_SHARED_PREFERENCES_SYNC_SERVICE_PENDING_OBJECTS,
								MODE_PRIVATE);
						final ObjectMapper objectMapper = ObjectMapperProvider.getSharedJsonInstance();
						final Set<String> pendingObjects = pendingObjectsList
								.getStringSet(PERSISTENT_PREFERENCES_PENDING_SYNC_OBJECTS_KEY,
										null);
						// The legacy file is cleared with a synchronous commit before parsing;
						// entries that fail to parse are logged and dropped.
						pendingObjectsList.edit().clear().commit();
						// first read old style.
						int itemCount = 0;
						boolean hasLegacyItems = false;
						if (pendingObjects != null && !pendingObjects.isEmpty()) {
							hasLegacyItems = true;
							for (String pendingObjectString : pendingObjects) {
								try {
									CheckInSyncObject pendingObject = objectMapper.readValue(
											pendingObjectString, CheckInSyncObject.class);
									// Persistence is off for each item; one save follows the
									// migration.
									addToPendingList(pendingObject, null, false);
								} catch(Throwable ex) {
									Log.e(LOG_TAG, "Could not read CheckInSyncObject!", ex);
								}
							}
							// Counts every stored string, including any that failed to parse.
							itemCount += pendingObjects.size();
						}
						// then read the persistent store.
						CheckInSyncObject[] object = PersistentPropertiesProvider.getInstance(
										CheckinSyncServiceAPI.getPendingSyncObjectsFile())
								.getObject(PERSISTENT_PREFERENCES_PENDING_SYNC_OBJECTS_KEY,
										CheckInSyncObject[].class,
										null);
						if (object != null && object.length > 0) {
							for (CheckInSyncObject pendingObject : object) {
								// Each entry goes through the same merge as a new change, so
								// several objects for one remote id collapse into one entry.
								addToPendingList(pendingObject, null, false);
							}
							itemCount += object.length;
						}

						// migrate
						if (hasLegacyItems) {
							// The merged queue is written to the persistent file only when legacy
							// entries were read; otherwise the file already holds what was read.
							saveSharedPreferencesSyncObjects();
						}

						// One count notification for the whole restore.
						dispatchPendingObjectsCountChangedNotification();

						final long endNanos = System.nanoTime();
						// Nanoseconds to milliseconds: for example, 2,500,000 ns gives 2.5 ms.
						final double deltaMs = ((endNanos - startNanos) / 1000000d);
						Log.i(LOG_TAG, "Reading " + itemCount + " pending check-ins sync object took: " + (deltaMs) + " [ms]");
					}
				} catch (Throwable error) {
					Log.e(LOG_TAG, "Could not execute load of scheduled check-ins!", error);
				}
			});
		}
    }

	/**
	 * Runs any action on the same pool that serves queries and syncers.
	 */
	public void executeAction(Runnable action) {
        executorService.execute(action);
    }

    /**
     * Sends the number of waiting plus in-flight objects to the notification service.
     */
    private void dispatchPendingObjectsCountChangedNotification() {
    	int pendingCheckInsCount = getPendingCheckInsCount();
    	checkInsNotificationsService.dispatchPendingObjectsCountChangedNotification(pendingCheckInsCount);
    }
    
    private void setupNotificationProcessingListObserver() {
	}
    
    /**
     * Writes the waiting objects followed by the in-flight ones as one list under the persistent
     * key. Both collections are read under the queue monitor, so the saved list matches what
     * getPendingCheckInsCount reports at that moment.
     */
    private void saveSharedPreferencesSyncObjects() {
		synchronized (pendingSyncObjectsByRemoteId) {
			Collection<Pair<CheckInSyncObject, CheckInSyncer>> pendingSyncObjects = pendingSyncObjectsByRemoteId.values();
			List<CheckInSyncObject> inProcessingList = new ArrayList<CheckInSyncObject>(
					syncObjectsInProcessing);
			List<CheckInSyncObject> syncObjectList = new ArrayList<CheckInSyncObject>(
					pendingSyncObjects.size() + inProcessingList.size());
			for (Pair<CheckInSyncObject, CheckInSyncer> pendingObject : pendingSyncObjects) {
				syncObjectList.add(pendingObject.first);
			}
			syncObjectList.addAll(inProcessingList);

			PersistentPropertiesProvider.getInstance(CheckinSyncServiceAPI.getPendingSyncObjectsFile())
					.edit()
					.putObject(PERSISTENT_PREFERENCES_PENDING_SYNC_OBJECTS_KEY, syncObjectList)
					.apply();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed; the intent is
		// not read.
		return START_STICKY;
	}

	@Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

		Log.d(LOG_TAG, "onTaskRemoved()");
    }

	/**
	 * Removes the observers and lifecycle callbacks, drops pending database deliveries, saves and
	 * clears the queue, then starts the service again; an exception from startService is only
	 * printed.
	 */
	@Override
    public void onDestroy() {
        super.onDestroy();

		Log.d(LOG_TAG, "onDestroy()");

    	SessionController.deleteDefaultSessionChangeObserver(mDefaultSessionObserver);
		getApplication().unregisterActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
        syncObjectsInProcessing.removeOnListChangedCallback(listCallback);
		// Removal happens under the queue monitor, so it cannot interleave with an observer
		// update.
		synchronized (pendingSyncObjectsByRemoteId) {
			InternetReachabilityManager.deleteObserver(mInternetReachabilityObserver);
		}

		databaseDisposable.dispose();

		synchronized (pendingSyncObjectsByRemoteId) {
			// Saved before clearing, so the next onCreate restores both waiting and in-flight
			// objects.
			saveSharedPreferencesSyncObjects();
			pendingSyncObjectsByRemoteId.clear();
		}

		try {
			startService(new Intent(this, getClass()));
		} catch (Exception e ){
			e.printStackTrace();
		}
    }
    
    /**
     * Empties the database once it is delivered, then the persistent queue file and the time-scope
     * preferences. Errors at any step are logged, not thrown.
     */
    public void clearSyncData() {
		try {
			// Runs when the database arrives, under the service monitor, so it does not overlap a
			// write.
			requestDatabase(database -> {
				synchronized (this) {
					try {
						database.clear();
					} catch(Throwable error) {
						logCouldNotClearSyncData(error);
					}
				}
			});
			synchronized(pendingSyncObjectsByRemoteId) {
				PersistentPropertiesProvider
						.getInstance(CheckinSyncServiceAPI.getPendingSyncObjectsFile())
						.edit().clear().apply();
			}
			synchronized (this) {
				SharedPreferences syncServiceTimeScope = getSharedPreferences(SHARED_PREFERENCES_SYNC_SERVICE_TIME_SCOPE, MODE_PRIVATE);
				syncServiceTimeScope.edit().clear().apply();
			}
		} catch(Throwable error) {
			logCouldNotClearSyncData(error);
		}
    }

	private void logCouldNotClearSyncData(Throwable error) {
        Log.e(LOG_TAG, "Could not clear sync data!", error);
    }

	@Override
    public CheckInsSyncServiceBinder onBind(Intent intent) {
        Log.v(LOG_TAG, "onBind(Intent) executed!");
        return binder;
    }

	@Override
	public boolean onUnbind(Intent intent) {
        Log.v(LOG_TAG, "onUnbind(Intent) executed!");
		return super.onUnbind(intent);
	}

	/**
	 * Returns null after logging for any other action type; the runnables capture the given list
	 * and file URI and act when run.
	 */
	private Runnable getCheckInsAction(String actionType, final Uri checkInsFileUri,
			final List<ICheckIn> checkIns) {
        Runnable action = null;
        switch (actionType) {
            case INTENT_EXTRA_ACTION_TYPE_VALUE_UPDATE:
                action = () -> updateCheckIns(checkIns, checkInsFileUri, false);
                break; 
            case INTENT_EXTRA_ACTION_TYPE_VALUE_FORCE_UPDATE:
                action = () -> updateCheckIns(checkIns, checkInsFileUri, true);
                break; 
            case INTENT_EXTRA_ACTION_TYPE_VALUE_INSERT:
                action = () -> insertCheckIns(checkIns, checkInsFileUri);
                break; 
            case INTENT_EXTRA_ACTION_TYPE_VALUE_DELETE:
                action = () -> deleteCheckIns(checkIns, checkInsFileUri);
                break; 
            default:
                Log.e(LOG_TAG, "Unrecognized action type in " + "getCheckInsAction" +": " + actionType);
                break;
        }
        return action;
    }

	/**
	 * The list and the file are both applied when given, the list first; a file that yields null
	 * or no check-ins is skipped.
	 */
	void updateCheckIns(List<ICheckIn> checkIns, Uri checkInFileUri, boolean forceUpdate) {
        if(checkIns != null) {
			update(checkIns, forceUpdate);
        }
        if(checkInFileUri != null) {
            ICheckIn[] checkInsFromFile = CheckinSyncServiceAPI.readCheckInsFromFile(checkInFileUri);
            if(checkInsFromFile != null && checkInsFromFile.length > 0) {
				update(Arrays.asList(checkInsFromFile), forceUpdate);
            }
        }
    }

	/**
	 * Same order as updateCheckIns, routed to delete, which marks rows as deleted rather than
	 * removing them.
	 */
	void deleteCheckIns(List<ICheckIn> checkIns, Uri checkInFileUri) {
        if(checkIns != null) {
			delete(checkIns);
        }
        if(checkInFileUri != null) {
            ICheckIn[] checkInsFromFile = CheckinSyncServiceAPI.readCheckInsFromFile(checkInFileUri);
            if(checkInsFromFile != null && checkInsFromFile.length > 0) {
				delete(Arrays.asList(checkInsFromFile));
            }
        }
    }

	/**
	 * Same order, routed to insert.
	 */
	void insertCheckIns(List<ICheckIn> checkIns, Uri checkInFileUri) {
        if(checkIns != null) {
			insert(checkIns);
        }
        if(checkInFileUri != null) {
            ICheckIn[] checkInsFromFile = CheckinSyncServiceAPI.readCheckInsFromFile(checkInFileUri);
            if(checkInsFromFile != null && checkInsFromFile.length > 0) {
				insert(Arrays.asList(checkInsFromFile));
            }
        }
    }

	/**
	 * Same order, routed to the database put.
	 */
	void putCheckIns(List<ICheckIn> checkIns, Uri checkInFileUri,
			boolean forceUpdate) {
        if(checkIns != null) {
			putCheckIns(checkIns, forceUpdate);
        }
        if(checkInFileUri != null) {
            ICheckIn[] checkInsFromFile = CheckinSyncServiceAPI.readCheckInsFromFile(
					checkInFileUri);
            if(checkInsFromFile != null && checkInsFromFile.length > 0) {
				putCheckIns(Arrays.asList(checkInsFromFile), forceUpdate);
            }
        }
    }

	/**
	 * Waiting entries plus in-flight objects, read together under the queue monitor.
	 */
	public int getPendingCheckInsCount() {
        synchronized (pendingSyncObjectsByRemoteId) {
            return pendingSyncObjectsByRemoteId.size() + syncObjectsInProcessing.size();
        }
    }

	/**
	 * Results go back on the calling thread's looper through QueryRunnable.
	 */
	@Override
	public void queryCheckInsStatisticsAsynchronously(Statistic[] statistics, String type, String subType,
													  Long endDate, Long startDate,
													  OnQueryResultsListener<Number[]> onQueryResultsListener) {
		queryCheckInsStatisticsAsynchronously(statistics, type, subType, endDate, startDate, onQueryResultsListener,
                    Looper.myLooper());
	}

	@Override
	public void queryCheckInsStatisticsAsynchronously(Statistic[] statistics, String type, String subType,
													  Long endDate, Long startDate, List<String> tagNames,
													  OnQueryResultsListener<Number[]> onQueryResultsListener) {
		queryCheckInsStatisticsAsynchronously(statistics, type, subType, endDate, startDate, tagNames, onQueryResultsListener,
				Looper.myLooper());
	}

	/**
	 * Variant with tag names; the query runs on the pool and waits there for the database.
	 */
	public void queryCheckInsStatisticsAsynchronously(
			final Statistic[] statistics,
			final String type,
			final String subType,
			final Long endDate,
			final Long startDate,
			final List<String> tagNames,
			OnQueryResultsListener<Number[]> onQueryResultsListener,
			Looper handlerLooper) {
		// The listener is checked before anything is scheduled.
		Asserts.assertNotNull("Listener cannot be null!", onQueryResultsListener);
		QueryRunnable<Number[]> queryRunnable
		= new QueryRunnable<Number[]>(onQueryResultsListener, handlerLooper) {
			@Override
			Number[] query() {
				return requestDatabaseBlocking().queryStatistics(statistics, type, subType, endDate,
						startDate, tagNames);
			}
		};
		executorService.execute(queryRunnable);
	}

	@Override
    public void queryCheckInsStatisticsAsynchronously(final Statistic[] statistics, final String type, final String subType,
            final Long endDate, final Long startDate, OnQueryResultsListener<Number[]> onQueryResultsListener,
			Looper handlerLooper) {

		Asserts.assertNotNull("Listener cannot be null!", onQueryResultsListener);
        QueryRunnable<Number[]> queryRunnable
        	= new QueryRunnable<Number[]>(onQueryResultsListener, handlerLooper) {
            @Override
			Number[] query() {
                return requestDatabaseBlocking().queryStatistics(statistics, type, subType, endDate,
						startDate);
            }
        };
        executorService.execute(queryRunnable);
    }

	/**
	 * Registers the cursor's own change listener with the notification service on the main-thread
	 * handler, so the cursor hears of later writes. A null cursor, or one without a listener, is
	 * returned as is.
	 */
	public CheckInsCursor queryCheckInsByProperty(String property, Object value) {
    	CheckInsCursor dbCursor = requestDatabaseBlocking().queryByProperty(property, value);
    	ObjectDatabase.OnObjectDatabaseChangeListener<ICheckIn> listener = null;
    	if(dbCursor != null) {
    		listener = dbCursor.getObjectDatabaseChangeListener();
    	}
    	if(listener != null) {
    		addOnCheckInsChangeListener(listener);
    	}
    	return dbCursor;
    }

	/**
	 * Same pattern, limited to a date range.
	 */
	private CheckInsCursor queryCheckInsByProperty(String property, Object value, Long endDate,
                                  Long startDate) {
        CheckInsCursor dbCursor = requestDatabaseBlocking().queryByProperty(property, value, false, endDate, startDate);
        ObjectDatabase.OnObjectDatabaseChangeListener<ICheckIn> listener = null;
        if(dbCursor != null) {
            listener = dbCursor.getObjectDatabaseChangeListener();
        }
        if(listener != null) {
            addOnCheckInsChangeListener(listener);
        }
        return dbCursor;
    }

    /**
     * Public twin of queryLiveCheckInsFromThisDevice below, with the same listener registration.
     */
    public CheckInsCursor queryLiveCheckInsOriginatedFromThisDevice() {
        CheckInsCursor dbCursor = requestDatabaseBlocking().queryLiveCheckInsFromThisDevice();
        ObjectDatabase.OnObjectDatabaseChangeListener<ICheckIn> listener = null;
        if (dbCursor != null) {
            listener = dbCursor.getObjectDatabaseChangeListener();
        }
        if (listener != null) {
            addOnCheckInsChangeListener(listener);
        }
        return dbCursor;
    }

    /**
     * Same registration around the database's queryLiveCheckIns.
     */
    private CheckInsCursor queryLiveCheckIns() {
        CheckInsCursor dbCursor = requestDatabaseBlocking().queryLiveCheckIns();
        ObjectDatabase.OnObjectDatabaseChangeListener<ICheckIn> listener = null;
        if (dbCursor != null) {
            listener = dbCursor.getObjectDatabaseChangeListener();
        }
        if (listener != null) {
            addOnCheckInsChangeListener(listener);
        }
        return dbCursor;
    }

    /**
     * Variant filtered on one column value.
     */
    private CheckInsCursor queryLiveCheckIns(String criterionColumn, Object criterionValue) {
        CheckInsCursor dbCursor = requestDatabaseBlocking().queryLiveCheckIns(criterionColumn, criterionValue);
        ObjectDatabase.OnObjectDatabaseChangeListener<ICheckIn> listener = null;
        if(dbCursor != null) {
            listener = dbCursor.getObjectDatabaseChangeListener();
        }
        if(listener != null) {
            addOnCheckInsChangeListener(listener);
        }
        return dbCursor;
    }

    /**
     * Same registration around the device-filtered live query.
     */
    private CheckInsCursor queryLiveCheckInsFromThisDevice() {
        CheckInsCursor dbCursor = requestDatabaseBlocking().queryLiveCheckInsFromThisDevice();
        ObjectDatabase.OnObjectDatabaseChangeListener<ICheckIn> listener = null;
        if(dbCursor != null) {
            listener = dbCursor.getObjectDatabaseChangeListener();
        }
        if(listener != null) {
            addOnCheckInsChangeListener(listener);
        }
        return dbCursor;
    }

    /**
     * Device-filtered live query narrowed by one column value.
     */
    private CheckInsCursor queryLiveCheckInsFromThisDevice(String criterionColumn, Object criterionValue) {
        CheckInsCursor dbCursor = requestDatabaseBlocking().queryLiveCheckInsFromThisDevice(criterionColumn, criterionValue);
        ObjectDatabase.OnObjectDatabaseChangeListener<ICheckIn> listener = null;
        if(dbCursor != null) {
            listener = dbCursor.getObjectDatabaseChangeListener();
        }
        if(listener != null) {
            addOnCheckInsChangeListener(listener);
        }
        return dbCursor;
    }

    /**
     * Uses the calling thread's looper for the result.
     */
    @Override
    public void queryCheckInsByPropertyAsynchronously(final String property, final Object value,
            OnQueryResultsListener<CheckInsCursor> listener) {
		queryCheckInsByPropertyAsynchronously(property, value, listener, Looper.myLooper());
    }

	@Override
	public void queryCheckInsByPropertyAsynchronously(final String property, final Object value,
													  OnQueryResultsListener<CheckInsCursor> listener, Looper handlerLooper){
		Asserts.assertNotNull("Listener cannot be null!", listener);
		QueryRunnable<CheckInsCursor> queryRunnable
				= new QueryRunnable<CheckInsCursor>(listener, handlerLooper) {
			@Override
			CheckInsCursor query() {
				return queryCheckInsByProperty(property, value);
			}
		};
		executorService.execute(queryRunnable);
	}

    @Override
    public void queryByTypesCheckInsAsynchronously(final List<String> types,
                                              OnQueryResultsListener<CheckInsCursor> listener) {
            queryByTypesCheckInsAsynchronously(types, listener, Looper.myLooper());
        }

    @Override
    public void queryByTypesCheckInsAsynchronously(final List<String> types,
                                                   OnQueryResultsListener<CheckInsCursor> listener, Looper looper) {
        Asserts.assertNotNull("Listener cannot be null!", listener);
        QueryRunnable<CheckInsCursor> queryRunnable
                = new QueryRunnable<CheckInsCursor>(listener, looper) {
            @Override
            CheckInsCursor query() {
               return queryCheckInsByTypes(types);
            }
        };
        executorService.execute(queryRunnable);
    }

    @Override
    public void queryLiveCheckInsAsynchronously(OnQueryResultsListener<CheckInsCursor> listener) {
        Asserts.assertNotNull("Listener cannot be null!", listener);
        Looper handlerLooper = Looper.myLooper();
        QueryRunnable<CheckInsCursor> queryRunnable
                = new QueryRunnable<CheckInsCursor>(listener, handlerLooper) {
            @Override
            CheckInsCursor query() {
                return queryLiveCheckIns();
            }
        };
        executorService.execute(queryRunnable);
    }

    @Override
    public void queryLiveCheckInsFromThisDeviceAsynchronously(OnQueryResultsListener<CheckInsCursor> listener) {
        Asserts.assertNotNull("Listener cannot be null!", listener);
        Looper handlerLooper = Looper.myLooper();
        QueryRunnable<CheckInsCursor> queryRunnable
                = new QueryRunnable<CheckInsCursor>(listener, handlerLooper) {
            @Override
            CheckInsCursor query() {
                return queryLiveCheckInsFromThisDevice();
            }
        };
        executorService.execute(queryRunnable);
    }
    
    /**
     * Database queryAll over the given types, with the same listener registration.
     */
    private CheckInsCursor queryCheckInsByTypes(List<String> types) {
        CheckInsCursor checkInsCursor = requestDatabaseBlocking().queryAll(types);
        ObjectDatabase.OnObjectDatabaseChangeListener<ICheckIn> changeListener = null;
        if (checkInsCursor != null) {
            changeListener = checkInsCursor.getObjectDatabaseChangeListener();
        }
        if (changeListener != null) {
            addOnCheckInsChangeListener(changeListener);
        }
        return checkInsCursor;
    }
    
    /**
     * A timeline cursor gets the same change-listener registration as check-in cursors.
     */
    private TimelineCursor queryTimeline() {
        TimelineCursor timelineCursor = requestDatabaseBlocking().queryTimeline();
        ObjectDatabase.OnObjectDatabaseChangeListener<ICheckIn> changeListener = null;
        if(timelineCursor != null) {
            changeListener = timelineCursor.getObjectDatabaseChangeListener();
        }
        if (changeListener != null) {
            addOnCheckInsChangeListener(changeListener);
        }
        return timelineCursor;
    }
    
    @Override
    public void queryTimelineAsynchronously(OnQueryResultsListener<TimelineCursor> listener) {
            queryTimelineAsynchronously(listener, Looper.myLooper());
        }

    @Override
    public void queryTimelineAsynchronously(OnQueryResultsListener<TimelineCursor> listener, Looper handlerLooper) {
        Asserts.assertNotNull("Listener cannot be null!", listener);
        QueryRunnable<TimelineCursor> queryRunnable
                = new QueryRunnable<TimelineCursor>(listener, handlerLooper) {
            @Override
            TimelineCursor query() {
                return queryTimeline();
            }
        };
        executorService.execute(queryRunnable);
    }
    
    /**
     * Returns a plain set, so there is no listener to register.
     */
    private SortedSet<ActivityPriority> queryForLatestActivityPriorities() {
        return requestDatabaseBlocking().queryForLatestActivityPriorities();
    }
    
    @Override
    public void queryForLatestActivityPrioritiesAsynchronously(OnQueryResultsListener<SortedSet<ActivityPriority>> listener) {
            queryForLatestActivityPrioritiesAsynchronously(listener, Looper.myLooper());
        }

    @Override
    public void queryForLatestActivityPrioritiesAsynchronously(OnQueryResultsListener<SortedSet<ActivityPriority>> listener, 
                                                               Looper handlerLooper) {
        Asserts.assertNotNull("Listener cannot be null!", listener);
        QueryRunnable<SortedSet<ActivityPriority>> queryRunnable
                = new QueryRunnable<SortedSet<ActivityPriority>>(listener, handlerLooper) {
            @Override
            SortedSet<ActivityPriority> query() {
                return queryForLatestActivityPriorities();
            }
        };
        executorService.execute(queryRunnable);
    }

    /**
     * Only gets checkins and returns a cursor containing them.
     *
     * @param type type to match checkins by
     * @param subType subtype to match by
     * @return checkins matching params
     */
    public CheckInsCursor queryCheckInsByType(String type, String subType) {
        return this.queryCheckInsByType(type, subType, null);
    }

    /**
     * A null time is passed straight to queryByType, as the two-argument form does.
     */
    public CheckInsCursor queryCheckInsByType(String type, String subType, Long time) {
        CheckInsCursor dbCursor = requestDatabaseBlocking().queryByType(type, subType, time);

        ObjectDatabase.OnObjectDatabaseChangeListener<ICheckIn> listener = null;
        if(dbCursor != null) {
            listener = dbCursor.getObjectDatabaseChangeListener();
        }

        if(listener != null) {
            addOnCheckInsChangeListener(listener);
        }

        return dbCursor;
    }

    /**
     * Type and subtype within a date range, with the same registration.
     */
    private CheckInsCursor queryCheckInsByType(final String type, final String subType, Long endDate,
                                               Long startDate) {
        CheckInsCursor dbCursor = requestDatabaseBlocking().
                queryByType(type, subType, endDate, startDate);

        ObjectDatabase.OnObjectDatabaseChangeListener<ICheckIn> listener = null;
        if(dbCursor != null) {
            listener = dbCursor.getObjectDatabaseChangeListener();
        }

        if(listener != null) {
            addOnCheckInsChangeListener(listener);
        }

        return dbCursor;
    }

    /**
     * Each map in types is handed to queryByTypes as is.
     */
    private CheckInsCursor queryCheckInsByTypes(List<Map<String,String>> types, Long endDate, Long startDate) {
        CheckInsCursor dbCursor = requestDatabaseBlocking().
                queryByTypes(types, endDate, startDate);

        ObjectDatabase.OnObjectDatabaseChangeListener<ICheckIn> listener = null;
        if(dbCursor != null) {
            listener = dbCursor.getObjectDatabaseChangeListener();
        }

        if(listener != null) {
            addOnCheckInsChangeListener(listener);
        }

        return dbCursor;
    }

    /**
     * Types within a date range, minus check-ins carrying any of the excluded tags.
     */
    private CheckInsCursor queryCheckInsByTypesData(final List<String> types, Long endDate, Long startDate,
                                       final List<String> excludedTags) {
        CheckInsCursor dbCursor = requestDatabaseBlocking().
                queryByTypesData(types, endDate, startDate, excludedTags);

        ObjectDatabase.OnObjectDatabaseChangeListener<ICheckIn> listener = null;
        if(dbCursor != null) {
            listener = dbCursor.getObjectDatabaseChangeListener();
        }

        if(listener != null) {
            addOnCheckInsChangeListener(listener);
        }

        return dbCursor;
    }

    /**
     * Like the method above, also narrowed by subtypes.
     */
    private CheckInsCursor queryCheckInsByTypesSubtypeData(final List<String> types, List<String> subTypes,
                                                           Long endDate, Long startDate,
                                                           final List<String> excludedTags) {
        CheckInsCursor dbCursor = requestDatabaseBlocking().
                queryByTypesSubtypesData(types, subTypes, endDate, startDate, excludedTags);

        ObjectDatabase.OnObjectDatabaseChangeListener<ICheckIn> listener = null;
        if(dbCursor != null) {
            listener = dbCursor.getObjectDatabaseChangeListener();
        }

        if(listener != null) {
            addOnCheckInsChangeListener(listener);
        }

        return dbCursor;
    }

    /**
     * Runs queryCheckInsByTypesData on the pool with the given excluded tags.
     */
    @Override
    public void queryByTypesDateCheckInsAsynchronously(final List<String> types, final Long endDate,
                                                       final Long startDate,
                                                       final List<String> excludedTags,
                                                       OnQueryResultsListener<CheckInsCursor> listener,
                                                       Looper handlerLooper) {
        Asserts.assertNotNull("Listener cannot be null!", listener);
        QueryRunnable<CheckInsCursor> queryRunnable
                = new QueryRunnable<CheckInsCursor>(listener, handlerLooper) {
            @Override
            CheckInsCursor query() {
                return queryCheckInsByTypesData(types, startDate, endDate, excludedTags);
            }
        };
        executorService.execute(queryRunnable);
    }

    @Override
    public void queryByTypesDateCheckInsAsynchronously(final List<String> types, final List<String> subTypes, final Long endDate,
                                                       final Long startDate,
                                                       final List<String> excludedTags,
                                                       OnQueryResultsListener<CheckInsCursor> listener,
                                                       Looper handlerLooper) {
        Asserts.assertNotNull("Listener cannot be null!", listener);
        QueryRunnable<CheckInsCursor> queryRunnable
                = new QueryRunnable<CheckInsCursor>(listener, handlerLooper) {
            @Override
            CheckInsCursor query() {
                return queryCheckInsByTypesSubtypeData(types, subTypes, startDate, endDate, excludedTags);
            }
        };
        executorService.execute(queryRunnable);
    }

    /**
     * Queries by type and subtype asynchronously.
     *
     * @param type type to match checkins with
     * @param subType subtype to match checkins with
     * @param listener listener to receive checkins matching the params
     */
    @Override
    public void queryCheckInsByTypeAsynchronously(final String type, final String subType,
                                                  OnQueryResultsListener<CheckInsCursor> listener) {
        // Delegates to the looper form with the caller's looper.
        queryCheckInsByTypeAsynchronously(type, subType, listener, Looper.myLooper());
    }

    @Override
    public void queryCheckInsByJustTypeAsynchronously(String type, Long endDate, Long startDate,
                                                      OnQueryResultsListener<CheckInsCursor> listener) {
        queryCheckInsByTypeAsynchronously(type, endDate, startDate, listener, Looper.myLooper());
    }

    @Override
    public void queryCheckInsByTypeAsynchronously(final String type, final String subType,
                                                  OnQueryResultsListener<CheckInsCursor> listener,
                                                  Looper handlerLooper) {
       // Delegates with a null time.
       queryCheckInsByTypeAsynchronously(type,subType, null, listener, handlerLooper);
    }

    @Override
    public void queryCheckInsByTypeAsynchronously(final String type, final String subType, final Long timeInMillis,
                                                  OnQueryResultsListener<CheckInsCursor> listener) {
        queryCheckInsByTypeAsynchronously(type, subType, timeInMillis, listener, Looper.myLooper());
    }

    @Override
    public void queryCheckInsByTypeAsynchronously(final String type, final String subType,
                                                  Long endDate, Long startDate,
                                                  OnQueryResultsListener<CheckInsCursor> listener) {
        queryCheckInsByTypeAsynchronously(type,subType, endDate, startDate, listener, Looper.myLooper());
    }

    @Override
    public void queryCheckInsByTypeAsynchronously(final String type, final String subType, final Long timeInMillis,
                                                  OnQueryResultsListener<CheckInsCursor> listener,
                                                  Looper handlerLooper) {
        // A null listener makes the call do nothing.
        if(listener != null) {
            Asserts.assertNotNull("Listener cannot be null!", listener);
            QueryRunnable<CheckInsCursor> queryRunnable
                    = new QueryRunnable<CheckInsCursor>(listener, handlerLooper) {
                @Override
                CheckInsCursor query() {
                    return queryCheckInsByType(type, subType, timeInMillis);
                }
            };
            executorService.execute(queryRunnable);
        }
    }

    @Override
    public void queryCheckInsByTypeAsynchronously(String fType, Long endDate, Long startDate,
                                                  OnQueryResultsListener<CheckInsCursor> listener,
                                                  Looper handlerLooper) {
        if(listener != null) {
            Asserts.assertNotNull("Listener cannot be null!", listener);
            QueryRunnable<CheckInsCursor> queryRunnable
                    = new QueryRunnable<CheckInsCursor>(listener, handlerLooper) {
                @Override
                CheckInsCursor query() {
                    // Matches on the type property within the dates.
                    return queryCheckInsByProperty("type", fType, endDate, startDate);
                }
            };
            executorService.execute(queryRunnable);
        }
    }

    @Override
    public void queryCheckInsByTypeAsynchronously(final String type, final String subType,
                                                  Long endDate, Long startDate,
                                                  OnQueryResultsListener<CheckInsCursor> listener,
                                                  Looper handlerLooper) {
        if(listener != null) {
            Asserts.assertNotNull("Listener cannot be null!", listener);
            QueryRunnable<CheckInsCursor> queryRunnable
                    = new QueryRunnable<CheckInsCursor>(listener, handlerLooper) {
                @Override
                CheckInsCursor query() {
                    return queryCheckInsByType(type, subType, endDate, startDate);
                }
            };
            executorService.execute(queryRunnable);
        }
    }

    /**
     * Returns all checkins by types, regardless of subtype.
     *
     * @param types types to match checkins with
     * @param listener listener to receive matching checkins
     */
    @Override
    public void queryCheckInsByTypesAsynchronously(final List<String> types,
            OnQueryResultsListener<CheckInsCursor> listener) {
        // Results are posted to the calling thread's looper.
        Looper handlerLooper = Looper.myLooper();
        QueryRunnable<CheckInsCursor> queryRunnable = new QueryRunnable<CheckInsCursor>(listener,
                handlerLooper) {
            @Override
            CheckInsCursor query() {
                return queryCheckInsByTypes(types);
            }
        };
        executorService.execute(queryRunnable);
    }

    @Override
    public void queryCheckInsBySubTypeAsynchronously(String subType,
            OnQueryResultsListener<CheckInsCursor> listener) {
        // Subtype queries go through the property query on the subtype property.
        queryCheckInsByPropertyAsynchronously("subtype", subType, listener);
    }

    @Override
    public void queryCheckInsByTypeAsynchronously(String type,
            OnQueryResultsListener<CheckInsCursor> listener) {
        queryCheckInsByPropertyAsynchronously("type", type, listener);
    }

    /**
     * Private overload for string values, posting to the caller's looper.
     */
    private void queryCheckInsByPropertyAsynchronously(final String propertyName,
            final String propertyValue, OnQueryResultsListener<CheckInsCursor> listener) {
        Looper handlerLooper = Looper.myLooper();
        QueryRunnable<CheckInsCursor> queryRunnable = new QueryRunnable<CheckInsCursor>(listener,
                                                                                        handlerLooper) {
            @Override
            CheckInsCursor query() {
                return queryCheckInsByProperty(propertyName, propertyValue);
            }
        };
        executorService.execute(queryRunnable);
    }

    @Override
    public void queryCheckInsByTypesAsynchronously(final List<Map<String,String>> types, final Long endDate, final Long startDate,
                                            OnQueryResultsListener<CheckInsCursor> listener) {
        // A null listener makes the call do nothing.
        if(listener != null) {
            Asserts.assertNotNull("Listener cannot be null!", listener);
            Looper handlerLooper = Looper.myLooper();
            QueryRunnable<CheckInsCursor> queryRunnable = new QueryRunnable<CheckInsCursor>(listener,
                                                                                            handlerLooper) {
                @Override
                CheckInsCursor query() {
                    return queryCheckInsByTypes(types, endDate, startDate);
                }
            };
            executorService.execute(queryRunnable);
        }
    }

    /**
     * Asks the database for the months that have check-ins for the given app.
     */
    @Override
    public void queryMonthAndYearCheckinsAsync(final App fApp, OnQueryResultsListener<List<com.tellalio.android.argus.settings.MonthAndYear>> listener) {
        Looper handlerLooper = Looper.myLooper();
        QueryRunnable<List<com.tellalio.android.argus.settings.MonthAndYear>> queryRunnable = new QueryRunnable<List<com.tellalio.android.argus.settings.MonthAndYear>>(listener,
                                                                                        handlerLooper) {
            @Override
            List<com.tellalio.android.argus.settings.MonthAndYear> query() {
                CheckInsDatabase checkInsDatabase = requestDatabaseBlocking();
                return checkInsDatabase.getMonthsWithCheckins(fApp);
            }
        };
        executorService.execute(queryRunnable);
    }
    
    /**
     * Counts with a single COUNT statistic over propertyName, with no client filter.
     */
    public int countCheckinsByTypeAndSubtype(final String propertyName, final String type, final String subType,
                                              Long endDate, Long startDate) {
        return countCheckinsByTypeAndSubtype(propertyName, type, subType, endDate, startDate, null);
    }

    private int countCheckinsByTypeAndSubtype(final String propertyName, final String type, final String subType,
                                              Long endDate, Long startDate, String clientId) {
        // One statistic goes in, so exactly one number is expected back.
        final Statistic[] statistics = {new Statistic(StatisticMethod.COUNT, StatisticType.VALUE, propertyName)};
        // A client id adds a client_id filter; otherwise no extra properties are passed.
        final PropertiesMap properties = clientId != null ? new PropertiesMap("client_id", clientId) : null;
        Number[] values = requestDatabaseBlocking()
				.queryStatistics(statistics, type, subType, endDate, startDate, properties);
        
        // Any other result length throws instead of picking one of the values as the count.
        if (values.length != 1) {
            throw new RuntimeException("Result number array should have size 1 instead of "+Arrays.toString(values));
        }
        Log.d(LOG_TAG, "Actual count: " + values[0].intValue());

        return values[0].intValue();
    }
    
    public int countCheckinsByTypeAndClientId(String type, String clientId) {
        // The type doubles as the counted property name, with no subtype or dates.
        return countCheckinsByTypeAndSubtype(type, type, null, null, null, clientId);
    }
    
    /**
     * True once a default session exists and canLoadMore has been stored. The -1 default marks a
     * value never written, so a stored 0 also counts as done.
     */
    public synchronized boolean initialDataLoadCompleted() {
        SharedPreferences syncPreferences = getSharedPreferences(
				SHARED_PREFERENCES_SYNC_SERVICE_TIME_SCOPE, MODE_PRIVATE);
        return SessionController.getDefaultSession() != null
				&& syncPreferences.getInt(SHARED_PREFERENCES_CAN_LOAD_MORE_KEY, -1) > -1;
    }
    
    /**
     * Without a default session it returns false without reading the time scope.
     */
    public boolean canLoadOlder() {
    	Session defaultSession = SessionController.getDefaultSession();
    	if(defaultSession != null) {
			return syncTimeScopeService.get().canLoadOlder;
    	} else {
    		return false;
    	}
    }

	public long oldestCheckinTimestamp() {
		return syncTimeScopeService.get().timestampBefore;
	}

	/**
	 * Default set of comma-separated types, fetched when none is given.
	 */
	@Override
    public boolean loadOlder(OnLoadResultsListener resultsListener) {
		return loadOlder(resultsListener, "steps,consumedcalories,glucose,a1c,activity,bloodpressure,medicine,weight,ketones");
	}

	@Override
	public boolean loadOlder(OnLoadResultsListener resultsListener, String typesToFetch) {
		// Results are delivered on the calling thread's looper.
		Looper looper = Looper.myLooper();
		return loadOlder(resultsListener, looper, typesToFetch);
	}

	@Override
	public boolean loadOlder(OnLoadResultsListener resultsListener, Looper looper, String typesToFetch) {
		return loadOlder(null, resultsListener, looper, typesToFetch);
	}

	@Override
	public boolean loadOlder(Session session, OnLoadResultsListener resultsListener,
			Looper looper, String typesToFetch) {
		// A given session takes precedence over the default one.
		Session activeSession = session != null
				? session
				: SessionController.getDefaultSession();
		SyncTimeScope syncTimeScope = syncTimeScopeService.get();
        boolean canLoadOlder = syncTimeScope.canLoadOlder;
        if (canLoadOlder) {
            // Long.MAX_VALUE as timestampBefore means nothing has been loaded yet, so an initial
            // load runs instead of a page bounded by timestampBefore.
            if (syncTimeScope.timestampBefore != Long.MAX_VALUE) {
				if (activeSession != null) {
					checkInsSyncLoader.loadOlder(activeSession, typesToFetch,
							DEFAULT_LOAD_CHECK_INS_LIMIT, syncTimeScope.timestampBefore, looper,
							resultsListener);
				}
            } else {
				if (activeSession != null) {
					checkInsSyncLoader.performInitialLoad(DEFAULT_LOAD_CHECK_INS_LIMIT,
							activeSession, resultsListener, looper);
				}
            }
        }

        // Returns canLoadOlder even when no session was found and nothing was started; the
        // listener is then not called.
        return canLoadOlder;
    }

	@Override
	public void loadNewest(OnLoadResultsListener resultsListener) {
		Looper looper = Looper.myLooper();
		loadNewest(resultsListener, looper);
	}

	@Override
	public void loadNewest(OnLoadResultsListener resultsListener, Looper looper) {
		loadNewest(null, resultsListener, looper);
	}

	@Override
	public void loadNewest(Session session, OnLoadResultsListener resultsListener,
			Looper looper) {
		Session activeSession = session != null
				? session
				: SessionController.getDefaultSession();
		// Long.MIN_VALUE for modifiedAfter means no newest load has run yet, so the initial load
		// runs.
		if (activeSession != null && syncTimeScopeService != null) {
			SyncTimeScope syncTimeScope = syncTimeScopeService.get();
			if (syncTimeScope.modifiedAfter != Long.MIN_VALUE) {
				checkInsSyncLoader.loadNewest(activeSession,
						DEFAULT_LOAD_CHECK_INS_LIMIT,
						syncTimeScope.modifiedAfter, looper,
						resultsListener);
			} else {
				checkInsSyncLoader.performInitialLoad(DEFAULT_LOAD_CHECK_INS_LIMIT, activeSession,
						resultsListener, looper);
			}
		} else {
			// Without a session or time scope service, the listener is told of the failure with a
			// null request.
			APIException exception = new APIException(
					"Could not download check ins - no active session!");
			Log.w(LOG_TAG, "Could not download check ins - no active session!",
					exception);
			if (resultsListener != null) {
				resultsListener.onLoadResultsFailure(null, exception);
			}
		}
	}

	/**
	 * Queues an INSERT for the check-in with the listener attached. addToPendingList schedules a
	 * syncer with a listener at once, even offline or with sync disabled. A null check-in fails
	 * through the listener.
	 */
	public void forceSyncCheckIn(ICheckIn checkIn, OnCheckInForceSyncListener cb) {
		try {
			if(checkIn != null) {
                Boolean isLiveProp = checkIn.getLive();
				// A null live flag counts as not live.
				boolean isLive = isLiveProp != null && isLiveProp;
				addToPendingList(new CheckInSyncObject(checkIn.getRemoteId(),
						SyncAction.INSERT, isLive), cb, true);
			} else {
				if(cb != null) {
					cb.onCheckInSyncFailed(new APIException(new NullPointerException("CheckIn cannot be null!")));
				}
			}
		} catch(Exception ex) {
    		cb.onCheckInSyncFailed(ex);
		}
	}

	/**
	 * Wraps one check-in so the single-item forms reuse the list methods.
	 */
	private List<ICheckIn> newList(ICheckIn element) {
		ArrayList<ICheckIn> result = new ArrayList<>(1);
		result.add(element);
		return result;
	}

	public boolean insert(ICheckIn checkIn) {
		// True when the database reported the check-in as inserted; a check-in that became an
		// update returns false.
		return !insert(newList(checkIn)).isEmpty();
	}

	/**
	 * Fragmented properties are moved into files before the database write. Only the rows the
	 * database reports as inserted are queued, sent to listeners and broadcast. A check-in whose
	 * remoteid is already stored (a copy taken before its upload gave it its server id) updates
	 * that row instead.
	 */
	public List<ICheckIn> insert(List<ICheckIn> checkIns) {
    	// The listener list is taken before the write; nothing is dispatched when it is empty.
    	List<Pair<ObjectDatabase.OnObjectDatabaseChangeListener<ICheckIn>, Handler>> listenersList = checkInsNotificationsService.newLocalDispatchList();
    	
    	List<ICheckIn> insertedCheckIns;
    	List<ICheckIn> storedCheckIns;
		synchronized (this) {
			List<ICheckIn> checkInsWithExtractedProperties = CheckInFragmentedPropertiesService.Companion
					.extractFragmentedPropertiesIntoPreferencesFiles(
							CheckinSyncServiceAPI.getFragmentsDirectory(),
							checkIns);
			// The database returns only the rows it inserted.
			insertedCheckIns = requestDatabaseBlocking().insert(checkInsWithExtractedProperties);
			Log.d(LOG_TAG, "Checkin inserted to db");
			// removeAll leaves the check-ins that were not inserted. Example: three are given and
			// two are inserted, so one goes to update below.
			storedCheckIns = new ArrayList<>(checkInsWithExtractedProperties);
			storedCheckIns.removeAll(insertedCheckIns);
		}
    	// Nothing is queued, dispatched or broadcast when no row was inserted.
    	if(insertedCheckIns.size() > 0) {
    		addToPendingList(insertedCheckIns, SyncAction.INSERT);
    		
    		if(listenersList.size() > 0) {
    			checkInsNotificationsService.dispatchNotification(
    					listenersList, insertedCheckIns, SyncAction.INSERT);
    		}
			
			broadcastCheckinSyncRequired();
    	}

    	// Called outside the service monitor; update takes it again for its own write.
    	update(storedCheckIns, false);
    	return insertedCheckIns;
    }

	private void broadcastCheckinsDeleted() {
    	TellalioEventBus.checkinsGotDeleted(this);
	}

	private void broadcastCheckinSyncRequired() {
		TellalioEventBus.checkinSyncRequired(this);
	}

	public void update(ICheckIn checkIn, boolean forceUpdate) {
		update(newList(checkIn), forceUpdate);
    }

    /**
     * Only the rows the database reports as updated are queued and dispatched. forceUpdate queues
     * FORCE_UPDATE, which addToPendingList always places as a fresh syncer and schedules whenever
     * the internet is reachable, even with sync disabled.
     */
    public List<ICheckIn> update(List<ICheckIn> checkIns, boolean forceUpdate) {
    	List<Pair<ObjectDatabase.OnObjectDatabaseChangeListener<ICheckIn>, Handler>> listenersList = checkInsNotificationsService.newLocalDispatchList();
    	
    	List<ICheckIn> updatedCheckIns;
		synchronized (this) {
			List<ICheckIn> checkInsWithExtractedProperties = CheckInFragmentedPropertiesService.Companion
					.extractFragmentedPropertiesIntoPreferencesFiles(
							CheckinSyncServiceAPI.getFragmentsDirectory(),
							checkIns);
			updatedCheckIns = requestDatabaseBlocking().update(checkInsWithExtractedProperties);
		}
    	if(updatedCheckIns.size() > 0) {
    		addToPendingList(updatedCheckIns, forceUpdate ? SyncAction.FORCE_UPDATE : SyncAction.UPDATE);
            if(listenersList.size() > 0) {
                checkInsNotificationsService.dispatchNotification(listenersList, updatedCheckIns,
                        forceUpdate ? SyncAction.FORCE_UPDATE : SyncAction.UPDATE);
            }

			broadcastCheckinSyncRequired();
    	}

    	return updatedCheckIns;
    }
    
    public void putCheckIns(ICheckIn checkIn, boolean forceUpdate) {
		putCheckIns(newList(checkIn), forceUpdate);
    }

    /**
     * Same flow as update, but through the database put, whose returned rows are queued.
     */
    public List<ICheckIn> putCheckIns(List<ICheckIn> checkIns, boolean forceUpdate) {
    	List<Pair<ObjectDatabase.OnObjectDatabaseChangeListener<ICheckIn>, Handler>> listenersList = checkInsNotificationsService.newLocalDispatchList();
    	
    	List<ICheckIn> updatedCheckIns;
		synchronized (this) {
			List<ICheckIn> checkInsWithExtractedProperties = CheckInFragmentedPropertiesService.Companion
					.extractFragmentedPropertiesIntoPreferencesFiles(
							CheckinSyncServiceAPI.getFragmentsDirectory(),
							checkIns);
			updatedCheckIns = requestDatabaseBlocking().put(checkInsWithExtractedProperties);
		}
    	if(updatedCheckIns.size() > 0) {
			addToPendingList(updatedCheckIns, forceUpdate
					? SyncAction.FORCE_UPDATE : SyncAction.UPDATE);

            if(listenersList.size() > 0) {
                checkInsNotificationsService.dispatchNotification(listenersList, updatedCheckIns,
                        forceUpdate ? SyncAction.FORCE_UPDATE : SyncAction.UPDATE);
            }

			broadcastCheckinSyncRequired();
    	}

    	return updatedCheckIns;
    }

	public boolean delete(ICheckIn checkIn) {
		return !delete(newList(checkIn)).isEmpty();
	}

	/**
	 * Soft delete: each check-in is copied with deleted set to true and its version raised by one,
	 * then written as an update. The server call and the real row removal happen later in the
	 * DELETE syncer. Example: version 4 becomes 5.
	 */
	public List<ICheckIn> delete(List<ICheckIn> checkIns) {
    	List<Pair<ObjectDatabase.OnObjectDatabaseChangeListener<ICheckIn>, Handler>> listenersList
				= checkInsNotificationsService.newLocalDispatchList();
    	List<ICheckIn> deletedCheckIns = new LinkedList<ICheckIn>();

		synchronized (this) {
			for(ICheckIn checkIn : checkIns) {
				CheckIn newCheckIn = new CheckIn(checkIn.getPrimaryValues(), checkIn.getSecondaryValues());
				newCheckIn.setProperty("deleted", Boolean.valueOf(true));
				newCheckIn.setVersion(newCheckIn.getVersion() + 1);

				deletedCheckIns.add(newCheckIn);
			}
			deletedCheckIns = requestDatabaseBlocking().update(deletedCheckIns);
		}
		if(deletedCheckIns.size() > 0) {
			addToPendingList(deletedCheckIns, SyncAction.DELETE);
			checkInsNotificationsService.dispatchNotification(listenersList, deletedCheckIns, SyncAction.DELETE);

			broadcastCheckinSyncRequired();
			broadcastCheckinsDeleted();
		}


		return deletedCheckIns;

    }

	/**
	 * One sync object per check-in, merged by remote id without saving each one, followed by a
	 * single save and one count notification.
	 */
	private void addToPendingList(List<ICheckIn> checkIns, SyncAction syncAction) {
    	if(checkIns != null && !checkIns.isEmpty()) {
    		for(ICheckIn checkIn : checkIns) {
                Boolean isLiveProp = checkIn.getLive();
				boolean isLive = isLiveProp != null && isLiveProp;
				addToPendingList(
						new CheckInSyncObject(checkIn.getRemoteId(), syncAction, isLive),
						null, false);
    		}
			saveSharedPreferencesSyncObjects();
    		dispatchPendingObjectsCountChangedNotification();
    	}
    }

    /**
     * The midnights are recomputed only once the current time passes the cached next midnight.
     * Returns 0 unless now is within one minute of either midnight; then a random delay below
     * 60,000 ms spreads the uploads. Example: 23:59:30 is 30,000 ms before the next midnight, so a
     * random delay is used; 12:00 gives 0.
     */
    private long getSyncDelay() {
        long currentTimeMillis = System.currentTimeMillis();
        if(currentTimeMillis >= nextMidnightTimestamp) {
            // getInstance gives the current time in the default zone; zeroing the time fields
            // yields today's midnight.
            Calendar calendar = GregorianCalendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            midnightTimestamp = calendar.getTimeInMillis();
            calendar.add(Calendar.DAY_OF_YEAR, 1);
			nextMidnightTimestamp = calendar.getTimeInMillis();
        }
        // spread uploads randomly over a minute only when close to midnight
        return Math.abs(currentTimeMillis - midnightTimestamp) >= 60000
                && Math.abs(currentTimeMillis - nextMidnightTimestamp) >= 60000 ? 0 : new Random(System.nanoTime()).nextInt(60000);
    }
    
    /**
     * Merges a new sync object with any waiting entry for the same remote id. A DELETE that meets
     * a waiting INSERT removes the entry, and a given listener is told 404. Otherwise the entry is
     * replaced by a fresh syncer for the new object when a listener is given, when a live entry
     * meets a non-live change, when the old syncer has no active future, or when the action is
     * FORCE_UPDATE.
     */
    private void addToPendingList(CheckInSyncObject checkInSyncObject, OnCheckInForceSyncListener onForceSyncListener, boolean checkIfPersistenceShouldBeUpdated) {
    	boolean executeSyncerAgain = false;
    	boolean nullifySyncer = true;
    	boolean callbackFailure = false;

    	SyncAction action = checkInSyncObject.getSyncAction();
    	
    	synchronized(pendingSyncObjectsByRemoteId) {
    		Pair<CheckInSyncObject, CheckInSyncer> placeHolderObject = pendingSyncObjectsByRemoteId.get(checkInSyncObject.getRemoteId());
    		if(placeHolderObject != null) {
    			CheckInSyncObject savedCheckInSyncObject = placeHolderObject.first;
    			CheckInSyncer savedCheckInSyncer = placeHolderObject.second;
    			if(action == SyncAction.DELETE && savedCheckInSyncObject.getSyncAction() == SyncAction.INSERT) {
    				pendingSyncObjectsByRemoteId.remove(checkInSyncObject.getRemoteId());
    				savedCheckInSyncer.cancelFuture();

                    if(checkIfPersistenceShouldBeUpdated) {
						saveSharedPreferencesSyncObjects();
                		dispatchPendingObjectsCountChangedNotification();
                    }
    			} else {
    				// The waiting object takes the new action only when that action's id is lower.
    				// Example: a waiting id higher than the new one switches; an equal or lower id
    				// stays.
    				if(savedCheckInSyncObject.getSyncAction().getActionId() > action.getActionId()) {
    					savedCheckInSyncObject.setSyncAction(action);
    				}
    				if(savedCheckInSyncObject.isLive() && !checkInSyncObject.isLive() 
    				        || onForceSyncListener != null) {
    					savedCheckInSyncer.cancelFuture();
    					executeSyncerAgain = true;
    				} else {
    					ScheduledFuture syncerFuture = savedCheckInSyncer.getFuture();
    					// An active future means the old syncer will run with the waiting object,
    					// so the entry is kept; on this path the listener set here is null.
    					if(syncerFuture != null && !syncerFuture.isCancelled() && !syncerFuture.isDone()) {
    						savedCheckInSyncer.setOnCheckInForceSyncListener(onForceSyncListener);
                            nullifySyncer = false;
            			} else {
                			pendingSyncObjectsByRemoteId.remove(checkInSyncObject.getRemoteId());
            				savedCheckInSyncer.cancelFuture();
            				executeSyncerAgain = true;
            			}
                		
    					nullifySyncer = false;
    				}
    			}
    		} else {
    			nullifySyncer = false;
    			executeSyncerAgain = true;
    		}

    		// A new syncer for the incoming object goes under the remote id. An old syncer still
    		// scheduled then finds a different pair in run and skips its work.
    		if(action == SyncAction.FORCE_UPDATE 
    				|| executeSyncerAgain) {
                CheckInSyncer syncer = new CheckInSyncer(checkInSyncObject);
    			syncer.setOnCheckInForceSyncListener(onForceSyncListener);
    			pendingSyncObjectsByRemoteId.put(checkInSyncObject.getRemoteId(), 
    					new Pair<CheckInSyncObject, CheckInSyncer>(checkInSyncObject, syncer));

    			if(checkIfPersistenceShouldBeUpdated) {
                    saveSharedPreferencesSyncObjects();
                    dispatchPendingObjectsCountChangedNotification();
                }

				// A listener forces scheduling. Otherwise the internet must be reachable, and sync
				// must be enabled unless the action is FORCE_UPDATE. Unscheduled entries wait for
				// refreshPendingSyncObjectsQueue.
				if(onForceSyncListener != null || (isInternetReachable
						&& (action == SyncAction.FORCE_UPDATE || isSyncEnabled()))) {
                    executeSyncer(checkInSyncObject, syncer);
    			} else {
    				// The new syncer has no future yet, so nothing is scheduled and the entry
    				// waits in the map.
    				syncer.cancelFuture();
    			}
    		} else if(nullifySyncer) {
    			callbackFailure = true;
    		}
    	}

    	// The listener is called outside the queue monitor.
    	if(onForceSyncListener != null && callbackFailure) {
			onForceSyncListener.onCheckInSyncFailed(
					new APIServerException(404,
							"Object with given id does not exist!"));
    	}
    }

	/**
	 * Only a syncer with no future, or a cancelled one, is scheduled. The delay is zero with a
	 * listener or for a live FORCE_UPDATE, 30 minutes for a live UPDATE, and getSyncDelay's value
	 * otherwise.
	 */
	private void executeSyncer(CheckInSyncObject checkInSyncObject, CheckInSyncer syncer) {
		if(syncer.getFuture() == null || syncer.getFuture().isCancelled()) {
			syncer.setFuture(syncer.getOnCheckInForceSyncListener() != null ? executorService.schedule(syncer,
					0L, TimeUnit.MILLISECONDS)
					: (checkInSyncObject.isLive() && checkInSyncObject.getSyncAction() == SyncAction.FORCE_UPDATE 
							? executorService.schedule(syncer, 0L, SCHEDULED_THREAD_LIVE_UPDATE_TIME_UNIT) : 
							(checkInSyncObject.isLive() && checkInSyncObject.getSyncAction() == SyncAction.UPDATE ? 
									executorService.schedule(syncer, SCHEDULED_THREAD_LIVE_UPDATE_DELAY, SCHEDULED_THREAD_LIVE_UPDATE_TIME_UNIT) : 
									executorService.schedule(syncer, getSyncDelay(), TimeUnit
											.MILLISECONDS))));
		}
	}

	/**
	 * Stored through SyncTimeScopeService; loadOlder and loadNewest read it on their next call.
	 */
	public void setSyncTimeScope(SyncTimeScope syncTimeScope) {
        syncTimeScopeService.set(syncTimeScope);
    }

	public void removeOnPendingSyncCheckInsCountListener(
			OnPendingSyncCheckInsCountListener listener) {
		checkInsNotificationsService.removeOnPendingSyncCheckInsCountListener(listener);
	}

	public void addOnPendingSyncCheckInsCountListener(
			OnPendingSyncCheckInsCountListener listener) {
		// Listeners are called on the main-thread handler.
		checkInsNotificationsService.addOnPendingSyncCheckInsCountListener(listener, mainThreadHandler);
	}

	public interface OnPendingSyncCheckInsCountListener {
		
		void onPendingSyncCheckInsCountChanged(int pendingSyncCheckInsCount);
	}

	public void removeOnCheckInsChangeListener(ObjectDatabase.OnObjectDatabaseChangeListener<ICheckIn> listener) {
		checkInsNotificationsService.removeOnCheckInsChangeListener(listener);
	}

	public void addOnCheckInsChangeListener(ObjectDatabase.OnObjectDatabaseChangeListener<ICheckIn> listener) {
		// Change listeners are dispatched on the main-thread handler.
		checkInsNotificationsService.addOnCheckInsChangeListener(listener, mainThreadHandler);
	}
	
	/**
	 * Runnable that carries out one queued sync object. Its future and listener are volatile and
	 * the future methods are synchronized, since scheduling, cancelling and running happen on
	 * different threads.
	 */
	private final class CheckInSyncer implements Runnable {

        private static final String LOG_TAG = "CheckInsSyncer";
		private CheckInSyncObject mCheckInSyncObject;
		private volatile ScheduledFuture mFuture;
		private volatile OnCheckInForceSyncListener mOnCheckInForceSyncListener;
		
		public CheckInSyncer(CheckInSyncObject checkInSyncObject) {
			super();
			
			mCheckInSyncObject = checkInSyncObject;
		}
		
		public void setOnCheckInForceSyncListener(OnCheckInForceSyncListener onCheckInForceSyncListener) {
			mOnCheckInForceSyncListener = onCheckInForceSyncListener;
		}
		
		public OnCheckInForceSyncListener getOnCheckInForceSyncListener() {
			return mOnCheckInForceSyncListener;
		}
		
		/**
		 * Cancels any earlier future that is still pending first, so only the newest one stays
		 * scheduled.
		 */
		public synchronized void setFuture(ScheduledFuture future) {
			if(mFuture != null) {
				cancelFuture();
			}
			mFuture = future;
		}
		
		public synchronized ScheduledFuture getFuture() {
			return mFuture;
		}
		
		/**
		 * cancel(false) does not interrupt a run in progress; a done or cancelled future is left
		 * alone.
		 */
		public synchronized void cancelFuture() {
			try {
				if(mFuture != null && !mFuture.isCancelled() && !mFuture.isDone()) {
					mFuture.cancel(false);
				}
			} catch(Throwable error) {
				Log.e(LOG_TAG, "Future could not be cancelled!", error);
			}
		}
		
		/**
		 * Claims its queue entry, moves the object to the in-processing list, reads the local row
		 * by remote id, and uploads or deletes it. The finally block takes the object out of
		 * processing, saves the queue, queues it again when the run was aborted, and posts the
		 * outcome to the main thread.
		 */
		@Override
		public void run() {
			boolean executionAborted = false;
			boolean dontReAdd = false;
			ICheckIn result = null;

			APIException exception = null;
			try {
				boolean processingPermission = false;
				synchronized(pendingSyncObjectsByRemoteId) {
					Pair<CheckInSyncObject, CheckInSyncer> pair
							= pendingSyncObjectsByRemoteId.get(mCheckInSyncObject.getRemoteId());
					// A syncer whose entry was removed or replaced finds no pair or another
					// syncer, and skips the work.
					if(pair != null && pair.second == this) {
						pendingSyncObjectsByRemoteId.remove(
								mCheckInSyncObject.getRemoteId());
						syncObjectsInProcessing.add(mCheckInSyncObject);

						processingPermission = true;
					}
				}
				// One upload of a check-in at a time: a second syncer of it (a forced INSERT after insert's own) reads
				// the row once the first has stored the server's id, so it updates that check-in instead of adding one.
				if(processingPermission) synchronized (mCheckInSyncObject.getRemoteId().intern()) {

					ICheckIn checkInFromServer = null;
					// The row is read under the service monitor, and the cursor is closed whatever
					// happens.
					synchronized (CheckInsSyncService.this) {
						ObjectCursor response
								= requestDatabaseBlocking().queryByProperty(
								"remoteid",
								mCheckInSyncObject.getRemoteId(), true);
						try {
							if(response != null) {
								if (response.getCount() > 0) {
									checkInFromServer = (ICheckIn) response
											.getObjectAtPosition(0);
								}
							}
						} catch(Throwable error) {
							Log.w(LOG_TAG, "Could not extract the data from server!", error);
						} finally {
							if(response != null) {
								response.close();
							}
						}
					}
					
					boolean deleteCheckin = false;
					boolean sync = false;
					switch(mCheckInSyncObject.getSyncAction()) {
						case INSERT: sync = true; break;
						case UPDATE: sync = true; break;
						case FORCE_UPDATE: sync = true; break;
						case DELETE: deleteCheckin = true; break;
						default: executionAborted = true; break;
					}
					if(sync) {
						if(checkInFromServer != null) {
							// dontReAdd, still false here, becomes the starting value of
							// completedSuccessfully.
							ForceUpdateCheckin returnObject = new ForceUpdateCheckin(result,
									exception, dontReAdd, checkInFromServer, new LinkedList<String>())
									.invoke();
							result = returnObject.getReturnValue();
							exception = returnObject.getReturnException();
							// Any unfinished outcome, such as a network failure, marks the run
							// aborted, so the object is queued again.
							executionAborted = !returnObject.isCompletedSuccessfully();
						} else {
							// A missing row sets the exception but does not abort, so the object
							// is not queued again.
							String exceptionMessage = String.format(
									"Could not find check in with remote id \"%s\" in the database! Skipping syncing!",
									mCheckInSyncObject.getRemoteId());
							exception = new APIException(exceptionMessage);
							Log.w(LOG_TAG, exceptionMessage, exception);
						}
					} else {
						if(deleteCheckin) {
							if(checkInFromServer != null) {
								DeleteCheckin returnObject = new DeleteCheckin(result, exception,
										dontReAdd, checkInFromServer).invoke();
								result = returnObject.getReturnValue();
								exception = returnObject.getReturnException();
								executionAborted = !returnObject.isCompletedSuccessfully();
							} else {
								// A missing row for a delete is only logged; result and exception
								// stay null, so the fallback exception below reaches the listener.
								String exceptionMessage = String.format(
										"Could not find check in with remote id \"%s\" in the database! Skipping deletion!",
										mCheckInSyncObject.getRemoteId());
								Log.w(LOG_TAG, exceptionMessage,
										new APIException(exceptionMessage));
							}
						}
					}
				}
			} catch(Throwable error) {
				// Any throwable, including one from photo uploads, aborts the run and queues the
				// object again.
				executionAborted = true;
				Log.w(LOG_TAG, "Could not sync the data!", error);
			} finally {
				synchronized(pendingSyncObjectsByRemoteId) {
					syncObjectsInProcessing.remove(mCheckInSyncObject);

					boolean saveSync = false;
					synchronized (CheckInsSyncService.this) {
						// executorService is read under the service monitor; a null value skips
						// the save.
						saveSync = executorService != null;
					}
					if (saveSync) {
						saveSharedPreferencesSyncObjects();
						dispatchPendingObjectsCountChangedNotification();
					}

					if (executionAborted) {
						try {
							// The persisting re-add puts the object through the same merge and
							// scheduling rules as a new change.
							addToPendingList(mCheckInSyncObject, null, true);
						} catch (Throwable error) {
							Log.e(LOG_TAG, "Could not re-add the data to the sync list!", error);
						}
					} else {
						Log.v(LOG_TAG, String.format("Successfully synced "
										+ "action \"%s\" for check in with remote id \"%s\" "
										+ "with remote server!",
								mCheckInSyncObject.getSyncAction(),
								mCheckInSyncObject.getRemoteId()));
						// A successful INSERT is reported to RateUsController as a significant
						// event, keyed by remote id.
						if(mCheckInSyncObject.getSyncAction() == SyncAction.INSERT) {
							RateUsController rateUsController = new RateUsController(getBaseContext());
							rateUsController.reportSignificantEvent(mCheckInSyncObject.getRemoteId());
						}
					}
				}

				// Makes sure the callback gets either a result or an exception.
				if(result == null && exception == null) {
					// this part below is just a safe fall back that should not be called (but who knows)
					exception = new APIException("Undefined exception");
				}

				// The listener, possibly null, is handed with the outcome to APICallbackRunnable
				// on the main thread.
				mainThreadHandler.post(new APICallbackRunnable(mOnCheckInForceSyncListener,
						result, exception));
			}
		}

		/**
		 * Deletes one check-in on the server and then locally, recording the outcome for run.
		 */
		private class DeleteCheckin {
			private ICheckIn returnValue;
			private APIException returnException;
			private boolean completedSuccessfully;
			private ICheckIn immutableCheckIn;

			public DeleteCheckin(ICheckIn returnValue, APIException returnException,
					boolean completedSuccessfully, ICheckIn immutableCheckIn) {
				this.returnValue = returnValue;
				this.returnException = returnException;
				this.completedSuccessfully = completedSuccessfully;
				this.immutableCheckIn = immutableCheckIn;
			}

			public ICheckIn getReturnValue() {
				return returnValue;
			}

			public APIException getReturnException() {
				return returnException;
			}

			public boolean isCompletedSuccessfully() {
				return completedSuccessfully;
			}

			public DeleteCheckin invoke() {
				// With a server id the server call comes first; without one only the local row is
				// removed.
				String immutableCheckInServerId = immutableCheckIn.getId();
				if(immutableCheckInServerId != null) {
					try {
						API.getInstance().callRequest(new DeleteCheckInRequest(
								immutableCheckInServerId));
						// Set right after the server call, so a failing local delete does not
						// queue the object again.
						completedSuccessfully = true;

						try {
							requestDatabaseBlocking().delete(immutableCheckIn);
							//noinspection unchecked
							returnValue = immutableCheckIn;
						} catch (Throwable error) {
							Log.e(LOG_TAG, error);
						}
					} catch (APIServerException serverException) {
						// A 400 counts as finished, so the rejected request is not retried; the
						// exception is still returned and the local row is left in place.
						if (serverException.getErrorCode() == 400) {
							Log.e(LOG_TAG, String.format(
									"Server exception caused by a bad request "
											+ "(error code: %d) - %s",
									serverException.getErrorCode(), serverException.getMessage()),
									serverException);
							completedSuccessfully = true;
						}

						returnException = serverException;
					} catch(APIException API_exception) {
						Log.w(LOG_TAG, "Could not upload CheckIn!", API_exception);
						returnException = API_exception;
					}
				} else {
					Log.w(LOG_TAG, String.format("Requested removal of object with remote id \"%s\" but without id... performing only local removal!", immutableCheckIn.getRemoteId()));
					// Counts as done; returnValue stays null, so run reports the fallback
					// exception.
					completedSuccessfully = true;

					try {
						requestDatabaseBlocking().delete(immutableCheckIn);
					} catch(Throwable error) {
						Log.e(LOG_TAG, error);
					}
				}
				return this;
			}
		}

		/**
		 * Uploads one check-in: it first puts back fragmented properties from their files and
		 * uploads local photos, then stores the server's copy.
		 */
		private class ForceUpdateCheckin {
			private ICheckIn returnValue;
			private APIException returnException;
			private boolean completedSuccessfully;
			private ICheckIn immutableCheckIn;
			private LinkedList<String> propertiesToInsert;

			public ForceUpdateCheckin(ICheckIn returnValue, APIException returnException,
					boolean completedSuccessfully, ICheckIn immutableCheckIn,
					LinkedList<String> propertiesToInsert) {
				this.returnValue = returnValue;
				this.returnException = returnException;
				this.completedSuccessfully = completedSuccessfully;
				this.immutableCheckIn = immutableCheckIn;
				this.propertiesToInsert = propertiesToInsert;
			}

			public ICheckIn getReturnValue() {
				return returnValue;
			}

			public APIException getReturnException() {
				return returnException;
			}

			public boolean isCompletedSuccessfully() {
				return completedSuccessfully;
			}

			public ForceUpdateCheckin invoke() throws APIException {
				// Lets the fragments service fill propertiesToInsert from the check-in.
				CheckInFragmentedPropertiesService.Companion
						.fillListWithFragmentedProperties(immutableCheckIn, propertiesToInsert);

				// A new CheckIn built from the row's values receives the fragments and photo
				// results, and becomes the one uploaded.
				if (!propertiesToInsert.isEmpty()
						|| immutableCheckIn.containsProperty("photos")) {
					CheckIn newCheckIn = new CheckIn(immutableCheckIn.getPrimaryValues(),
							immutableCheckIn.getSecondaryValues());
					CheckInFragmentedPropertiesService.Companion
							.insertFragmentedPropertyFromPropertyListIntoCheckIn(
									CheckinSyncServiceAPI.getFragmentsDirectory(),
									newCheckIn, propertiesToInsert);

					if (newCheckIn.containsProperty("photos")) {
						// Photo upload errors are not caught here and abort the whole run.
						uploadPhotos(newCheckIn);
					}

					immutableCheckIn = newCheckIn;
				}
				try {
					uploadCheckIn();
				} catch(APIServerException serverException) {
					// A 400 counts as finished without a retry, and the exception is kept.
					if(serverException.getErrorCode() == 400) {
						Log.e(LOG_TAG, String.format(Locale.getDefault(),
								"Server exception caused by a bad" + " request (error code: %d) %s",
								serverException.getErrorCode(), serverException.getMessage()),
								serverException);
						completedSuccessfully = true;
					}

					returnException = serverException;
				} catch(APIException API_exception) {
					Log.w(LOG_TAG, "Could not upload CheckIn!", API_exception);
					returnException = API_exception;
				}
				return this;
			}

			/**
			 * Sends the check-in, writes the server's answer to the database under the service
			 * monitor and returns it. When the sent check-in had no server id, local listeners get
			 * an UPDATE with the result so they see its new id. A null answer sets an exception
			 * and leaves the run unfinished.
			 */
			private void uploadCheckIn() throws APIException {
				CheckIn result = API.getInstance().callRequest(
						new NewCheckInRequest(immutableCheckIn));
				if(result != null) {
					synchronized(CheckInsSyncService.this) {
						requestDatabaseBlocking().update(result);
					}
					//noinspection unchecked
					returnValue = result;

					try {
						if (immutableCheckIn.getId() == null) {
							List<Pair<ObjectDatabase.OnObjectDatabaseChangeListener<ICheckIn>, Handler>> listenersList =
									checkInsNotificationsService.newLocalDispatchList();
							if (listenersList.size() > 0) {
								List<ICheckIn> changedCheckIns = Collections.<ICheckIn>singletonList(
										result);
								checkInsNotificationsService.dispatchNotification(
										listenersList,
										changedCheckIns,
										SyncAction.UPDATE);
							}
						}
					} catch(Throwable error) {
						Log.e(LOG_TAG,
								"Could not inform listeners about check in "
								+ "gaining an server ID!", error);
					}
					
					completedSuccessfully = true;
				} else {
					returnException = new APIException("Null data returned by API");
				}
			}

			/**
			 * Uploads each photo whose href has the file scheme and replaces that entry in place
			 * with the upload response; other entries stay. The list is then set back as the
			 * photos property. Example: a file entry and a remote entry become a
			 * PhotoUploadResponse and the unchanged map.
			 */
			private void uploadPhotos(CheckIn checkIn) throws APIException {
				List uploadResponses = checkIn.getPropertyAsList("photos");
				if(uploadResponses != null && uploadResponses.size() > 0) {
					// A list iterator allows set() on the current entry while walking the list.
					ListIterator photosIterator
							= uploadResponses.listIterator();
					while(photosIterator.hasNext()) {
						// The entries are the {"href": ...} maps of the check-in's photos.
						String href = (String) ((Map<?, ?>) photosIterator.next()).get("href");
						if(href != null) {
							Uri destinationFileUrl = null;
							try {
								destinationFileUrl = Uri.parse(href);
							} catch(Throwable error) {
								Log.w(LOG_TAG, "Could not parse uri - \"href\" "
										+ "property is ill formatted!", error);

							}

							if(destinationFileUrl != null) {
								// Only local files are uploaded; other schemes are left as they
								// are.
								if("file".equalsIgnoreCase(destinationFileUrl.getScheme())) {
									PhotoUploadRequest request = new PhotoUploadRequest(
											destinationFileUrl);
									PhotoUploadResponse uploadResponse
											= API.getInstance().callRequest(request);
									if(uploadResponse != null) {
										photosIterator.set(uploadResponse);
									}
								}
							}
						} else {
							Log.w(LOG_TAG, "Could not read valid uri - "
									+ "\"href\" property is null!");
						}
					}
				}
				
				checkIn.setProperty("photos", (Object) uploadResponses);
			}
		}
	}

	/**
	 * Callback for the asynchronous queries above, handed to QueryRunnable with a looper.
	 */
	public interface OnQueryResultsListener<T> {
        void onQueryResults(T results);
    }

	/**
	 * Told of the outcome of a forced sync through APICallbackRunnable on the main thread.
	 */
	public interface OnCheckInForceSyncListener {
		void onCheckInSyncSucceed(ICheckIn result);
		void onCheckInSyncFailed(Exception exception);
	}

	static {
		// Runs at class load, before any instance exists: one thread per available processor, so 8
		// processors give 8 threads.
		EXECUTOR_SERVICE_THREAD_POOL_COUNT = Runtime.getRuntime().availableProcessors();
	}
}
