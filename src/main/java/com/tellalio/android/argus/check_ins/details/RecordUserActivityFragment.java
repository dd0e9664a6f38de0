/*
 * Shows the recording options for one activity definition as a list of rows, and starts recording
 * when the user taps the record button. onCreate reads the definition from saved state or
 * arguments, adds a GPS row and a step-counter row when the definition offers them, and adds a
 * time-only text row when neither was added; the GPS row also hosts a location accuracy indicator.
 * Tapping record runs start(), which checks for a workout and for location permission, then starts
 * a location client (Google Play services or the platform LocationManager, picked from the user
 * profile). Recording is handed to the host's OnRecordClickListener after location updates are
 * requested, or directly when there is no GPS row or Play services are missing. Location callbacks
 * feed the indicator, and onStop tears the client down.
 */
package com.tellalio.android.argus.check_ins.details;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.LocationClientType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.check_ins.gps.WorkoutDetector;
import com.tellalio.android.argus.fragments.OptionsFragment;
import com.tellalio.android.argus.fragments.option_value_fillers.OptionValueViewFiller;
import com.tellalio.android.argus.fragments.option_value_fillers.SwitchOptionValueViewFiller;
import com.tellalio.android.argus.fragments.option_value_types.OptionValue;
import com.tellalio.android.argus.permissions.DialogActivity;
import com.tellalio.android.argus.permissions.IfNotGrantedThen;
import com.tellalio.android.argus.permissions.LocationPermissionCallback;
import com.tellalio.android.argus.permissions.Permission;
import com.tellalio.android.argus.permissions.PermissionsHandler;
import com.tellalio.android.argus.settings.SettingsHelper;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.view.LocationAccuracyIndicator;
import com.tellalio.android.foodlenslibrary.utils.ApplicationContextProvider;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * Implements UserRetrieveListener so the profile requested in onCreate arrives in onRetrieved,
 * where it is kept for choosing the location client type.
 */
