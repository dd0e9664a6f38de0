/*
 * Shows the user's check-ins as a grid of hexagons, filled from a timeline cursor that a bound
 * check-ins sync service queries for it. onCreate binds the service and asks the server for extra
 * timeline objects, and onCreateView builds the collection view and starts a profile lookup. When
 * the profile arrives, onRetrieved attaches the adapter and runs the query, and the query listener
 * installs the cursor, starts older loads when it is empty and asks for a daily weather check-in.
 * Pull-to-refresh chains newest-page loads, and fillView starts older loads as deep sections are
 * drawn. The shared mRefreshInProgress flag keeps one load running at a time and drives the
 * spinner.
 */
package com.tellalio.android.argus.check_ins;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.APIObjectUtils;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.CheckIns;
import com.tellalio.android.argus.api.model.DeepLinkTimelineObject;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.TimelineObject;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.CheckInsRequest;
import com.tellalio.android.argus.api.request.NotificationTimelineObjectsRequest;
import com.tellalio.android.argus.api.request.WeatherRequest;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.authentication.UserProfileManager;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.check_ins.adapters.BaseTimelineCollectionAdapter;
import com.tellalio.android.argus.check_ins.adapters.TimelineCursorCollectionAdapter;
import com.tellalio.android.argus.check_ins.adapters.decorator_factories.EmptyHexagonFactory;
import com.tellalio.android.argus.check_ins.adapters.item_view_factories.BaseTimelineItemViewFactory;
import com.tellalio.android.argus.check_ins.adapters.item_view_factories.MultilineTextTimelineItemViewFactory;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.check_ins.sql.SQLTimelineCursor;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncServiceBinder;
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI;
import com.tellalio.android.argus.check_ins.sync.OnLoadResultsListener;
import com.tellalio.android.argus.check_ins.timeline.DescendingTimestampTimelineObjectComparator;
import com.tellalio.android.argus.check_ins.timeline.LocalTimelineObjectsCreator;
import com.tellalio.android.argus.check_ins.timeline.TimelineCursor;
import com.tellalio.android.argus.check_ins.timeline.objects.DayTimelineObject;
import com.tellalio.android.argus.check_ins.timeline.objects.TitleSubtitleTimelineObject;
import com.tellalio.android.argus.check_ins.timeline.transformers.CaloriesCache;
import com.tellalio.android.argus.check_ins.timeline.transformers.CaloriesTransformer;
import com.tellalio.android.argus.check_ins.timeline.transformers.ConsumedCaloriesTransformer;
import com.tellalio.android.argus.db.ObjectCursor;
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity;
import com.tellalio.android.argus.main_menu.TitledFragment;
import com.tellalio.android.argus.permissions.Permission;
import com.tellalio.android.argus.permissions.PermissionsHandler;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.CheckInCaloriesStatisticsCalculator;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.LocationHelper;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.LooperAwareObservable;
import com.tellalio.android.argus.utils.datetime.DateUtils;
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader;
import com.tellalio.android.argus.view.HexagonCollectionViewLayout;
import com.tellalio.android.argus.view.HexagonDimension;
import com.google.android.gms.maps.model.LatLng;

import hell.views.CollectionView;
import hell.views.ItemPath;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.SortedSet;

import org.joda.time.DateTimeZone;

/**
 * Acts as the pull-to-refresh listener, as the observer of calories cache updates (a list of
 * check-ins) and as the listener for profile retrieval.
 */
public class CheckInsFragment extends TitledFragment implements SwipeRefreshLayout.OnRefreshListener, com.tellalio.android.argus.utils.Observer<List<ICheckIn>>, UserProfileRetriever.UserRetrieveListener {

    private static final String LOG_TAG = "CheckInsFragment";
    /**
     * Created on the thread that builds the fragment and used only for delayed query retries; all
     * its pending callbacks are removed in onDestroyView.
     */
    private Handler handler = new Handler();

    /**
     * Root view inflated in {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
     */
    private View view;
    /**
     * Set only in onRetrieved; while it is still null, query results are treated like an empty
     * result and retried.
     */
    private UserProfile mUserProfile;
    /**
     * UTC day number of the last weather check; the weather scan below runs at most once per day,
     * and a failed weather request resets it to 0 so the next query tries again.
     */
    private long mWeatherRequestDate;

    /**
     * Ends an older-page load the same way on success and on failure; it does not chain further
     * pages, because the next older page is requested from fillView when deep sections get drawn.
     */
    private class OnLoadMoreResultsListenerImplementation implements OnLoadResultsListener {

        /**
         * The flag is cleared even when the layout is gone; mSwipeRefreshLayout is null between
         * onDestroyView and the next onCreateView.
         */
        private void updateRefreshInProgress() {
            mRefreshInProgress = false;

            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(mRefreshInProgress);
            }
        }

        @Override
        public void onLoadResultsSuccess(CheckInsRequest originalRequest, CheckIns checkIns) {
            updateRefreshInProgress();
        }

