/*
 * Base fragment for a running check-in that binds to MotionMonitorService, starts or stops the
 * motion processor, and mirrors the service's state in pause, resume and end buttons. In onCreate
 * it binds the service; onServiceConnected registers a listener stub whose binder callbacks are
 * posted to the main thread and passed to the fragment's hooks. The static lastKnownState drives
 * which buttons are visible and which start, pause, resume and stop requests are allowed.
 * Finishing a session goes through a completion activity and then onCompletionFragmentSuccess.
 * That path saves social data, may show an interstitial ad, stops the service and finishes the
 * host activity.
 */
package com.tellalio.android.argus.check_ins.gps;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.CheckInSocialDataBundle;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.check_ins.CheckinDetailActivity;
import com.tellalio.android.argus.check_ins.details.CompletionActivity;
import com.tellalio.android.argus.check_ins.details.CompletionFragment;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.main_menu.ads.InterstitatialAdFactory;
import com.tellalio.android.argus.main_menu.ads.InterstitialAdController;
import com.tellalio.android.argus.sensor.IMotionMonitorService;
import com.tellalio.android.argus.sensor.IOnMotionMonitorServiceDataChangedListener;
import com.tellalio.android.argus.sensor.MotionMonitorParameters;
import com.tellalio.android.argus.sensor.MotionMonitorService;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.KeyguardUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.WindowUtils;
import com.tellalio.android.argus.utils.framework.DisposableFragment;
import com.tellalio.android.argus.view.DetailedValue;
import com.tellalio.android.argus.view.FloatingActionButton;
import com.tellalio.matlab.MotionProcessorLocation;
import com.tellalio.matlab.MotionProcessorStepCounterDetail;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

/**
 * Base class for fragment containing information about running activity like distance or steps.
 * It always communicates with running instance of {@link MotionMonitorService} to display data
 * and various information from the currently running activity.
 */