public class RecordUserActivityFragment extends OptionsFragment
		implements UserProfileRetriever.UserRetrieveListener {
	private static final String LOG_TAG = "RecordUserActivityFragment";

	/**
	 * Bundle key used both in the fragment arguments and in the saved-state bundle for the
	 * Parcelable ActivityDefinition.
	 */
	public static final String ARGUMENT_ACTIVITY_DEFINITION = "ACTIVITY DEFINITION";

	/**
	 * Option ids are keys into mOptionsValues and run 1, 2, 3, 4, each one above the previous.
	 */
	public static final int OPTION_ID_GPS = 1;
	public static final int OPTION_ID_STEP_COUNTER = OPTION_ID_GPS + 1;
	public static final int OPTION_ID_HEART_RATE = OPTION_ID_STEP_COUNTER + 1;
	public static final int OPTION_ID_TIME_ONLY = OPTION_ID_HEART_RATE + 1;

	/**
	 * Request code handed to GooglePlayServicesUtil.getErrorDialog when a Play services problem is
	 * shown.
	 */
	public static final int GOOGLE_SERVICE_RESOLVE_ERROR = 1;
	/**
	 * Built lazily in startLocationClient on the Google path and set back to null in
	 * stopLocationClient, so each start after a stop builds a new client.
	 */
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Created anew in every onStart; the same instance must be passed to requestLocationUpdates
	 * and removeLocationUpdates, so both go through getGoogleApiLocationListener.
	 */
	private com.google.android.gms.location.LocationListener mGoogleApiLocationListener;
	/**
	 * Created in onCreate and moved into the GPS row's container whenever that row is built.
	 */
	private LocationAccuracyIndicator mLocationAccuracyIndicator;
	/**
	 * Null until onRetrieved runs; while null, startLocationClient uses the default location
	 * client type.
	 */
	private UserProfile mUserProfile;
	/**
	 * Set only on the native path when the device has a GPS provider; null otherwise and after
	 * stopLocationClient.
	 */
	private LocationManager mLocationManager;
	/**
	 * Context from onAttach; it is not cleared in onDetach.
	 */
	private Context context;

	private ActivityDefinition mActivityDefinition;


	/*
	 * Listener that listens for native LocationManager GPS receiver events
	 */
	protected LocationListener mLocationManagerLocationListener = new LocationListener() {

		// Location.getAccuracy gives the accuracy radius in meters, which the indicator shows.
		public void onLocationChanged(Location location) {
			onLocationAccuracyChanged(location.getAccuracy());
		}

		public void onProviderDisabled(String provider) {
			Log.d(LOG_TAG, "mLocationManager, On provider disabled: " + provider);
			// Only GPS provider changes matter: -1 marks GPS as off, matching the value
			// startLocationClient sends when the provider is disabled.
			if (LocationManager.GPS_PROVIDER.equals(provider))
				onLocationAccuracyChanged(-1);
		}

		public void onProviderEnabled(String provider) {
			Log.d(LOG_TAG, "mLocationManager, On provider enabled: " + provider);
			// 0 marks GPS as on but without a measured fix yet, the same value used when a client
			// starts or stops.
			if (LocationManager.GPS_PROVIDER.equals(provider))
				onLocationAccuracyChanged(0);
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
			Log.d(LOG_TAG, "mLocationManager, On provider \"" + provider + "\" status changed: " + status + "\nextras:\n" + extras);
		}
	};

	/**
	 * Shared by both location paths: true once either the Google or the LocationManager listener
	 * is registered. It prevents a second registration, gates the start of recording, and is reset
	 * in stopLocationClient.
	 */
	private boolean mLocationListenerConnected = false;

	/**
	 * Set only when the host context implements OnRecordClickListener, and cleared in onDetach.
	 */
	private OnRecordClickListener mOnRecordClickListener;

	/**
	 * Callback to the host when recording should start; this fragment only calls the overload with
	 * autoDetectionEnabled, always with a null view.
	 */
	public interface OnRecordClickListener {
		void onRecordClick(RecordUserActivityFragment fragment, View view);
		void onRecordClick(RecordUserActivityFragment fragment, View view, boolean autoDetectionEnabled);


	}

	/**
	 * Fragments need a public no-argument constructor so the framework can re-create them.
	 */
	public RecordUserActivityFragment() {

	}

	/**
	 * The arguments bundle starts empty; the caller must put the definition under
	 * ARGUMENT_ACTIVITY_DEFINITION, because onCreate reads the options from it whenever arguments
	 * exist.
	 */
	public static RecordUserActivityFragment newInstance() {
		Bundle args = new Bundle();
		RecordUserActivityFragment fragment = new RecordUserActivityFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Location callbacks can still arrive after the fragment has left its activity, so they are
	 * ignored while detached or while the host is finishing. A positive value is an accuracy in
	 * meters, 0 means on with no fix yet, and -1 means GPS is off or missing.
	 */
	protected void onLocationAccuracyChanged(float precision) {
		if(ContextUtils.isDetachedOrAttachedToFinishing(this))
			return;
		// update the accuracy icon.
		mLocationAccuracyIndicator.onLocationAccuracyChanged(precision);

	}

	// the listener for Google Play Services API
	protected com.google.android.gms.location.LocationListener getGoogleApiLocationListener() {
		// Null until the first onStart has run.
		return mGoogleApiLocationListener;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
		// If the host does not implement the interface, onCreateView leaves the record button
		// without a click handler.
		if (context instanceof OnRecordClickListener) {
			mOnRecordClickListener = (OnRecordClickListener) context;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mOnRecordClickListener = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that onCreate restores the definition from state before it looks at the
		// arguments.
		if(mActivityDefinition != null)
			outState.putParcelable(ARGUMENT_ACTIVITY_DEFINITION, mActivityDefinition);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// start retrieving the profile
		UserProfileRetriever userProfileRetriever = new UserProfileRetriever();
		userProfileRetriever.setRetrieveListener(this);
		// The retrieval is disposed when the fragment detaches, so onRetrieved is not called on a
		// detached fragment.
		disposeOnDetach(userProfileRetriever.retrieveCurrentProfile());

		if(savedInstanceState != null)
			mActivityDefinition = savedInstanceState.getParcelable(ARGUMENT_ACTIVITY_DEFINITION);
		else if(getArguments() !=null)
			mActivityDefinition = getArguments().getParcelable(ARGUMENT_ACTIVITY_DEFINITION);
		else
			mActivityDefinition = null;
		// Built with the application context and with its text part hidden.
		mLocationAccuracyIndicator = new LocationAccuracyIndicator(AppContextProvider.getContext());
		mLocationAccuracyIndicator.setTextVisibility(View.GONE);

		// optionNumber counts the switch rows added, so the time-only row appears only when
		// neither GPS nor step counter was added. For example, a definition with both unavailable
		// and isTimeOnly true gets one text row under id 4 (OPTION_ID_TIME_ONLY).
		if (getArguments() != null) {
			int optionNumber = 0;
			if(mActivityDefinition.isGPSAvailable()) {
				// Add a GPS option.
				// add it into options values container:

				addGPSOptionValue(OPTION_ID_GPS, true, false, getText(R.string.motion_processor_option_name_gps), mActivityDefinition.isGPSEnabled());
				optionNumber++;
			}
			if(mActivityDefinition.isStepCounterAvailable()) {
				// Add a Counter steps option.
				addOptionWithSwitchValue(OPTION_ID_STEP_COUNTER, true, false, getText(getStepsCaptionId()), mActivityDefinition.isStepCounterEnabled());
				optionNumber++;
			}
			if(optionNumber == 0 && mActivityDefinition.isTimeOnly()) {
				addOptionWithTextValue(OPTION_ID_TIME_ONLY, true, false, getText(R.string.motion_processor_option_name_time_only), getText(R.string.motion_processor_option_value_time_only), null);
			}
		}
	}

	/**
	 * The value is always stored in mOptionsValues under optionId. Its view is built only if the
	 * options container already exists; otherwise only the value is kept.
	 */
	protected void addGPSOptionValue(final int optionId, boolean addValue, boolean immediateValueView,
	                                 CharSequence optionName, boolean gpsValue) {
		final OptionValue optionValue =
				newOptionValueInstance(RecordUserActivityFragment.OPTION_CELL_TYPE_DESCRIBED_SWITCH_VALUE, addValue, immediateValueView, optionName, gpsValue);
		mOptionsValues.put(optionId, optionValue);
		if (mOptionsContainer != null)
			addGPSOptionValueView(optionId, optionValue);
	}

	@Override
	protected boolean restoreInstanceOptionValueView(int optionId, OptionValue optionValue) {
		// Values of the described-switch type are the GPS rows, so they are rebuilt with
		// addGPSOptionValueView to get the accuracy indicator back; other types go to the base
		// class.
		if (optionValue.getValueType() == OPTION_CELL_TYPE_DESCRIBED_SWITCH_VALUE) {
			addGPSOptionValueView(optionId, optionValue);
			return true;
		}
		return super.restoreInstanceOptionValueView(optionId, optionValue);
	}

	/**
	 * Does nothing until mOptionsContainer exists. The inflated row shares the fragment's single
	 * accuracy indicator.
	 */
	private void addGPSOptionValueView(final int optionId, final OptionValue optionValue) {
		if (mOptionsContainer != null) {
			final Context context = mOptionsContainer.getContext();
			final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final DescribedOptionViewHolder optionViewHolder;
			final View optionView = inflater.inflate(R.layout.option_name_description_and_switch, mOptionsContainer, false);
			final TextView nameView = optionView.findViewById(R.id.text_view_name);
			final TextView descriptionView = optionView.findViewById(R.id.text_view_description);
			final SwitchCompat switchView = optionView.findViewById(R.id.switch_compat);
			setupTitleAndValueAppearance(inflater.getContext(), nameView, switchView);
			// INVISIBLE keeps the switch's space in the layout while hiding it; the row's state is
			// shown by the indicator added below.
			switchView.setVisibility(View.INVISIBLE);

			FrameLayout frameLayout = optionView.findViewById(R.id.option_name_description_and_switch_container);
			// A view can have only one parent, and adding one that still has a parent throws
			// IllegalStateException, so the indicator is first detached from any earlier GPS row.
			if (mLocationAccuracyIndicator.getParent() != null)
				((ViewGroup) mLocationAccuracyIndicator.getParent()).removeView(mLocationAccuracyIndicator);
			frameLayout.addView(mLocationAccuracyIndicator);

			// disable automatic state saving for the GPS option views:
			optionView.setSaveEnabled(false);
			nameView.setSaveEnabled(false);
			switchView.setSaveEnabled(false);
			descriptionView.setSaveEnabled(false);

			optionViewHolder = new DescribedOptionViewHolder(optionId, optionView, nameView,
					descriptionView, switchView, new SwitchOptionValueViewFiller());
			basicViewHolderSetup(optionViewHolder, nameView, optionValue, mOnSwitchContainerClickListener);
			switchView.setOnCheckedChangeListener(mOnSwitchCheckedChangeListener);
			// The holder is stored as the view tag; checkIfGoogleLocationServicesAreAvailable
			// reads it back through getViewForOptionId.
			optionView.setTag(optionViewHolder);
			addOptionViewAtCorrectIndex(optionView);
		}
	}

	/**
	 * Each of these getters returns false when there is no options map or no entry for its id;
	 * otherwise it casts the stored value to Boolean, so the entry must hold a switch value.
	 */
	public boolean isGPSEnabled() {
		OptionValue optionValue = mOptionsValues != null ? mOptionsValues.get(OPTION_ID_GPS) : null;
		return optionValue != null ? (Boolean) optionValue.getValue() : false;
	}

	public boolean isHeartRateEnabled() {
		OptionValue optionValue = mOptionsValues != null ? mOptionsValues.get(OPTION_ID_HEART_RATE) : null;
		return optionValue != null ? (Boolean) optionValue.getValue() : false;
	}

	public boolean isStepCounterEnabled() {
		OptionValue optionValue = mOptionsValues != null ? mOptionsValues.get(OPTION_ID_STEP_COUNTER) : null;
		return optionValue != null ? (Boolean) optionValue.getValue() : false;
	}

	/**
	 * Defaults autoDetectionEnabled to true.
	 */
	private void startLocationClient(final boolean startRecording){
		startLocationClient(startRecording, true);
	}

	/**
	 * With a GPS row, the client type comes from the profile, or the default while the profile is
	 * not loaded yet. If Google is chosen but Play services are missing, recording starts without
	 * location through startRecording(), which passes true. Without a GPS row, recording starts
	 * directly with the given flag. Example: start() passes false; with no GPS row the host gets
	 * false, but with Play services missing it gets true.
	 */
	private void startLocationClient(final boolean startRecording, final boolean autoDetectionEnabled) {
		if (mOptionsValues != null && mOptionsValues.containsKey(RecordUserActivityFragment.OPTION_ID_GPS)) {
			LocationClientType locationClientType = mUserProfile == null ? SettingsHelper.Companion.getDEFAULT_LOCATION_CLIENT_TYPE() : SettingsHelper.Companion.getLocationClientType(mUserProfile, SettingsHelper.Companion.getDEFAULT_LOCATION_CLIENT_TYPE());
			if (locationClientType == LocationClientType.GOOGLE) {
				if (!checkIfGoogleLocationServicesAreAvailable()) {
					if (startRecording) {
						startRecording();
					}
					return;
				}
			}
			startLocationClient(locationClientType, startRecording);
		} else {
			if(startRecording) {
				startRecording(autoDetectionEnabled);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// A new listener on each start, which stopLocationClient removes by the same reference.
		mGoogleApiLocationListener =
				new com.google.android.gms.location.LocationListener() {
					@Override
					public void onLocationChanged(Location location) {
						onLocationAccuracyChanged(location.getAccuracy());
					}
				};
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stopping removes all location updates while the screen is not visible; the next record
		// tap starts the client again.
		stopLocationClient();
	}

	/**
	 * Tints the button background from the definition's navigation and icon colours over the
	 * shadow mask, blended with MULTIPLY. Does nothing when either the button or the definition is
	 * null.
	 */
	public void changeThemeActionButton(View actionButton) {

		if (actionButton == null || mActivityDefinition == null) {
			return;
		}

		int color1 = mActivityDefinition.getNavigationColor();
		actionButton.setBackground(mTintDrawableHelper.getControlDrawable(
				color1,
				mActivityDefinition.getNavigationColor(),
				mActivityDefinition.getIconColor(),
				R.drawable.button_mask_with_shadows,
				PorterDuff.Mode.MULTIPLY));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = super.onCreateView(inflater, container, savedInstanceState);
		View actionButton = v.findViewById(R.id.action_record);
		changeThemeActionButton(actionButton);
		// The click handler is set only if a host listener is present at view creation, since
		// start() eventually calls it.
		if (actionButton != null && mOnRecordClickListener != null) {
			actionButton.setOnClickListener(v1 -> start());
		}

		return v;
	}

	/**
	 * Workouts skip location and go straight to recording with auto detection off. Other
	 * activities need fine location permission. If it is missing, an explanation dialog is shown
	 * first; on accept, the permission is requested and the client starts once it is granted, and
	 * a denial does nothing. With permission granted, the client starts at once with auto
	 * detection off.
	 */
	private void start() {
		boolean isWorkout = WorkoutDetector.isWorkout(mActivityDefinition);

		if(isWorkout) {
			startRecording(false);
			return;
		}
		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			DialogActivity.showPermissionDialog(context, new LocationPermissionCallback() {
				@Override
				public void onPermissionAccepted() {
					PermissionsHandler
							.withContextOf(getActivity())
							.tryToObtain(Permission.ACCESS_FINE_LOCATION, () -> startLocationClient(true, false), IfNotGrantedThen.DO_NOTHING);
				}

				@Override
				public void onPermissionDenied() {}
			});
			return;
		}

		startLocationClient(true, false);

	}

	private void logFacebookEvent(String selection) {
		if (context == null) {
			context = ApplicationContextProvider.getApplicationContext();
		}
		if (context != null) {
			final AppEventsLogger logger = AppEventsLogger.newLogger(context);
			Bundle params = new Bundle();
			params.putString("Selection", selection);
			logger.logEvent("Tab2 Start Workout - Selection", params);
		}
	}

	/**
	 * Used for rows with a text value and an image button: the name and value get the theme's
	 * title and subtitle text appearances, and the go-to icon is tinted with the definition's icon
	 * colour.
	 */
	@Override
	protected void setupTitleAndValueAppearance(Context context, TextView nameView, final TextView valueView, final ImageButton singleOptionValueView) {
		TypedValue typedValue = new TypedValue();
		context.getTheme().resolveAttribute(R.attr.textAppearanceTitle, typedValue, true);
		nameView.setTextAppearance(context, typedValue.resourceId);
		context.getTheme().resolveAttribute(R.attr.textAppearanceSubtitle, typedValue, true);
		valueView.setTextAppearance(context, typedValue.resourceId);
		singleOptionValueView.setImageDrawable(mTintDrawableHelper.getControlDrawable(
		    null,
            null,
                mActivityDefinition.getIconColor(),
                R.drawable.button_go_to_mtrl_am_alpha));
	}

	/**
	 * Colour of a switch that is on; needs mActivityDefinition to be non-null.
	 */
	protected int getSwitchActivateColor() {
		return mActivityDefinition.getIconColor();
	}

	protected int getSwitchNormalColor() {
		// Needs the fragment to be attached, since it reads the colour through getActivity().
		return ContextCompat.getColor(getActivity(), R.color.switch_normal_color);
	}

	/**
	 * Switch rows: the thumb and track are tinted between the normal colour and the definition's
	 * icon colour.
	 */
	@Override
	protected void setupTitleAndValueAppearance(Context context, final TextView nameView, final SwitchCompat switchView) {
		TypedValue typedValue = new TypedValue();
		context.getTheme().resolveAttribute(R.attr.textAppearanceTitle, typedValue, true);
		nameView.setTextAppearance(context, typedValue.resourceId);
		context.getTheme().resolveAttribute(R.attr.textAppearanceSubtitle, typedValue, true);
		switchView.setTextAppearance(context, typedValue.resourceId);
		int theme = getSwitchActivateColor();
		int normalThumb = getSwitchNormalColor();
		switchView.setThumbDrawable(mTintDrawableHelper.getSwitchThumbDrawable(null, normalThumb, theme));
		switchView.setTrackDrawable(mTintDrawableHelper.getSwitchTrackDrawable(null, normalThumb, theme));
	}

	/**
	 * Called only when a GPS entry exists, so optionValue is set. If Play services report anything
	 * but SUCCESS, it turns the GPS value and the row's switch off, shows the resolution dialog
	 * and returns false. It also returns false when there is no activity.
	 */
	private boolean checkIfGoogleLocationServicesAreAvailable(){
		final OptionValue optionValue = mOptionsValues.get(RecordUserActivityFragment.OPTION_ID_GPS);
		if (getActivity() != null) {
			int googlePlayServicesAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
			boolean googlePlayServicesOK = googlePlayServicesAvailable == ConnectionResult.SUCCESS;

			if (!googlePlayServicesOK) { // Play services is not available

				optionValue.setValue(false);

				// setValue in viewHolder
				View optionViewUntypedReference = getViewForOptionId(RecordUserActivityFragment.OPTION_ID_GPS);
				if (optionViewUntypedReference != null) {
					OptionViewHolder holder = (OptionViewHolder) optionViewUntypedReference.getTag();
					CompoundButton switchCompat = (CompoundButton) holder.optionValueView;
					switchCompat.setChecked(false);
				}

				ConnectionResult result = new ConnectionResult(googlePlayServicesAvailable, null);
				resolveGoogleServicesConnectionResult(getActivity(), result);
			}

			return googlePlayServicesOK;
		}

		return false;
	}

	/**
	 * A SUCCESS result is ignored. Otherwise the Play services error dialog is wrapped in a
	 * DialogFragment and shown through the child fragment manager, so it follows the fragment's
	 * lifecycle; its cancel listener does nothing.
	 */
	private void resolveGoogleServicesConnectionResult(Activity activity, ConnectionResult connectionResult){
		if (connectionResult.getErrorCode() != ConnectionResult.SUCCESS) {
			int status = connectionResult.getErrorCode();
			int requestCode = GOOGLE_SERVICE_RESOLVE_ERROR;
			Dialog errorDialog;
			// Show the localized error dialog.
			errorDialog = GooglePlayServicesUtil.getErrorDialog(status, activity, requestCode,
					dialog -> {});

			ErrorDialogFragment dialog = new ErrorDialogFragment();
			dialog.setDialog(errorDialog);
			dialog.show(getChildFragmentManager(), "Google Service Updates");
		}
	}

	/**
	 * Google path: the indicator resets to 0, the client is built once, and a connection is
	 * started unless one is already running. Once connected, onConnected registers the listener.
	 * Native path: runs only while mLocationManager is null. Without a GPS provider, it sets the
	 * indicator to -1 and returns without connecting a listener.
	 */
	private void startLocationClient(LocationClientType locationClientType, final boolean startRecording) {
		if (LocationClientType.GOOGLE == locationClientType) {
			onLocationAccuracyChanged(0.0f);
			boolean goodReceiveOfGpsData = false;
			int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
			// Evaluate the status returned from Google Play Services.
			if (status == ConnectionResult.SUCCESS) {
				goodReceiveOfGpsData = true;
			}

			if (goodReceiveOfGpsData) {
				if (mGoogleApiClient == null) {
					Log.d(LOG_TAG, "startLocationClient(), mGoogleApiClient");

					{
						mGoogleApiClient = new GoogleApiClient.Builder(getActivity().getApplicationContext())
								.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
									@Override
									public void onConnected(Bundle bundle) {
										// Passes autoDetectionEnabled as false whatever the caller
										// asked for, so recording on the Google path always starts
										// with auto detection off.
										connectLocationListener(startRecording, false);
									}

									@Override
									public void onConnectionSuspended(int i) {
									}
								})
								.addOnConnectionFailedListener(connectionResult -> resolveGoogleServicesConnectionResult(getActivity(), connectionResult))
								.addApi(LocationServices.API)
								.build();
					}
				}

				// Calling connect only when the client is idle keeps repeated taps during a
				// connection from starting another one.
				if (!mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
					mGoogleApiClient.connect();
				}
			}
		}
		else {
			if (mLocationManager == null) {
				mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

				if (mLocationManager.getProvider(LocationManager.GPS_PROVIDER) == null) {
					// no native GPS provider on this device
					Log.d(LOG_TAG, "startLocationClient(), no native gps provider!");
					mLocationManager = null;
					onLocationAccuracyChanged(-1.0f);
				}
				else {
					// 0 if the GPS provider is enabled, -1 if it is disabled, matching the
					// listener's provider callbacks.
					float res = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? 0.0f : -1f;
					onLocationAccuracyChanged(res);
					Log.d(LOG_TAG, "startLocationClient(), mLocationManager");
					connectLocationListener(startRecording);
				}
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Removes the Google updates, then disconnects and drops the client. The native listener is
	 * removed only if it was registered. The indicator is reset to 0 even when nothing was
	 * running.
	 */
	private void stopLocationClient() {
		if (mGoogleApiClient != null) {
			Log.d(LOG_TAG, "stopLocationClient(), mGoogleApiClient");
			LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient,
					getGoogleApiLocationListener());
			mLocationListenerConnected = false;
			if (mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting()) {
				mGoogleApiClient.disconnect();
			}
			mGoogleApiClient = null;
		}
		if (mLocationManager != null) {
			Log.d(LOG_TAG, "stopLocationClient(), mLocationManager");
			if (mLocationListenerConnected) {
				mLocationListenerConnected = false;
				mLocationManager.removeUpdates(mLocationManagerLocationListener);
			}
			mLocationManager = null;
		}

		onLocationAccuracyChanged(0);
	}

	/**
	 * Defaults autoDetectionEnabled to true; the native path in startLocationClient uses this
	 * overload.
	 */
	private void connectLocationListener(final boolean startRecording){
		connectLocationListener(startRecording, true);
	}

	/**
	 * Registers at most one listener: the Google one if its client is connected, otherwise the
	 * LocationManager one. Both ask for updates every 1000 ms with 0 m minimum displacement,
	 * delivered on the calling thread's looper. Example: on the native path the Google client is
	 * null, so the manager listener is registered, the flag becomes true, and startRecording(true)
	 * runs when recording was requested.
	 */
	private void connectLocationListener(final boolean startRecording, final boolean autoDetectionEnabled) {
		if (!mLocationListenerConnected && (mGoogleApiClient != null) && (mGoogleApiClient.isConnected())) {
			Log.d(LOG_TAG, "mGoogleApiClient: requestLocationUpdates(...)");
			LocationRequest request = LocationRequest.create();
			request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			request.setInterval(1000);
			request.setFastestInterval(1000);
			request.setSmallestDisplacement(0);
			LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,
					request, getGoogleApiLocationListener(), Looper.myLooper());
			mLocationListenerConnected = true;
		}

		if (!mLocationListenerConnected && (mLocationManager != null)) {
			Log.d(LOG_TAG, "mLocationManager: requestLocationUpdates(...)");
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, mLocationManagerLocationListener, Looper.myLooper());
			mLocationListenerConnected = true;
		}

		// recording starts only once a location listener is connected
		if(startRecording & mLocationListenerConnected) {
			startRecording(autoDetectionEnabled);
		}
	}

	/**
	 * Needs mOnRecordClickListener to be set, meaning the fragment is attached to a host that
	 * implements OnRecordClickListener.
	 */
	private void startRecording(final boolean autoDetectionEnabled) {
		mOnRecordClickListener.onRecordClick(RecordUserActivityFragment.this, null, autoDetectionEnabled);
	}

	private void startRecording() {
		startRecording(true);
	}

	/* A fragment to display an error dialog */
	public static class ErrorDialogFragment extends DialogFragment {
		private Dialog mDialog;

		public ErrorDialogFragment() {
			super();

		}

		/* Set the dialog to display */
		public void setDialog(Dialog dialog) {
			// Must be called before show(), because onCreateDialog returns this dialog.
			mDialog = dialog;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return mDialog;
		}
	}

	@Override
	public void onRetrieved(UserProfile userProfile) {
		// Only stored; it affects the next location client start.
		this.mUserProfile = userProfile;
	}


	@Override
	protected int getViewLayoutResourceId() {
		return R.layout.fragment_record_user_activity;
	}

	/**
	 * Caption for the step-counter row; subclasses can override it.
	 */
	protected int getStepsCaptionId() {
		return R.string.motion_processor_option_name_step_counter;
	}

	/**
	 * Holder for GPS rows, which also keeps the description text view.
	 */
	public static class DescribedOptionViewHolder extends OptionViewHolder {
		public final TextView optionDescriptionView;
		public DescribedOptionViewHolder(final int optionId, final View optionView, final TextView nameView, final TextView optionDescriptionView, final View valueView, OptionValueViewFiller optionValueViewFiller) {
			super(optionId, optionView, nameView, valueView, optionValueViewFiller);
			this.optionDescriptionView = optionDescriptionView;

		}
	}

	/**
	 * Value type that marks GPS rows, checked in restoreInstanceOptionValueView.
	 */
	protected static final int OPTION_CELL_TYPE_DESCRIBED_SWITCH_VALUE = 0xFF01;

	protected final CompoundButton.OnCheckedChangeListener mOnSwitchCheckedChangeListener = null;

	protected final View.OnClickListener mOnSwitchContainerClickListener = null;

}