        @Override
        public void onLoadResultsFailure(CheckInsRequest originalRequest, APIException e) {
            updateRefreshInProgress();
        }
    }

    /**
     * Checkins loading results on refresh listener. On success, it
     * checks if another checkins paging are available and requests them.
     */
    private class OnLoadNewerResultsListenerImplementation implements OnLoadResultsListener {

        private void updateRefreshInProgress() {
            mRefreshInProgress = false;

            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(mRefreshInProgress);
            }
        }

        @Override
        public void onLoadResultsSuccess(CheckInsRequest originalRequest, CheckIns checkIns) {
            // The service is reached through the binder each time, because the binder is cleared
            // on disconnect and in onDestroy.
            final CheckInsSyncService service = mSyncServiceBinder != null ?
                    mSyncServiceBinder.getService() : null;

            // The chain ends, and the spinner stops, when the service is gone, no response came,
            // or the server reports no more pages; for example, three pages of newer check-ins
            // lead to three loadNewest calls, and only the third response, with hasMore false,
            // clears the flag.
            if (service == null || checkIns == null || !checkIns.hasMore()) {
                updateRefreshInProgress();
                return;
            }

            // Passes itself again so the next page's result comes back here; mRefreshInProgress
            // stays true for the whole chain.
            service.loadNewest(this);
        }

        @Override
        public void onLoadResultsFailure(CheckInsRequest originalRequest, APIException e) {
            updateRefreshInProgress();
        }
    }

    /**
     * Implementation of query results. After calling on query results,
     * final actions are called, including refreshing displayed hexagons and requesting/registering
     * for weather-related checkins loading.
     */
    private class OnQueryResultsListenerImplementation implements CheckInsSyncService.OnQueryResultsListener<TimelineCursor> {

        /**
         * Counts consecutive unusable results; after five retries 100 ms apart it stays at five,
         * so later unusable results log and stop until a usable result resets it.
         */
        private int mRetryCount = 0;

        @Override
        public void onQueryResults(TimelineCursor timelineCursor) {
            // A usable result needs both a cursor and a retrieved profile; without the profile the
            // adapter could not be built with the user's units.
            if (timelineCursor == null || mUserProfile == null) {
                // Try to reconfigure again in case of null data.
                if (mRetryCount < MAX_RETRY_COUNT) {
                    // The retry goes through the handler so onDestroyView can cancel it along with
                    // everything else pending.
                    handler.postDelayed(() -> runAsyncQuery(), 100);
                    mRetryCount ++;
                } else {
                    com.tellalio.android.argus.utils.Log.d(LOG_TAG, "Max attempt of refresh, im not trying again...");
                }
                return;
            }

            //Reset retry count
            mRetryCount = 0;

            mCursor = timelineCursor;

            // With an adapter the cursor is swapped in; with only a collection view a new adapter
            // is built and mCachedCanLoadOlder is reset to true, which hides the last cursor
            // section until runAsyncQuery or fillView reads the service again; with no view at all
            // the cursor is closed and dropped, because nothing would show or close it.
            if (mCursorAdapter != null) {
                mCursorAdapter.changeCursor(mCursor);
            } else if (mCollectionView != null) {
                mCachedCanLoadOlder = true;
                mCursorAdapter = createCheckInsAdapter(mUserProfile,
                        mCollectionView.getContext(), mCursor);
            } else {

                if (!mCursor.isClosed()) {
                    mCursor.close();
                }

                mCursor = null;
            }

            // Avoid refresh issue.
            if (mRefreshInProgress) {
                return;
            }

            boolean requestWeatherCheckin;

            final CheckInsSyncService service;

            // An empty cursor always asks for a weather check-in and, if the service says older
            // pages exist, starts an older load with the spinner on.
            if (mCursor != null && mCursor.getSectionsCount() == 0) {
                // The cursor has no sections. Try to load the older check-ins.
                requestWeatherCheckin = true;
                service = mSyncServiceBinder != null ?
                        mSyncServiceBinder.getService() : null;

                if (service != null) {
                    mCachedCanLoadOlder = service.canLoadOlder();

                    if (mCachedCanLoadOlder) {
                        mRefreshInProgress = true;

                        if (mSwipeRefreshLayout != null) {
                            mSwipeRefreshLayout.setRefreshing(mRefreshInProgress);
                        }

                        service.loadOlder(mOnLoadMoreResultsListener);
                    }
                }

                // Called even when the service is null, so the transformers never keep a service
                // that is no longer reachable.
                setServiceToTransformers(service);
            } else if (mCursor != null) {
                // Check if there are weather checkins. If not, request/register for receiving ones.
                final long timestampInDaysInUTC = DateUtils.countTimestampInDaysFromTimestampInMilliseconds(System.currentTimeMillis(), (DateTimeZone) null);

                // Storing today's number before scanning means the scan runs only once per UTC
                // day; on a repeat call the same day no weather request is made.
                if (timestampInDaysInUTC != mWeatherRequestDate) {
                    mWeatherRequestDate = timestampInDaysInUTC;

                    // Scans the first section from its start and stops at the first object from
                    // another day; for example, [today steps, today date/Weather, yesterday] finds
                    // the weather object at index 1 and requests nothing, while [today steps,
                    // yesterday X] stops at index 1 and requests one.
                    final int sectionIndex = 0;
                    final int itemCount = mCursor.getItemsCount(sectionIndex);
                    boolean weatherCheckinFound = false;

                    for (int itemIndex = 0; itemIndex < itemCount; ++itemIndex) {
                        final TimelineObject obj = mCursor.getObjectAtItemPath(sectionIndex, itemIndex);

                        if (obj == null || obj.getTimestampInDays() != timestampInDaysInUTC) {
                            break;
                        } else if ("date".equals(obj.getType()) && "Weather".equals(obj.getSubtype())) {
                            weatherCheckinFound = true;
                            break;
                        }
                    }

                    requestWeatherCheckin = !weatherCheckinFound;
                } else {
                    requestWeatherCheckin = false;
                }
            } else {
                // No cursor is kept when no collection view existed, and in that case a weather
                // check-in is always requested.
                requestWeatherCheckin = true;
            }

            // The weather request needs a default session; without one, nothing more happens here.
            if (requestWeatherCheckin && SessionController.getDefaultSession() != null) {
                // Weather checkin request + reload notification registration.
                final Context context = AppContextProvider.getContext();

                // Without fine location permission no request is made; in the scanning branch the
                // day number stored above is kept, so later queries the same day do not scan
                // again.
                if(!PermissionsHandler.withContextOf(getActivity()).hasPermissionAlready(Permission.ACCESS_FINE_LOCATION)){
                    return;
                }

                // The builder takes longitude first and latitude second.
                LatLng loc = LocationHelper.getLatestLocation(context);
                final API api = API.getInstance();
                final WeatherRequest weatherRequest = new WeatherRequest.Builder(loc.longitude,
                        loc.latitude).build();
                // On success the newest check-ins are loaded through the refresh chain so new
                // server data reaches the local store; on failure the stored day is reset to 0 so
                // the next query scans and requests again.
                api.asyncCallRequest(weatherRequest, new API.OnAPIAsyncResponse<Boolean>() {

                    @Override
                    public void onAPIRequestSuccess(APIRequest<Boolean> request, Boolean response) {
                        final CheckInsSyncService service = mSyncServiceBinder != null ?
                                mSyncServiceBinder.getService() : null;

                        if (service != null) {
                            service.loadNewest(mOnLoadNewerResultsListener);
                        }

                        setServiceToTransformers(service);
                    }

                    @Override
                    public void onAPIRequestFailure(APIRequest<Boolean> request, APIException exception) {
                        mWeatherRequestDate = 0L;
                    }
                });
            }
        }
    }

    /**
     * Check-ins sync service connection implementation. Needs to be released during fragment destroy phase.
     */
    private class ServiceConnectionImplementation implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            com.tellalio.android.argus.utils.Log.d(LOG_TAG, "ServiceConnection.onServiceConnected(ComponentName, IBinder)");

            // mServiceConnection is nulled in onDestroy, so a callback that arrives after
            // destruction is ignored.
            if (mServiceConnection != null) {
                // The binder gives access to the service through getService, which every later
                // load uses.
                mSyncServiceBinder = (CheckInsSyncServiceBinder) iBinder;

                if (mCursorAdapter != null) {
                    mCursorAdapter.setCheckInsFragmentsLoader(mSyncServiceBinder.getService());
                }

                // The query runs only when no cursor exists yet; runAsyncQuery itself still
                // returns early unless the fragment is started and visible.
                if (mCursor == null) {
                    runAsyncQuery();
                }

                // Completes a refresh that onStart asked for but could not run because the service
                // was not yet bound; clearing mLoadNewest keeps onStart and this callback from
                // both refreshing.
                if (mLoadNewest && mSyncServiceBinder != null && mOnQueryResultsListener != null) {
                    final CheckInsSyncService service = mSyncServiceBinder.getService();

                    if (service != null) {
                        mLoadNewest = false;
                        onRefresh();
                    }

                    setServiceToTransformers(service);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            com.tellalio.android.argus.utils.Log.d(LOG_TAG, "ServiceConnection.onServiceDisconnected(ComponentName)");
            // Clearing the binder makes every later load and query a no-op until the service
            // connects again.
            mSyncServiceBinder = null;

            if (mCursorAdapter != null) {
                mCursorAdapter.setCheckInsFragmentsLoader(null);
            }
        }
    }

    /**
     * ARGB colour handed to the empty hexagon factory and to the adapter's item view factories.
     */
    private static final int BACKGROUND_COLOR_TILE = 0xffe7e9ec;
    /**
     * Upper bound on consecutive delayed retries in the query listener.
     */
    private static final int MAX_RETRY_COUNT = 5;

    /**
     * The application's context to be used in each method which needs a context object.
     * The context is initialized in {@link #onAttach(Context)} method call.
     */
    private Context mApplicationContext;

    /**
     * The collection view, hexagons are placed in.
     */
    private CollectionView mCollectionView;

    /**
     * Hexagon dimension used to make collection view to display hexagons.
     * It's created based on OS supplied width (through {@link android.view.ViewGroup} passed to
     * {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)} method) and during fragment opening.
     */
    private HexagonDimension mHexagonDimension;

    /**
     * The swipe refresh layout, or so-called pull-to-refresh.
     * Its refreshing state is set manually while newer or older items are loaded.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Synchronization service binder. If not null, it's used to keep the local data in sync.
     */
    private CheckInsSyncServiceBinder mSyncServiceBinder;

    /**
     * A connection with check-ins synchronization service. It's used to bind and set
     * {@link #mSyncServiceBinder} member and is unbound in onDestroy.
     */
    private ServiceConnection mServiceConnection;

    /**
     * Flag indicating if pull-to-refresh algorithm is still in progress. It should
     * be set to false only in callbacks - each asynchronous operation depends on notification from
     * the previous one.
     */
    private boolean mRefreshInProgress;

    /**
     * The check-ins cursor holder.
     * It's set, when timeline query results are received.
     */
    private TimelineCursor mCursor;

    /**
     * Collection view adapter with synchronization logic and {@link #mCursor} holder.
     */
    private CheckInsAdapter mCursorAdapter;

    /**
     * The results listener used in runAsyncQuery call.
     * It's used to set the local instance of check-ins cursor.
     */
    private CheckInsSyncService.OnQueryResultsListener<TimelineCursor> mOnQueryResultsListener;

    /**
     * The results listener used in on older items load request.
     */
    private OnLoadResultsListener mOnLoadMoreResultsListener;

    /**
     * The results listener used in pull-to-refresh action.
     */
    private OnLoadResultsListener mOnLoadNewerResultsListener;

    /**
     * Say if the app currently runs in foreground. If it does not,
     * there is no need to process observables and to refresh/requery anything.
     */
    private boolean mRunningInForeground = false;

    /**
     * Whether the newest check-ins should be loaded once the sync service is available.
     */
    private boolean mLoadNewest = false;

    /**
     * Listener responsible for notifying about new profile being loaded.
     */
    private com.tellalio.android.argus.utils.Observer<UserProfile> mUserProfileChangeObserver = new com.tellalio.android.argus.utils.Observer<UserProfile>() {
        @Override
        public void update(LooperAwareObservable<UserProfile> observable, UserProfile profile) {
            if (mCursorAdapter != null) {
                mCursorAdapter.setUserProfile(profile);
                mCursorAdapter.onUserProfileChanged();
            }
        }
    };

    /**
     * Click listener used to open check-in details activity for the particular timeline object
     * pointed to by passed view.
     */

    private View.OnClickListener mOnItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ItemPath itemPath = null;

            try {
                final FragmentActivity activity = getActivity();

                if (mCollectionView == null || activity == null) {
                    return;
                }

                itemPath = mCollectionView.getItemPathOfView(view);

                // The adapter's data is invalid while it holds no cursor, for example after
                // cleanUpAfterCursor.
                if (mCursorAdapter == null || !mCursorAdapter.isDataValid()) {
                    return;
                }

                final TimelineObject timelineObject = mCursorAdapter.getTimelineObject(itemPath);

                if (timelineObject == null) {
                    return;
                }

                // Deep link objects open their URL instead of a details screen.
                if (timelineObject instanceof DeepLinkTimelineObject) {
                    ParseDeepLinkActivity.launchDeepLinkActivity(activity, ((DeepLinkTimelineObject)timelineObject).getUrl());
                    return;
                }

                final List<ICheckIn> checkIns = timelineObject.getAssociatedCheckIns();

                // Objects with associated check-ins open the details screen; drink objects with
                // none open the add-check-in screen for their type and subtype; anything else does
                // nothing.
                if (checkIns != null && !checkIns.isEmpty()) {
                    CheckinDetailActivity.start(checkIns);
                } else if("drink".equals(timelineObject.getType())){
                    ActivityDefinition definition = ActivityDefinitionsProvider.getInstance().getActivityForType(timelineObject.getType(), timelineObject.getSubtype());

                    if (definition != null) {
                        ParseDeepLinkActivity.launchAddCheckInActivity(activity, definition);
                    }
                }
            } catch (final Throwable t) {
                com.tellalio.android.argus.utils.Log.e(LOG_TAG, "Could not launch activity for item path " + itemPath + "!", t);
            }
        }
    };

    private View.OnClickListener mOnConsumableButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final FragmentActivity activity = getActivity();

            if (activity == null || mCollectionView == null || mCursorAdapter == null) {
                return;
            }

            final ItemPath itemPath = mCollectionView.getItemPathOfView(v);

            if (itemPath != null) {
                try {
                    final TimelineObject timelineObject = mCursorAdapter.getTimelineObject(itemPath);

                    if (timelineObject != null) {
                        final CheckIn checkIn = new CheckIn(timelineObject.getType(), timelineObject.getSubtype());

                        checkIn.setValue(1.0);

                        CheckinSyncServiceAPI.insertCheckin(activity, checkIn);
                    } else {
                        com.tellalio.android.argus.utils.Log.e(LOG_TAG, "Could not execute consumable action due to invalid timeline object!");
                    }
                } catch (final Throwable t) {
                    com.tellalio.android.argus.utils.Log.e(LOG_TAG, "Could not execute consumable action for item path " + itemPath + "!", t);
                }
            } else {
                com.tellalio.android.argus.utils.Log.e(LOG_TAG, "Could not execute consumable action due to invalid item path!");
            }
        }
    };

    /**
     * Last server response, kept on the fragment so an adapter created later still gets it; since
     * the instance is retained, onCreate requests it only while it is null.
     */
    private List<DeepLinkTimelineObject> mServerTimelineObjects;
    private API.OnAPIAsyncResponse<List<DeepLinkTimelineObject>> mOnServerTimelineObjectsListener = new API.OnAPIAsyncResponse<List<DeepLinkTimelineObject>>() {
        @Override
        public void onAPIRequestSuccess(APIRequest<List<DeepLinkTimelineObject>> request, List<DeepLinkTimelineObject> response) {
            // A null response is stored but not passed to the adapter.
            mServerTimelineObjects = response;

            if (mServerTimelineObjects != null && mCursorAdapter != null) {
                mCursorAdapter.setServerTimelineObjects(mServerTimelineObjects);
            }
        }

        @Override
        public void onAPIRequestFailure(APIRequest<List<DeepLinkTimelineObject>> request, APIException exception) {
            // On failure the refresh indicator follows the refresh state, and the layout is
            // touched only while the fragment is attached and its activity is not finishing.
            if (ContextUtils.isAttachedToNotFinishing(CheckInsFragment.this) && mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(mRefreshInProgress);
            }

            com.tellalio.android.argus.utils.Log.w(LOG_TAG, "Could not load server timeline objects!", exception);
        }
    };

    private boolean mCachedCanLoadOlder = true;

    UserProfileRetriever mUserProfileRetriever;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        com.tellalio.android.argus.utils.Log.d(LOG_TAG, "onCreate(Bundle)");
        super.onCreate(savedInstanceState);
        setRetainInstance(true);

        // Load related objects.
        mOnQueryResultsListener = new OnQueryResultsListenerImplementation();
        mOnLoadMoreResultsListener = new OnLoadMoreResultsListenerImplementation();
        mOnLoadNewerResultsListener = new OnLoadNewerResultsListenerImplementation();
        mServiceConnection = new ServiceConnectionImplementation();
        mUserProfileRetriever = new UserProfileRetriever();
        mUserProfileRetriever.setRetrieveListener(this);

        // Connect to the local service.
        mApplicationContext.bindService(new Intent(mApplicationContext,
                CheckInsSyncService.class), mServiceConnection, Context.BIND_IMPORTANT
                | Context.BIND_ABOVE_CLIENT | Context.BIND_AUTO_CREATE);

        if (mServerTimelineObjects == null) {
            API.getInstance().asyncCallRequest(new NotificationTimelineObjectsRequest(), mOnServerTimelineObjectsListener);
        }
        // The observer is registered on the looper of the thread running onCreate and is removed
        // in onDestroy.
        CaloriesCache.getInstance().addObserver(this, Looper.myLooper());


    }

    @Override
    public void onAttach(Context context) {
        com.tellalio.android.argus.utils.Log.d(LOG_TAG, "onAttach(Activity)");

        super.onAttach(context);

        // Only the application context is kept.
        mApplicationContext = context.getApplicationContext();
    }

    /**
     * A small utility method finding the view width. Falls back to the display width.
     *
     * @param view The view to determine it's width.
     */
    private int getWidth(View view) {
        // Falls back in order: laid-out width, measured width, display width; for example, a
        // container that has not been measured gives 0 and 0, so the display width, such as 1080,
        // is used.
        int width = 0;

        if (view != null) {
            width = view.getWidth();

            if (width == 0) {
                width = view.getMeasuredWidth();
            }
        }

        if (width == 0) {
            width = mApplicationContext.getResources().getDisplayMetrics().widthPixels;
        }

        return width;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        com.tellalio.android.argus.utils.Log.d(LOG_TAG, "onCreateView(LayoutInflater, ViewGroup, Bundle)");

        // Observer needs to be added in order to refresh displayed check-ins on profile change.
        UserProfileManager.addLoggedUserProfileChangeObserver(mUserProfileChangeObserver);
        // Registered here and removed in onDestroyView so each view has one observer; the
        // retrieval result arrives in onRetrieved, which attaches the adapter to this view, and
        // the handle is disposed on detach.
        disposeOnDetach(mUserProfileRetriever.retrieveCurrentProfile());

        // This part initializes ViewGroup and collection view.
        view = inflater.inflate(R.layout.fragment_check_ins, container, false);
        mCollectionView = (CollectionView) view.findViewById(R.id.collection_view);

        // This part creates new hexagon layout with configured dimension and background color.
        mHexagonDimension = new HexagonDimension(getWidth(container));

        final EmptyHexagonFactory hexagonFactory = new EmptyHexagonFactory(mHexagonDimension, BACKGROUND_COLOR_TILE);
        mCollectionView.setLayout(new HexagonCollectionViewLayout(true, mHexagonDimension, hexagonFactory));

        // Associate the refresh container with the pull-to-refresh library.
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        // Restores the spinner state, because a retained fragment may still be loading when its
        // view is recreated.
        mSwipeRefreshLayout.setRefreshing(mRefreshInProgress);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        return view;
    }

    @Override
    public void onStart() {
        com.tellalio.android.argus.utils.Log.d(LOG_TAG, "onStart()");
        super.onStart();
        // The flags are set before the query because runAsyncQuery returns early unless
        // mRunningInForeground is true; if the service is not bound yet, onServiceConnected runs
        // the pending refresh.
        mLoadNewest = true;
        mRunningInForeground = true;
        runAsyncQuery();
        // Loads the newest check-ins on start, if the sync service is already bound.
        final CheckInsSyncServiceBinder binder = mSyncServiceBinder;

        if (mLoadNewest && binder != null && mOnQueryResultsListener != null) {
            final CheckInsSyncService service = binder.getService();
            setServiceToTransformers(service);

            if (service != null) {
                mLoadNewest = false;
                onRefresh();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // A visible and started page queries; any other state releases the cursor, so a hidden
        // page holds no open cursor; this can run before onStart, when only the cleanup path is
        // taken.
        com.tellalio.android.argus.utils.Log.d(LOG_TAG, "setUserVisibleHint(boolean): "+isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        if(mRunningInForeground && isVisibleToUser){
            runAsyncQuery();
        } else{
            cleanUpAfterCursor();
        }
    }

    @Override
    public void onStop() {
        com.tellalio.android.argus.utils.Log.d(LOG_TAG, "onStop()");
        // Cleared first so queries triggered from here on return early.
        mRunningInForeground = false;
        super.onStop();
        cleanUpAfterCursor();
    }

    /**
     * The adapter drops the cursor before it is closed, so the adapter never reads a closed
     * cursor; calling this twice is harmless.
     */
    private void cleanUpAfterCursor() {
        if (mCursorAdapter != null)
            mCursorAdapter.changeCursor(null);
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }

        mCursor = null;
    }

    @Override
    public void onDestroyView() {
        com.tellalio.android.argus.utils.Log.d(LOG_TAG, "onDestroyView()");
        // Cancels pending query retries before the view goes away.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
        UserProfileManager.deleteLoggedUserProfileChangeObserver(mUserProfileChangeObserver);
        // The adapter is dropped with the view; the next onRetrieved builds a new one and attaches
        // it to the new collection view.
        mCollectionView = null;
        cleanUpAfterCursor();
        mCursorAdapter = null;
        mSwipeRefreshLayout = null;
    }

    @Override
    public void onDestroy() {
        com.tellalio.android.argus.utils.Log.d(LOG_TAG, "onDestroy()");
        // Stops calories updates first, clears the static transformer service, unbinds, and nulls
        // the listeners; runAsyncQuery, onRefresh and onServiceConnected check these fields and do
        // nothing once they are null.
        CaloriesCache.getInstance().deleteObserver(this);
        super.onDestroy();
        setServiceToTransformers(null);
        mApplicationContext.unbindService(mServiceConnection);
        mSyncServiceBinder = null;
        mServiceConnection = null;
        mOnQueryResultsListener = null;
        mOnLoadMoreResultsListener = null;
        mOnLoadNewerResultsListener = null;
    }

    @Override
    public void onRefresh() {
        com.tellalio.android.argus.utils.Log.d(LOG_TAG, "onRefresh()");
        // Fields are copied to locals because lifecycle callbacks can null them.
        final CheckInsSyncServiceBinder serviceBinder = mSyncServiceBinder;
        final OnLoadResultsListener loadResultsListener = mOnLoadNewerResultsListener;

        if (serviceBinder != null && loadResultsListener != null) {

            mRefreshInProgress = true;

            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(true);
            }

            final CheckInsSyncService service = serviceBinder.getService();
            setServiceToTransformers(service);
            service.loadNewest(loadResultsListener);
        }

        // This listener is set when the fragment is built, so the request is always made; its
        // failure callback puts the spinner back in line with the refresh flag.
        if (mOnServerTimelineObjectsListener != null) {
            API.getInstance().asyncCallRequest(new NotificationTimelineObjectsRequest(), mOnServerTimelineObjectsListener);
        }

        // A separate retriever whose listener only pushes the profile into the cursor and adapter,
        // without rebuilding or reattaching the adapter as onRetrieved does.
        UserProfileRetriever retriever = new UserProfileRetriever();
        retriever.setRetrieveListener(profile -> {
            if(mCursor != null) {
                mCursor.setUserProfile(profile);
            }
            if(mCursorAdapter != null) {
                mCursorAdapter.setUserProfile(profile);
                mCursorAdapter.onUserProfileChanged();
            }
        });
        disposeOnDetach(retriever.retrieveCurrentProfile());
    }

    /**
     * Queries the timeline from the sync service asynchronously, if the fragment runs in
     * foreground and is visible to the user.
     */
    private void runAsyncQuery() {
        // Queries only while started and visible to the user, so hidden pages do no database work.
        if (!mRunningInForeground || !getUserVisibleHint()) {
            return;
        }
        final CheckInsSyncServiceBinder syncServiceBinder = mSyncServiceBinder;
        final CheckInsSyncService.OnQueryResultsListener<TimelineCursor> queryResultsListener = mOnQueryResultsListener;

        if (syncServiceBinder != null && queryResultsListener != null) {
            final CheckInsSyncService service = syncServiceBinder.getService();

            if (service != null) {
                com.tellalio.android.argus.utils.Log.d(LOG_TAG, "runAsyncQuery() executed");
                // Reads canLoadOlder before the query, so getSectionsCount uses the current value
                // when the result arrives.
                mCachedCanLoadOlder = service.canLoadOlder();
                service.queryTimelineAsynchronously(queryResultsListener);

            }
            // The transformers get the service even when it is null.
            setServiceToTransformers(service);

        }
    }

    /**
     * Check-ins adapter creation.
     *
     * @param userProfile       The current user profile. When null, the default units type is set.
     * @param applicationContext The context to be passed to cursor adapter.
     * @param timelineCursor    The timeline cursor to be set to adapter, can be null.
     * @return The CheckInsAdapter instance, always not null.
     */
    private CheckInsAdapter createCheckInsAdapter(UserProfile userProfile, Context applicationContext, TimelineCursor timelineCursor) {
        // Units come from the profile or the default, and any server objects already received are
        // added so the first section includes them from the start.
        final CheckInsAdapter adapter = new CheckInsAdapter(userProfile, applicationContext, timelineCursor);

        adapter.setUnitsType(userProfile != null ? userProfile.getUnitsOrDefault() : UnitsType.DEFAULT);


        if (mServerTimelineObjects != null) {
            adapter.setServerTimelineObjects(mServerTimelineObjects);
        }

        return adapter;
    }

    /**
     * Collection view adapter implementation used to synchronize with local data changes.
     * It's used to operate with list of currently loaded checkins.
     */
    private class CheckInsAdapter extends TimelineCursorCollectionAdapter {

        private static final String LOG_TAG = "CheckInsAdapter";

        @Override
        public void onDataAdded(ObjectCursor<TimelineObject, ICheckIn> objectCursor, Collection<ICheckIn> iCheckIns) {
            if (objectCursor != mCursor) {
                return;
            }

            logIfNotOnMainThread();
            // Just run async query to get actualized data.
            runAsyncQuery();
        }

        @Override
        public void onDataChanged(ObjectCursor<TimelineObject, ICheckIn> objectCursor, Collection<ICheckIn> iCheckIns) {
            // A null cursor means a change reported by the calories cache.
            if (objectCursor != null) {
                // Check if the cursor has not been changed
                if (objectCursor != mCursor) {
                    return;
                }

                logIfNotOnMainThread();

                if (!((SQLTimelineCursor) objectCursor).didOnlyLiveItemsOFirstSectionChanged()) {
                    runAsyncQuery();
                    return;
                }

                if (mCollectionView == null) {
                    return;
                }
            }

            // Only views currently on screen are revisited; off-screen items are filled fresh when
            // they scroll in.
            final SortedSet<ItemPath> itemPaths = mCollectionView.getVisibleItemViewsPaths();

            // Checkins that have been added, changed, removed etc. need to be processed
            for (final ItemPath itemPath : itemPaths) {
                try {
                    boolean resyncData = false;
                    // Views in section 0 are always considered; a view in another section is
                    // considered only when the single changed check-in is cached by CaloriesCache,
                    // and in both cases the item index is looked up in mSectionZero.
                    boolean updateView = itemPath.getSection() == 0;

                    // Only a change of exactly one check-in can force a resync; for example, a
                    // batch of two check-ins only updates section 0 views.
                    if (iCheckIns.size() == 1) {
                        final ICheckIn addedCheckin = iCheckIns.iterator().next();
                        final String localId = addedCheckin.getId();
                        resyncData = CaloriesCache.getInstance().hasCached(localId);
                        updateView |= resyncData;
                    }

                    if (!updateView) {
                        continue;
                    }

                    final int item = itemPath.getItem();

                    // Indexes past the end of the first section are skipped.
                    if (mSectionZero.size() <= item) {
                        continue;
                    }

                    final TimelineObject timelineObject = mSectionZero.get(item);
                    final ICheckIn checkIn = timelineObject != null ?
                            timelineObject.getAssociatedCheckIn() : null;

                    if (checkIn == null) {
                        continue;
                    }

                    // Only live check-ins, or a forced resync, get refilled; day tiles are never
                    // refilled here.
                    if ((checkIn.getLive() != null && checkIn.getLive()) || resyncData) {
                        if (!(timelineObject instanceof DayTimelineObject)) {
                            final View view = mCollectionView.getItemViewAtPath(itemPath);
                            final int viewFactory = mCollectionView.getItemViewFactoryId(view);

                            // The view's current factory must match the factory the adapter would
                            // choose now; otherwise refilling would treat the view as the wrong
                            // holder type, so it is logged and skipped.
                            if (getItemViewFactoryId(mCollectionView, itemPath) != viewFactory) {
                                com.tellalio.android.argus.utils.Log.wtf(LOG_TAG, "Something is seriously wrong with reloading timeline live items!", new RuntimeException("SectionZero: " + mSectionZero + ", VisibleItemPaths: " + itemPaths + ", failed view item path" + itemPath));
                                continue;
                            }

                            // If refilling fails, a full query rebuilds everything, so the loop
                            // stops.
                            try {
                                fillView(mCollectionView, view, itemPath);
                            } catch (Throwable e) {
                                runAsyncQuery();
                                break;
                            }

                            // Call a request to redraw a view.
                            ViewCompat.postInvalidateOnAnimation(view);
                        }
                    }
                } catch (final Throwable t) {
                    com.tellalio.android.argus.utils.Log.e(LOG_TAG, "Could not complete on update of item at index path " + itemPath + "!", t);
                }
            }
        }

        @Override
        public void onDataRemoved(ObjectCursor<TimelineObject, ICheckIn> objectCursor, Collection<ICheckIn> iCheckIns) {
            if (objectCursor != mCursor) {
                return;
            }
            logIfNotOnMainThread();
            runAsyncQuery();
        }

        private void logIfNotOnMainThread() {
            // Logs with an exception to record the stack trace but does not stop the caller.
            if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                com.tellalio.android.argus.utils.Log.e(LOG_TAG, "Method called not on main thread!", new UnsupportedOperationException("Calling this method on thread different than main is not supported!"));
            }
        }

        /**
         * Today's timestamp in days, used to recognize timeline objects of the current day.
         */

        private long mTodayTimestampInDays;

        /**
         * Comparator used to reorder first section content if it changes.
         */
        private Comparator<TimelineObject> mTimelineObjectComparator;
        /**
         * Content of section 0: the cursor's first section, local objects and server objects,
         * sorted by descending timestamp; rebuilt on cursor swap and on units change.
         */
        private final List<TimelineObject> mSectionZero = new ArrayList<>();
        /**
         * The adapter's own copy, starting empty, so the first removeAll in
         * setServerTimelineObjects removes nothing.
         */
        private List<DeepLinkTimelineObject> mServerTimelineObjects;
        private LocalTimelineObjectsCreator mLocalTimelineObjectsCreator;

        @Override
        protected void init(Context context, TimelineCursor cursor) {
            mTodayTimestampInDays = DateUtils.countTimestampInDaysFromTimestampInMilliseconds(System.currentTimeMillis(), (DateTimeZone) null);
            mTimelineObjectComparator = new DescendingTimestampTimelineObjectComparator();
            mServerTimelineObjects = Collections.emptyList();
            mLocalTimelineObjectsCreator = new LocalTimelineObjectsCreator();

            super.init(context, cursor);
        }

        /**
         * Creates new instance of CheckInsAdapter.
         *
         * @param userProfile       The current user profile object, or null, if profile is not set
         * @param applicationContext The context to be used within adapter instance.
         * @param timelineCursor    The initial timeline cursor object, from which data is generated.
         */
        public CheckInsAdapter(UserProfile userProfile, Context applicationContext,
                               TimelineCursor timelineCursor) {
            super(userProfile, applicationContext, timelineCursor);
        }

        public void onUserProfileChanged() {
            // Uses the profile stored in the base adapter by setUserProfile; with no profile the
            // units stay as they are.
            if(mUserProfile != null)
                setUnitsType(mUserProfile.getUnitsOrDefault());
        }

        /**
         * Sets units type to be used during transforming check-ins to hexagons.
         * The cursor's units type is only updated when it changes; the first section is
         * always rebuilt.
         *
         * @param unitsType The {@link UnitsType} enum to be set.
         */
        @Override
        public void setUnitsType(UnitsType unitsType) {
            // A null type means the default; the cursor is told only when the type changes and
            // data is valid, but the first section is rebuilt and observers notified on every
            // call, so this also serves as a content refresh.
            if (unitsType == null) {
                unitsType = UnitsType.DEFAULT;
            }

            if (mUnitsType != unitsType) {
                mUnitsType = unitsType;

                if (mDataValid) {
                    mCursor.setUnitsType(mUnitsType);
                }
            }

            rebuildFirstSection(mCursor);
            dataSetObservable.notifyChanged();
        }

        @Override
        public int getSectionsCount() {
            try {
                // If items are already loaded, non-null cursor is saved.
                final TimelineCursor cursor = mCursor;

                if (!isDataValid()) {
                    return 0;
                }

                // This part contains cursor section count and an additional first section containing client and self-made timeline items.
                int sectionsCount;

                if (mCachedCanLoadOlder) {
                    // The last section is left out while older check-ins can still be loaded.
                    sectionsCount = cursor.getSectionsCount() - 1;
                } else {
                    sectionsCount = cursor.getSectionsCount();
                }

                // The first section also contains local timeline objects and timeline objects
                // downloaded from the server, so it is counted whenever it is not empty.
                final List<TimelineObject> sectionZero = mSectionZero;
                sectionsCount = sectionZero != null ? Math.max(sectionsCount, !sectionZero.isEmpty() ? 1 : 0) : sectionsCount;
                return sectionsCount;
            } catch (Throwable t) {
                // Any failure reports no sections, so the layout draws nothing instead of
                // crashing.
                com.tellalio.android.argus.utils.Log.w(LOG_TAG, "Could not get section count!", t);
                return 0;
            }
        }

        @Override
        public int getItemsCount(int sectionIndex) {
            final TimelineCursor cursor = mCursor;
            final int itemsCount;

            if (isDataValid()) {
                if (sectionIndex == 0) {
                    itemsCount = mSectionZero != null ? mSectionZero.size() : 0;
                } else {
                    itemsCount = cursor.getItemsCount(sectionIndex);
                }
            } else {
                itemsCount = 0;
            }

            return itemsCount;
        }

        @Override
        public TimelineObject getTimelineObject(ItemPath itemPath) {
            final TimelineObject timelineObject;

            if (itemPath.getSection() == 0) {
                if (mSectionZero.size() > itemPath.getItem()) {
                    timelineObject = mSectionZero.get(itemPath.getItem());
                } else {
                    timelineObject = null;
                    com.tellalio.android.argus.utils.Log.e(LOG_TAG, "First section contains only " + mSectionZero.size() + " elements while item " + itemPath.getItem() + " has been requested! Returning null...");
                }
            } else {
                timelineObject = super.getTimelineObject(itemPath);
            }

            return timelineObject;
        }

        @Override
        public void buildAndRegisterItemViewFactoriesIntoCollectionView(CollectionView collectionView, HexagonDimension hexagonDimension, int backgroundColor) {
            super.buildAndRegisterItemViewFactoriesIntoCollectionView(collectionView, hexagonDimension, backgroundColor);

            collectionView.registerItemViewFactory(new LiveStepsItemViewFactory(hexagonDimension));
            collectionView.registerItemViewFactory(new MultilineTextTimelineItemViewFactory(hexagonDimension) {
                @Override
                protected void setupViewHolder(BaseTimelineItemViewFactory.BasicTimelineItemViewHolder viewHolder, View contentView) {
                    super.setupViewHolder(viewHolder, contentView);

                    viewHolder.getContainer().setBackgroundResource(R.drawable.hexagon_dash_stroke);
                }

                @Override
                public int getId() {
                    return R.id.deep_linked_hexagon_view_factory;
                }

                @Override
                protected int getItemViewLayoutResourceId() {
                    return R.layout.collection_item_view_big_text_and_background_icon;
                }
            });
        }

        @Override
        public int getItemViewFactoryId(CollectionView collectionView, ItemPath itemPath) {
            final TimelineObject timelineObject = getTimelineObject(itemPath);
            final int viewFactoryId;

            if (timelineObject != null) {
                final ICheckIn checkIn = timelineObject.getAssociatedCheckIn();

                if (itemPath.getSection() == 0 && "com.cyvoria.glucosebuddyfree:internal".equals(timelineObject.getType())) {
                    viewFactoryId = R.id.deep_linked_hexagon_view_factory;
                } else if ("steps".equals(timelineObject.getType()) && checkIn != null &&
                        "steps".equals(checkIn.getType()) && "com.cyvoria.glucosebuddyfree".equals(checkIn.getClientId()) &&
                        APIObjectUtils.generateStepsRemoteId(mTodayTimestampInDays).equals(checkIn.getRemoteId())) {
                    viewFactoryId = R.id.live_steps_hexagon_view_factory;
                } else {
                    viewFactoryId = super.getItemViewFactoryId(collectionView, itemPath);
                }
            } else {
                viewFactoryId = super.getItemViewFactoryId(collectionView, itemPath);
            }

            return viewFactoryId;
        }

        @Override
        public void fillView(CollectionView collectionView, View view, ItemPath itemPath) {
            try {
                view.setOnClickListener(mOnItemClickListener);

                final TimelineObject timelineObject = getTimelineObject(itemPath);
                final ICheckIn checkIn = timelineObject != null ? timelineObject.getAssociatedCheckIn() : null;

                if (!(timelineObject instanceof DeepLinkTimelineObject)) {
                    super.fillView(collectionView, view, itemPath);
                }

                // If there is a timeline object available, perform text update.
                if (timelineObject != null) {
                    if (timelineObject instanceof TitleSubtitleTimelineObject) {
                        final boolean isToday = timelineObject.getTimestampInDays() == mTodayTimestampInDays;
                        final boolean isTodayCalories = isToday && "calories".equals(timelineObject.getType());
                        final String titleText;
                        final CharSequence subtitleText;

                        if (isTodayCalories) {
                            // If calories from today is concerned, rebuild activity string each time
                            if (checkIn != null) {
                                // Missing values count as 0; for example, if the scaled basal
                                // value rounds to 813 and active 245.5 rounds to 246, the title is
                                // "1059"; negative sums become "0".
                                final Float basalCalories = checkIn.getBasalCalories();
                                final Float activeCalories = checkIn.getActiveCalories();
                                double basalCaloriesValue = basalCalories != null ? basalCalories.floatValue() : 0.0;
                                double activeCaloriesValue = activeCalories != null ? activeCalories.floatValue() : 0.0;

                                basalCaloriesValue = Math.round(CheckInCaloriesStatisticsCalculator.computeBasalCalories(
                                        basalCaloriesValue, System.currentTimeMillis(), checkIn.countDateTimeZone().toTimeZone()));
                                activeCaloriesValue = Math.round(activeCaloriesValue);

                                // No double value string will be presented as an integer value.
                                titleText = String.valueOf(Math.max(Math.round(basalCaloriesValue + activeCaloriesValue), 0));
                            } else {
                                titleText = "0";
                            }
                            subtitleText = view.getContext().getResources().getText(R.string.timeline_hexagon_subtitle_current_calories);
                        } else {
                            // Seeds the live update runnable with the check-in's steps, or 0, and
                            // shows the count it currently displays.
                            if (view.getTag() instanceof LiveStepsItemViewFactory.LiveStepsItemViewHolder) {
                                final LiveStepsItemViewFactory.LiveStepsItemViewHolder stepsItemViewHolder = (LiveStepsItemViewFactory.LiveStepsItemViewHolder) view.getTag();
                                final Integer steps = checkIn != null ? checkIn.getSteps() : null;

                                stepsItemViewHolder.mLiveUpdateRunnable.setInitialStepsCounts(steps != null ? steps : 0);
                                titleText = String.valueOf((int) stepsItemViewHolder.mLiveUpdateRunnable.getDisplayedStepsCount());
                                subtitleText = ((TitleSubtitleTimelineObject) timelineObject).getSubtitle();
                            } else {
                                // Only today's drink tiles show the consumption button; older ones
                                // hide it and clear its listener, because a reused view would keep
                                // the old one.
                                if("drink".equals(timelineObject.getType())){
                                    final BaseTimelineCollectionAdapter.DrinkTimelineItemViewHolder viewHolder = (BaseTimelineCollectionAdapter.DrinkTimelineItemViewHolder) view.getTag();
                                    if(isToday){
                                        viewHolder.getConsumptionButtonContainer().setVisibility(View.VISIBLE);
                                        viewHolder.getConsumptionButton().setOnClickListener(mOnConsumableButtonClickListener);
                                    } else{
                                        viewHolder.getConsumptionButtonContainer().setVisibility(View.GONE);
                                        viewHolder.getConsumptionButton().setOnClickListener(null);
                                    }
                                }
                                titleText = null;
                                subtitleText = null;
                            }
                        }

                        // Text is written only when both parts were built here; other
                        // title-subtitle tiles keep what the base fill set.
                        if (titleText != null && subtitleText != null) {
                            final BaseTimelineCollectionAdapter.TitleSubtitleTimelineItemViewHolder viewHolder = (BaseTimelineCollectionAdapter.TitleSubtitleTimelineItemViewHolder) view.getTag();
                            viewHolder.getTitleTextView().setText(titleText);
                            viewHolder.getSubtitleTextView().setText(subtitleText);
                        }
                    } else if (timelineObject instanceof DeepLinkTimelineObject) {
                        final DeepLinkTimelineObject deepLinkTimelineObject = (DeepLinkTimelineObject)timelineObject;
                        final Object viewHolder = view.getTag();

                        if (viewHolder instanceof BaseTimelineCollectionAdapter.MultilineTextTimelineItemViewHolder) {
                            ((BaseTimelineCollectionAdapter.MultilineTextTimelineItemViewHolder) viewHolder).getMultilineTextView().setText(deepLinkTimelineObject.getText());
                        }

                        // The image is loaded resized, shaped with the adapter's hexagon
                        // transformation and cropped to the hexagon size.
                        if (viewHolder instanceof BaseTimelineCollectionAdapter.ImageTimelineItemViewHolder) {
                            final BaseTimelineCollectionAdapter.ImageTimelineItemViewHolder imageTimelineItemViewHolder = (BaseTimelineCollectionAdapter.ImageTimelineItemViewHolder) viewHolder;

                            PicassoImageLoader.loadResized(deepLinkTimelineObject.getImage())
                                    .transform(hexagonTransformation)
                                    .centerCrop()
                                    .resize(hexagonSize.getWidth(), hexagonSize.getHeight())
                                    .into(imageTimelineItemViewHolder.getImageView());
                        }
                    }
                }

                // Views without an object, or with a disabled one, cannot be clicked.
                view.setEnabled(timelineObject != null && timelineObject.isEnabled());

                // Count section number.
                // If section number indicates that section is the beginning, request to download more items.
                if (mCachedCanLoadOlder && !mRefreshInProgress) {
                    if (itemPath.getSection() >= mLoadMoreMinTriggerSection) {
                        final CheckInsSyncService service = mSyncServiceBinder != null ?
                                mSyncServiceBinder.getService() : null;

                        // Do download only if service is bound.
                        if (service != null) {
                            mCachedCanLoadOlder = service.canLoadOlder();

                            if (mCachedCanLoadOlder) {
                                mRefreshInProgress = true;

                                if (mSwipeRefreshLayout != null) {
                                    mSwipeRefreshLayout.setRefreshing(mRefreshInProgress);
                                }

                                service.loadOlder(mOnLoadMoreResultsListener);
                            }
                        }
                    }
                }
            } catch (final Throwable t) {
                // Any failure invalidates and renotifies so the collection view rebuilds from the
                // adapter instead of keeping a half-filled view.
                dataSetObservable.notifyInvalidated();
                dataSetObservable.notifyChanged();
                com.tellalio.android.argus.utils.Log.wtf(LOG_TAG, "This should not happen!", t);
            }
        }

        /**
         * A null list is treated as empty. Calling this also syncs the refresh indicator.
         */
        public void setServerTimelineObjects(List<DeepLinkTimelineObject> serverTimelineObjects) {
            if (serverTimelineObjects == null) {
                serverTimelineObjects = Collections.emptyList();
            }

            // Removes the previous server objects by equality before adding the new ones; for
            // example, old [A, B] and new [B, C] remove A and B, then add B and C, so nothing is
            // duplicated.
            mSectionZero.removeAll(mServerTimelineObjects);
            mServerTimelineObjects = serverTimelineObjects;
            mSectionZero.addAll(serverTimelineObjects);

            Collections.sort(mSectionZero, mTimelineObjectComparator);
            dataSetObservable.notifyChanged();

            // The server objects request is part of each refresh. The indicator follows the
            // refresh state, so a running newest or older load keeps it on.
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(mRefreshInProgress);
            }
        }

        private void rebuildFirstSection(TimelineCursor cursor) {
            // Rebuilds from scratch: the cursor's units are set first so its objects come out in
            // current units, then its first section and local objects are added.
            mSectionZero.clear();

            if (cursor != null && !cursor.isClosed()) {
                cursor.setUnitsType(mUnitsType);

                if (cursor.getSectionsCount() > 0) {
                    final int itemsCount = cursor.getItemsCount(0);

                    if (itemsCount > 0) {
                        for (int i = 0; i < itemsCount; ++i) {
                            mSectionZero.add(cursor.getObjectAtItemPath(0, i));
                        }
                    }
                }

                try {
                    final List<TimelineObject> localTimelineObjects;
                    localTimelineObjects = mLocalTimelineObjectsCreator.createLocalTimelineObjects(mUserProfile, mContext, cursor);

                    if (localTimelineObjects != null) {
                        mSectionZero.addAll(localTimelineObjects);
                    }
                } catch (Throwable t) {
                    // A failure creating local objects is logged and the section is still built
                    // from the rest.
                    com.tellalio.android.argus.utils.Log.e(LOG_TAG, "Could not add local timeline objects to first section!", t);
                }
            }

            // Server objects are added even when the cursor is null or closed, so they stay
            // visible without data.
            mSectionZero.addAll(mServerTimelineObjects);
            Collections.sort(mSectionZero, mTimelineObjectComparator);
        }

        @Override
        public TimelineCursor swapCursor(TimelineCursor newCursor) {
            // Only a different cursor refreshes today's day number and rebuilds section 0, so a
            // day change is picked up on the next swap; the rebuild happens before the base swap.
            if (newCursor != mCursor) {
                mTodayTimestampInDays = DateUtils.countTimestampInDaysFromTimestampInMilliseconds(System.currentTimeMillis(), (DateTimeZone) null);
                rebuildFirstSection(newCursor);
            }

            return super.swapCursor(newCursor);
        }
    }

    @Override
    public void update(LooperAwareObservable<List<ICheckIn>> observable, List<ICheckIn> checkIns) {
        if (mCursorAdapter != null) {
            mCursorAdapter.onDataChanged(null, checkIns);
        }
    }

    @Override
    public void onRetrieved(UserProfile userProfile) {
        Log.d(LOG_TAG, "onRetrieved");
        mUserProfile = userProfile;
        if(mCursor != null)
            mCursor.setUserProfile(userProfile);
        mCursorAdapter = mCursorAdapter == null ?
                createCheckInsAdapter(userProfile, getContext(), mCursor) :
                mCursorAdapter;
        CheckInsSyncService service = mSyncServiceBinder != null ? mSyncServiceBinder.getService() : null;
        mCursorAdapter.setCheckInsFragmentsLoader(service);
        if (mCollectionView == null) {
            // Looks the collection view up again if onDestroyView nulled it; view is set by
            // onCreateView, which runs before the retrieval it starts.
            mCollectionView = (CollectionView) view.findViewById(R.id.collection_view);
        }
        mCursorAdapter.buildAndRegisterItemViewFactoriesIntoCollectionView(mCollectionView,
                mHexagonDimension, BACKGROUND_COLOR_TILE);
        mCollectionView.setAdapter(mCursorAdapter);
        runAsyncQuery();
    }

    /**
     * The transformers take the service through static setters, so every instance shares one
     * value, and null clears it.
     */
    private void setServiceToTransformers(CheckInsSyncService service) {
        CaloriesTransformer.setService(service);
        ConsumedCaloriesTransformer.setService(service);
    }

    /**
     * The title is fixed, and setPageTitle ignores any title passed in.
     */
    @Override
    public String getPageTitle() {
        return "Me";
    }

    @Override
    public void setPageTitle(CharSequence title) { }
}