public abstract class AbstractMotionProcessorFragment extends DisposableFragment
        implements CompletionFragment.CompletionFragmentResultListener, UserProfileRetriever.UserRetrieveListener {
    private static final String LOG_TAG = "MotionProcessorFragment";
    /**
     * Request code given to the Google Play services error dialog when a connection failure is
     * resolved.
     */
    public static final int GOOGLE_SERVICE_RESOLVE_ERROR = 1;

    /**
     * Bundle key under which lastKnownState is saved in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String SAVED_INSTANCE_MOTION_PROCESSOR_SERVICE_STATE = "MOTION PROCESSOR STATE";

    /**
     * Implemented by a host activity that wants to know when this fragment has sent a start or
     * stop request to the service; the callbacks fire only when the request was actually sent.
     */
    public interface OnMotionProcessorFragmentAction {
        void onMotionProcessorStart(AbstractMotionProcessorFragment motionProcessorFragment);

        void onMotionProcessorStop(AbstractMotionProcessorFragment motionProcessorFragment);
    }

    /**
     * Binder proxy to the service; null before the connection is made, after a disconnect and
     * after onDestroy, so every use checks it first.
     */
    protected IMotionMonitorService motionMonitorService;
    protected FloatingActionButton pauseActionView;
    protected FloatingActionButton resumeActionView;
    protected FloatingActionButton endActionView;
    /**
     * Set in onAttach before onCreate runs, and used for service binding and start intents so they
     * do not depend on the current activity instance.
     */
    protected Context applicationContext;
    protected ActivityDefinition activityDefinition;

    /**
     * A connection failure that arrived while no Activity was attached; onAttach resolves it and
     * clears it.
     */
    private ConnectionResult passConnectionResultOnActivityReConnection;
    /**
     * Host activity captured in onAttach; only set when the context really is an Activity.
     */
    private Activity activity;
    private OnMotionMonitorServiceDataChangedListenerImplementation motionMonitorServiceListener;
    private InterstitialAdController interstitialAdController;
    // set when stop is requested before the service state is known
    protected boolean pendingShowStop;
    /**
     * Cached enum values; the service reports its state as an int that is used as an index into
     * this array.
     */
    private static final MotionMonitorService.State[] VALUES = MotionMonitorService.State.values();
    // last known motion processor service state so we can check if we should show an end button
    // or pause or resume button
    protected static MotionMonitorService.State lastKnownState = null;
    protected UnitsType unitsType;
    /**
     * Holders found in the view tree, in depth-first child order; index i is paired with element i
     * of the current GpsLayoutDescriptor.
     */
    protected ArrayList<DetailedValue> detailedValues;

    /**
     * Binding callbacks for MotionMonitorService, used both for the first bind in onCreate and for
     * rebinding after a disconnect.
     */
    private final ServiceConnection motionProcessorServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                // The listener must be registered before the state is read, so that any state
                // change after the read still reaches the fragment.
                motionMonitorService = IMotionMonitorService.Stub.asInterface(service);
                motionMonitorService.registerOnMotionMonitorServiceDataChangedListener(motionMonitorServiceListener);
                lastKnownState = VALUES[motionMonitorService.getState()];
                // An idle or stopping service means no session is running, so a new one is started
                // on connect. LAUNCHING is then set by hand so the buttons show pause at once,
                // before the service reports its own change.
                if (lastKnownState == MotionMonitorService.State.IDLE ||
                        lastKnownState == MotionMonitorService.State.STOPPING) {
                    startArgusMotionProcessor();
                    lastKnownState = MotionMonitorService.State.LAUNCHING;
                }
                resumePauseStopButtonVisibility();
                // Subclass hook, run only after the listener is registered and the buttons are
                // updated.
                AbstractMotionProcessorFragment.this.onServiceConnected();
            } catch (RemoteException e) {
                Toast.makeText(AppContextProvider.getContext(),
                        "re " + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                Log.e(LOG_TAG, "Could not execute service connected methods!", e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            motionMonitorService = null;
            if( motionProcessorServiceConnection != null ) {
                // rebind to service
                Intent intent = new Intent(applicationContext, MotionMonitorService.class);
                applicationContext.bindService(intent, motionProcessorServiceConnection,
                        Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT | Context.BIND_IMPORTANT);
            }
        }
    };

    /**
     * True for IDLE, PAUSING, PAUSED and STOPPING, which show resume and end; any other state,
     * including null, shows pause and hides end.
     */
    static boolean checkedStateForPauseResumeButton() {
        return lastKnownState == MotionMonitorService.State.IDLE ||
                lastKnownState == MotionMonitorService.State.PAUSING ||
                lastKnownState == MotionMonitorService.State.PAUSED ||
                lastKnownState == MotionMonitorService.State.STOPPING;
    }

    /**
     * True only while pausing or paused, the states in which ending the activity is offered.
     */
    static boolean visibilityForEndActivityButton() {
        return lastKnownState == MotionMonitorService.State.PAUSING ||
                lastKnownState == MotionMonitorService.State.PAUSED;
    }

    /**
     * Hides the end button only when the view still exists, since onDestroyView may already have
     * released it.
     */
    public void onServiceDisconnected(ComponentName arg0) {
        if (endActionView != null)
            endActionView.setVisibility(View.GONE);
    }

    /**
     * The layout is not inflated here: it comes as a ViewGroup in the container's tag, so
     * container must be non-null with that tag set. The same group is returned as this fragment's
     * view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        ViewGroup layoutContainer = (ViewGroup) container.getTag();
        // Uses detailedValues, which onCreate has already created, and fills it from the supplied
        // layout.
        buildValues(layoutContainer);

        motionMonitorServiceListener = new OnMotionMonitorServiceDataChangedListenerImplementation(this);

        endActionView = (FloatingActionButton) layoutContainer.findViewById(R.id.action_end);
        // Saving the end button's state is turned off, so visibility always comes from
        // lastKnownState and not from restored view state.
        endActionView.setSaveEnabled( false );
        endActionView.setOnClickListener( createOnEndClick() );

        pauseActionView = (FloatingActionButton) layoutContainer.findViewById(R.id.fragment_map_gps_pause_button);
        resumeActionView = (FloatingActionButton) layoutContainer.findViewById(R.id.fragment_map_gps_resume_button);
        resumePauseStopButtonVisibility();

        // The pause action is sent only when the service is in a stable state. onPauseClick runs
        // on every click, even when no action was sent.
        pauseActionView.setOnClickListener(view -> {
            if (!isTransitioningState()) {
                MotionMonitorService.startWithAction(applicationContext, "com.cyvoria.glucosebuddyfree.sensor.ARGUS_MOTION_PROCESSOR_PAUSE");
            }
            onPauseClick();
        });

        // Resume is sent only from a stable state; a click while the state is changing or unknown
        // does nothing.
        resumeActionView.setOnClickListener(view -> {
            if (!isTransitioningState()) {
                MotionMonitorService.startWithAction(applicationContext, "com.cyvoria.glucosebuddyfree.sensor.ARGUS_MOTION_PROCESSOR_RESUME");
            }
        });


        return layoutContainer;
    }

    protected View.OnClickListener createOnEndClick() {
        return view -> showStopArgusMotionProcessorDialog();
    }

    public abstract void changeLayout(int layout);

    /**
     * Stable states are PAUSED, IDLE and LAUNCHED; with lastKnownState null this returns true, so
     * pause and resume clicks are ignored until a state is known.
     */
    private static boolean isTransitioningState() {
        /*
         * Any state other than PAUSED, IDLE or LAUNCHED (including an unknown state) counts as transitioning.
         */
        return !(lastKnownState == MotionMonitorService.State.PAUSED || lastKnownState == MotionMonitorService.State.IDLE ||
                lastKnownState == MotionMonitorService.State.LAUNCHED);
    }

    @Override
    public void onResume() {
        super.onResume();
        retrieveProfile();
    }

    /**
     * Asynchronous: the subscription is disposed when the fragment detaches, and the profile
     * arrives in onRetrieved, which sets unitsType and decorates the holders.
     */
    protected void retrieveProfile() {
        UserProfileRetriever retriever = new UserProfileRetriever();
        retriever.setRetrieveListener(this);
        disposeOnDetach(retriever.retrieveCurrentProfile());
    }

    /**
     * Pairs layout elements with holders by index up to the shorter list; for example 4 elements
     * and 3 holders decorate holders 0 to 2. An element id with no decorator falls back to the
     * duration decorator.
     */
    protected void attachNewHolders(GpsLayoutDescriptor layout, final UnitsType unitsType) {
        for (int i = 0; i < layout.getElements().size() && i < detailedValues.size(); ++i) {
            final GpsTextViewHolderElement element = layout.getElements().get(i);
            DetailedViewDecorator decorator = TextViewDecoratorsFactory.getInstance().getDecorator(element.getId());
            if ( decorator == null)
                decorator = getDurationDecorator();
            // Without units the holder is left undecorated and a profile fetch is started;
            // onRetrieved then calls back here with the units.
            if( unitsType != null )
                decorator.decorate(AppContextProvider.getContext(), detailedValues.get(i), unitsType);
            else
                retrieveProfile();
        }
    }

    @NonNull
    protected DetailedViewDecorator getDurationDecorator() {
        return TextViewDecoratorsFactory.getInstance().getDecorator("duration");
    }

    /**
     * Depth-first walk that adds every DetailedValue in child order and does not look inside a
     * DetailedValue; non-group views are skipped.
     */
    private final void findNextTag(ViewGroup layoutContainer) {
        if (layoutContainer == null) {
            return;
        }
        for (int i = 0; i < layoutContainer.getChildCount(); ++i) {
            final View view = layoutContainer.getChildAt(i);
            if (view instanceof ViewGroup) {
                final ViewGroup group = (ViewGroup) view;
                if (group instanceof DetailedValue) {
                    detailedValues.add((DetailedValue) group);
                } else {
                    findNextTag(group);
                }
            }
        }
    }

    void buildValues(final ViewGroup layoutContainer) {
        // Cleared first so that creating the view again does not append the same holders twice.
        detailedValues.clear();
        findNextTag(layoutContainer);
        for (final DetailedValue detailedValue : detailedValues) {
            // Decided once per holder from the subclass's showDescription, which hides or shows
            // each holder's description view.
            if (showDescription()) {
                detailedValue.getDescriptionView().setVisibility(View.VISIBLE);
            } else {
                detailedValue.getDescriptionView().setVisibility(View.GONE);
            }
        }
    }


    /**
     * Empty by default; subclasses override it to act once the service is bound and the listener
     * is registered.
     */
    protected void onServiceConnected() {

    }

    /**
     * Updates the buttons from lastKnownState only; it does not touch the service proxy.
     */
    public void onServiceConnected(ComponentName className, IBinder service) {
        resumePauseStopButtonVisibility();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Set before the Activity check, so the application context is there even when the
        // attached context is not an Activity.
        applicationContext = activity.getApplicationContext();
        if (!(activity instanceof Activity)) {
            return;
        }
        Activity act = (Activity) activity;
        if (passConnectionResultOnActivityReConnection != null) {
            /*
             * A connection failure arrived while no activity was attached; resolve it now
             */
            resolveGoogleServicesConnectionResult(act, passConnectionResultOnActivityReConnection);
            // Cleared after the dialog is shown so the same failure is not resolved again on the
            // next attach.
            passConnectionResultOnActivityReConnection = null;
        }
        this.activity = act;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained across configuration changes, so the binding and the listener
        // made here stay with the fragment until onDestroy.
        setRetainInstance(true);
        detailedValues = new ArrayList<>();

        int showDelay = getResources().getInteger(R.integer.interstitial_show_delay_in_minutes);
        interstitialAdController = InterstitatialAdFactory.newInstance(getActivity(), R.string.ad_interstitial_id_gps,
                "GPS_INTERSTITIAL_PREFERENCE", showDelay);
        // Saved state takes priority over the arguments; either source must hold the
        // ActivityDefinition, or requireNonNull throws with the given message.
        Bundle activityDefinitionBundle = savedInstanceState == null ? getArguments() : savedInstanceState;
        Objects.requireNonNull(activityDefinitionBundle, "MotionProcessorFragment requires at the very least the ActivityDefinition argument to be present!");
        activityDefinition = Objects.requireNonNull(
                activityDefinitionBundle.getParcelable("ACTIVITY DEFINITION"),
                "MotionProcessorFragment requires at the very least the ActivityDefinition argument to be present!");
        // Overwrites the shared static state; it is null when the bundle has no saved state, as
        // arguments usually don't.
        lastKnownState = (MotionMonitorService.State) activityDefinitionBundle.getSerializable(
                AbstractMotionProcessorFragment.SAVED_INSTANCE_MOTION_PROCESSOR_SERVICE_STATE);
        Intent intent = new Intent(applicationContext, MotionMonitorService.class);
        // BIND_AUTO_CREATE creates the service if needed; the connection is undone in onDestroy.
        applicationContext.bindService(intent, motionProcessorServiceConnection,
                Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT | Context.BIND_IMPORTANT);
    }

    /**
     * May run from the service connection before the view exists or after onDestroyView; the null
     * checks skip the update then. The end button is set with the other two in onCreateView and
     * cleared with them in onDestroyView.
     */
    private void resumePauseStopButtonVisibility() {
        if( resumeActionView != null && pauseActionView != null ) {
            if (checkedStateForPauseResumeButton()) {
                resumeActionView.setVisibility(View.VISIBLE);
                pauseActionView.setVisibility(View.GONE);
                endActionView.setVisibility( View.VISIBLE );
            } else {
                resumeActionView.setVisibility(View.GONE);
                pauseActionView.setVisibility(View.VISIBLE);
                endActionView.setVisibility( View.GONE );
            }
        }

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("ACTIVITY DEFINITION", activityDefinition);
        // A null state is not written, so a restore with no saved key gives null and the state
        // counts as unknown.
        if (lastKnownState != null)
            outState.putSerializable(AbstractMotionProcessorFragment.SAVED_INSTANCE_MOTION_PROCESSOR_SERVICE_STATE, lastKnownState);
    }

    @Override
    public void onDestroyView() {
        /*
        * Release view references so the retained fragment does not keep them alive
        */
        resumeActionView = null;
        pauseActionView = null;
        endActionView = null;

        if (interstitialAdController != null) {
            interstitialAdController.onDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The listener is unregistered, its queued main-thread messages are dropped and its weak
        // reference is cleared, so binder callbacks that arrive late reach no fragment.
        if (interstitialAdController != null) {
            interstitialAdController.onDestroy();
        }
        if (motionMonitorService != null) {
            try {
                motionMonitorService.unregisterOnMotionMonitorServiceDataChangedListener(motionMonitorServiceListener);
                motionMonitorServiceListener.mMainThreadHandler.removeCallbacksAndMessages(null);
                motionMonitorServiceListener.fragmentRef.clear();
                motionMonitorServiceListener = null;
            } catch (RemoteException e) {
                Log.e(LOG_TAG, "Could not unregister on motion monitor service data change listener!", e);
            }
        }
        // Unbinds the connection made in onCreate; the proxy is cleared so nothing uses it after
        // destruction.
        applicationContext.unbindService(motionProcessorServiceConnection);
        motionMonitorService = null;
        super.onDestroy();
    }

    private CheckIn createNewCheckIn() {
        // The start time is the check-in's own timestamp and the check-in is marked live, since it
        // is recorded while the activity runs.
        final CheckIn checkin = new CheckIn(activityDefinition);
        checkin.setStart(checkin.getTimeStamp());
        checkin.setLive(true);
        return checkin;
    }

    /**
     * Returns the service's state by ordinal, or defaultValue when there is no proxy or the remote
     * call fails.
     */
    private MotionMonitorService.State getMotionProcessorServiceCurrentStateIfAvailable(MotionMonitorService.State defaultValue) {
        MotionMonitorService.State state = defaultValue;
        if (motionMonitorService != null) {
            try {
                state = MotionMonitorService.State.values()[motionMonitorService.getState()];
            } catch (RemoteException e) {
                Log.e(LOG_TAG, "Could not get motion monitor service state!", e);
            }
        }
        return state;
    }

    protected void startArgusMotionProcessor() {
        // With a null default, an unbound service gives null, which stops the start request below.
        lastKnownState = getMotionProcessorServiceCurrentStateIfAvailable(null);
        // No start without a service or while already launched or launching; the log message tells
        // these two cases apart.
        if (lastKnownState == null || lastKnownState == MotionMonitorService.State.LAUNCHED || lastKnownState == MotionMonitorService.State.LAUNCHING) {
            Log.e(LOG_TAG, motionMonitorService == null ?
                    "Could not start argus motion processor due to lack of MotionProcessorBinder!" :
                    "Argus motion processor already started!");
            return;
        }
        final CheckIn checkin = createNewCheckIn();
        // Missing argument keys read as false.
        boolean gpsEnabled = getArguments().getBoolean("GPS ENABLED");
        boolean stepCounterEnabled = getArguments().getBoolean("STEP COUNTER ENABLED");
        boolean heartRateEnabled = getArguments().getBoolean("HEART RATE ENABLED");
        boolean logMovement = getArguments().getBoolean("log_movement");
        // GPS is only used when movement is logged
        if( !logMovement ) gpsEnabled = false;
        final MotionMonitorParameters parameters = new MotionMonitorParameters(gpsEnabled, stepCounterEnabled,
                heartRateEnabled, checkin, logMovement);
        // The start intent carries the parameters and the new live check-in; the host activity is
        // told after the request is sent.
        MotionMonitorService.start(applicationContext, parameters, "com.cyvoria.glucosebuddyfree.sensor.ARGUS_MOTION_PROCESSOR_START");
        if( activity instanceof OnMotionProcessorFragmentAction)
            ((OnMotionProcessorFragmentAction)activity).onMotionProcessorStart(this);
    }

    protected void stopArgusMotionProcessor() {
        lastKnownState = getMotionProcessorServiceCurrentStateIfAvailable(null);
        // Stops only a session that is running, starting, pausing, paused or resuming; null (no
        // service) and other states are logged and ignored.
        if (lastKnownState == null || (lastKnownState != MotionMonitorService.State.LAUNCHED &&
                lastKnownState != MotionMonitorService.State.LAUNCHING &&
                lastKnownState != MotionMonitorService.State.PAUSING &&
                lastKnownState != MotionMonitorService.State.PAUSED &&
                lastKnownState != MotionMonitorService.State.RESUMING)) {
            Log.e(LOG_TAG, motionMonitorService == null ?
                    "Could not stop argus motion processor due to lack of MotionProcessorBinder!" :
                    "Argus motion processor already stopped!");
            return;
        }
        MotionMonitorService.stop(applicationContext);
        if( activity instanceof OnMotionProcessorFragmentAction ) {
            ((OnMotionProcessorFragmentAction) activity).onMotionProcessorStop(this);
        }
    }

    /**
     * Pauses the session first if it is not already paused or pausing, then shows the completion
     * flow with the given units and photo option. Any Throwable is logged, not thrown.
     */
    public void showStopArgusMotionProcessorDialog(String units, boolean setPhoto) {
        try {
            lastKnownState = getMotionProcessorServiceCurrentStateIfAvailable(null);
            // With no known state, only pendingShowStop is set and nothing is shown.
            if (lastKnownState == null) {
                pendingShowStop = true;
                return;
            }
            if (lastKnownState == MotionMonitorService.State.PAUSED || lastKnownState == MotionMonitorService.State.PAUSING) {
                showStatusAndPhotoDialogFragment(units, setPhoto);
            } else {
                MotionMonitorService.startWithAction(applicationContext, "com.cyvoria.glucosebuddyfree.sensor.ARGUS_MOTION_PROCESSOR_PAUSE");
                showStatusAndPhotoDialogFragment(units, setPhoto);
            }
        } catch (Throwable e) {
            Log.e(LOG_TAG, "Could not execute showStopArgusMotionProcessorDialog()!", e);
        }
    }

    /**
     * Defaults to offering a photo and to null units.
     */
    public void showStopArgusMotionProcessorDialog() {
        this.showStopArgusMotionProcessorDialog(true);
    }

    public void showStopArgusMotionProcessorDialog(boolean showTakePhoto) {
        showStopArgusMotionProcessorDialog(null, showTakePhoto);
    }

    /**
     * Shows the resolution dialog at once when an activity is attached; otherwise stores the
     * result, and onAttach resolves it on the next attach.
     */
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        if (activity != null) {
            resolveGoogleServicesConnectionResult(activity, result);
        } else {
            passConnectionResultOnActivityReConnection = result;
        }

    }

    public abstract void onPauseClick();

    private void resolveGoogleServicesConnectionResult(Activity activity, @NonNull ConnectionResult connectionResult) {
        final int errorCode = connectionResult.getErrorCode();
        // Only failure codes show a dialog; the dialog's cancel listener finishes the activity.
        if (errorCode != ConnectionResult.SUCCESS) {
            Dialog mDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, activity, GOOGLE_SERVICE_RESOLVE_ERROR,
                    dialog -> activity.finish());
            final ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
            dialogFragment.setDialog(mDialog);
            // Shown in the child fragment manager, so the dialog belongs to this fragment.
            dialogFragment.show(getChildFragmentManager(), "Google Service Updates");
        }
    }

    /**
     * Binder stub handed to the service. Binder callbacks do not arrive on the main thread, so
     * each one packs its arguments into a Message for a main-looper handler. Being static and
     * holding only a weak reference, it does not keep the fragment alive while the service holds
     * the stub.
     */
    private static class OnMotionMonitorServiceDataChangedListenerImplementation extends IOnMotionMonitorServiceDataChangedListener.Stub {
        /**
         * Message codes that the handler below dispatches to the fragment methods.
         */
        private static final int WHAT_STATE_CHANGED = 0;
        private static final int WHAT_NEW_STEP_COUNTER_DETAILS = 1;
        private static final int WHAT_NEW_LOCATIONS = 2;
        private static final int WHAT_ACCURACY_CHANGED = 3;
        private static final int WHAT_GOOGLE_SERVICE_CONNECTION_FAILED = 4;
        private final Handler mMainThreadHandler;
        private final WeakReference<AbstractMotionProcessorFragment> fragmentRef;

        public OnMotionMonitorServiceDataChangedListenerImplementation(
                AbstractMotionProcessorFragment abstractMotionProcessorFragment) {
            fragmentRef = new WeakReference<>(abstractMotionProcessorFragment);
            mMainThreadHandler = new Handler(Looper.getMainLooper(), msg -> {
                AbstractMotionProcessorFragment fragment = fragmentRef.get();
                // When the fragment has been collected or cleared in onDestroy, the message is
                // consumed and dropped.
                if (fragment == null) {
                    return true;
                }
                switch (msg.what) {
                    case WHAT_STATE_CHANGED:
                        // arg1 holds the state ordinal sent by the service.
                        fragment.onMotionProcessorStateChanged(MotionMonitorService.State.values()[msg.arg1]);
                        break;
                    case WHAT_NEW_STEP_COUNTER_DETAILS:
                        Bundle data = msg.getData();
                        fragment.onNewMotionProcessorStepCounterDetails(data.getDouble("totalSteps"),
                                (MotionProcessorStepCounterDetail[]) data.getParcelableArray("newStepCounterDetails"));
                        break;
                    case WHAT_NEW_LOCATIONS:
                        fragment.onNewMotionProcessorLocations((MotionProcessorLocation[]) msg.getData().getParcelableArray("newLocations"));
                        break;
                    case WHAT_ACCURACY_CHANGED:
                        fragment.onLocationAccuracyChanged(msg.getData().getFloat("accuracy"));
                        break;
                    case WHAT_GOOGLE_SERVICE_CONNECTION_FAILED:
                        data = msg.getData();
                        // The ConnectionResult is rebuilt from its code and resolution intent,
                        // which were split apart to fit in a Bundle.
                        final ConnectionResult result = new ConnectionResult(data.getInt("errorCode"),
                                (PendingIntent) data.getParcelable("pendingIntent"));
                        fragment.onConnectionFailed(result);
                        break;
                }
                return true;
            });
        }

        @Override
        public void onMotionProcessorStateChanged(int lastState) throws RemoteException {
            // The state ordinal goes in arg1, so no Bundle is needed.
            final Message msg = mMainThreadHandler.obtainMessage(WHAT_STATE_CHANGED, lastState, 0);
            mMainThreadHandler.sendMessage(msg);
        }

        @Override
        public void onNewMotionProcessorStepCounterDetails(double totalSteps, MotionProcessorStepCounterDetail[] newStepCounterDetails)
                throws RemoteException {
            final Message msg = mMainThreadHandler.obtainMessage(WHAT_NEW_STEP_COUNTER_DETAILS);
            final Bundle data = new Bundle();
            data.putDouble("totalSteps", totalSteps);
            data.putParcelableArray("newStepCounterDetails", newStepCounterDetails);
            msg.setData(data);
            mMainThreadHandler.sendMessage(msg);
        }

        @Override
        public void onNewMotionProcessorLocations(MotionProcessorLocation[] newLocations)
                throws RemoteException {
            final Message msg = mMainThreadHandler.obtainMessage(WHAT_NEW_LOCATIONS);
            final Bundle data = new Bundle();
            data.putParcelableArray("newLocations", newLocations);
            msg.setData(data);
            mMainThreadHandler.sendMessage(msg);
        }

        @Override
        public void onLocationAccuracyChanged(float accuracy) throws RemoteException {
            final Message msg = mMainThreadHandler.obtainMessage(WHAT_ACCURACY_CHANGED);
            final Bundle data = new Bundle();
            data.putFloat("accuracy", accuracy);
            msg.setData(data);
            mMainThreadHandler.sendMessage(msg);
        }

        @Override
        public void onGoogleServiceConnectionFailed(int errorCode, PendingIntent pendingIntent)
                throws RemoteException {
            final Message msg = mMainThreadHandler.obtainMessage(WHAT_GOOGLE_SERVICE_CONNECTION_FAILED);
            final Bundle data = new Bundle();
            data.putInt("errorCode", errorCode);
            data.putParcelable("pendingIntent", pendingIntent);
            msg.setData(data);
            mMainThreadHandler.sendMessage(msg);
        }
    }

    /**
     * Wraps a ready-made Dialog so it can be shown through a fragment manager; setDialog must be
     * called before show, because onCreateDialog returns the stored dialog.
     */
    public static class ErrorDialogFragment extends DialogFragment {
        private Dialog mDialog = null;

        public ErrorDialogFragment() {
            super();
        }

        public void setDialog(final Dialog dialog) {
            mDialog = dialog;
        }

        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            return mDialog;
        }

        /**
         * Cancelling the error dialog finishes the host activity.
         */
        @Override
        public void onCancel(final DialogInterface dialog) {
            super.onCancel(dialog);
            final Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }

        @Override
        public void onDismiss(final DialogInterface dialog) {
            super.onDismiss(dialog);
        }
    }

    /**
     * Chooses whether buildValues shows or hides each holder's description view.
     */
    public abstract boolean showDescription();

    /**
     * Runs on the main thread for each step update. It reads the check-in without fragments from
     * the service and redecorates each holder paired with the current layout, then hands it the
     * step data. Nothing happens without a service or a check-in.
     */
    public void onNewMotionProcessorStepCounterDetails(double stepCount,
                                                       MotionProcessorStepCounterDetail[] details) {
        if (motionMonitorService != null) {
            try {
                CheckIn checkIn = motionMonitorService.getCheckInWithoutFragments();
                if (checkIn != null) {
                    final GpsLayoutDescriptor layout = CustomGpsLayoutManager.getInstance().getLayoutDescriptor(activityDefinition, unitsType);
                    final ArrayList<GpsTextViewHolderElement> items = layout.getElements();
                    for (int i = 0; i < items.size() && i < detailedValues.size(); ++i) {
                        DetailedViewDecorator decorator = TextViewDecoratorsFactory.getInstance().getDecorator(
                                layout.getElements().get(i).getId());
                        if ( decorator == null)
                            decorator = getDurationDecorator();
                        decorator.decorate( getActivity(), detailedValues.get(i), unitsType);
                        decorator.onNewMotionProcessorStepCounterDetails(detailedValues.get(i), stepCount, details, checkIn);
                    }
                }
            } catch (RemoteException e) {
                Log.e(LOG_TAG, "Could not get check in from MotionMonitorService!", e);
            }
        }
    }

    /**
     * Called on the main thread with each batch of new locations from the service.
     */
    public abstract void onNewMotionProcessorLocations(MotionProcessorLocation[] newLocations);

    /**
     * Called on the main thread when the service reports a new location accuracy.
     */
    public abstract void onLocationAccuracyChanged(float newLocationAccuracy);

    public abstract void updateLocationAccuracy(float newLocationAccuracy);

    @Override
    public void onCompletionFragmentSuccess(CheckInSocialDataBundle checkInSocialDataBundle) {
        final ActivityDoneRunnable activityDoneRunnable = new ActivityDoneRunnable(checkInSocialDataBundle, !forceOpenCheckInDetailPage(getActivity()));
        if (interstitialAdController.shouldShowInterstitial()) {
            interstitialAdController.showInterstitialAnd(activityDoneRunnable);
        }else {
            activityDoneRunnable.run();
        }
    }

    /**
     * Deferred finish steps: hand the social data to the service and stop it, then for workouts go
     * back to a fresh main menu task.
     */
    private class ActivityDoneRunnable implements Runnable {

        private final CheckInSocialDataBundle data;
        private final Boolean restartMainActivity;

        public ActivityDoneRunnable(CheckInSocialDataBundle checkInSocialDataBundle, boolean restartMainActivity) {
            this.data = checkInSocialDataBundle;
            this.restartMainActivity = restartMainActivity;
        }

        @Override
        public void run() {
            stopArgusMotionProcessor(data);

            if (WorkoutDetector.isWorkout(activityDefinition)
                    && restartMainActivity) {
                    final Intent intent = new Intent(getActivity(), MainActivity.class);
                    // CLEAR_TOP with CLEAR_TASK opens MainActivity as the only activity of a new
                    // task, dropping the finished screens.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
            }
        }
    }


    /**
     * The order matters: social data is sent while the service is still running, the detail page
     * reads the check-in before the stop, and the activity is finished last.
     */
    public void stopArgusMotionProcessor(CheckInSocialDataBundle checkInSocialDataBundle) {
        if (motionMonitorService != null) {
            try {
                motionMonitorService.updateCheckInSocialData(checkInSocialDataBundle);
            } catch (RemoteException e) {
                Log.e(LOG_TAG, "Could not update check in note and image uri!", e);
            }
        } else {
            Log.e(LOG_TAG, "MotionMonitorService is null - could not set note and image uri!");
        }

        if (forceOpenCheckInDetailPage(activity)) {
            openCheckInDetailPage();
        }

        stopArgusMotionProcessor();

        // Skips finishing when the fragment is detached or its activity is already finishing.
        if (ContextUtils.isDetachedOrAttachedToFinishing(AbstractMotionProcessorFragment.this)) {
            return;
        }
        activity.finish();
    }

    /**
     * Read from a boolean resource, so the choice depends on the build's resources.
     */
    boolean forceOpenCheckInDetailPage(@NonNull Context context) {
        return context.getResources().getBoolean(R.bool.force_show_checkin_detail_after_post);
    }

    /**
     * Does nothing without a service or without a current check-in.
     */
    private void openCheckInDetailPage() {
        if (motionMonitorService == null) {
            return;
        }
        try {
            CheckIn checkIn = motionMonitorService.getCheckIn();
            if (checkIn != null) {
                openCheckInDetailPage(checkIn);
            }
        } catch (RemoteException e) {
            Log.e(LOG_TAG, "Error while starting CheckinDetailActivity!!", e);
        }
    }

    protected void openCheckInDetailPage(CheckIn checkin) {
        // The single check-in is wrapped in a mutable list for the detail activity.
        CheckinDetailActivity.start(
                new ArrayList<  >(Collections.singletonList(checkin)));
    }

    /**
     * Called on the main thread by the listener; updates the shared state and then the buttons.
     */
    public void onMotionProcessorStateChanged(final MotionMonitorService.State state) {
        AbstractMotionProcessorFragment.lastKnownState = state;
        resumePauseStopButtonVisibility();
    }

    protected void showStatusAndPhotoDialogFragment(boolean showTakePhoto) {
        showStatusAndPhotoDialogFragment(null, showTakePhoto);
    }

    /**
     * When the keyguard alert is needed, the completion activity starts only after the user
     * confirms and the window's keyguard flags are cleared.
     */
    protected void showStatusAndPhotoDialogFragment(String units, boolean showTakePhoto) {
        final Activity activity = getActivity();
        if (ContextUtils.isGoneOrFinishing(activity)) {
            return;
        }

        if (KeyguardUtils.displayKeyguardAlert()) {
            KeyguardUtils.buildAlertDialog(getContext(), (dialog, which) -> {
                WindowUtils.clearKeyguardFlags(activity.getWindow());
                showCompletionActivity(units, showTakePhoto);
            }).show();
        } else {
            showCompletionActivity(units, showTakePhoto);
        }
    }

    private void showCompletionActivity(String units, boolean showTakePhoto) {
        try {
            // Starts the completion activity for a result, with the service's current check-in.
            CompletionActivity.startActivityForResult(getActivity(), motionMonitorService.getCheckIn(),
                    units, showTakePhoto);
        } catch (RemoteException e) {
            Log.e(LOG_TAG, "Error while starting CompletionActivity!!", e);
        }
    }

    /**
     * Fades all holders together; it does nothing before onCreate creates the list.
     */
    protected void setHoldersAlpha(float alpha) {
        if (detailedValues != null) {
            for (final DetailedValue detailedValue : detailedValues) {
                detailedValue.getContainerView().setAlpha(alpha);
            }
        }
    }

    @Override
    public void onRetrieved(UserProfile userProfile) {
        // Falls back to the profile's default units, then decorates the holders with the layout
        // for this activity definition.
        unitsType = userProfile.getUnitsOrDefault();
        attachNewHolders(CustomGpsLayoutManager.getInstance().getLayoutDescriptor(activityDefinition, unitsType),
                unitsType);

    }
}
