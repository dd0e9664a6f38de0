/*
 * Shows a check-in as indented JSON in a full-screen dialog and, when the button is pressed, fills
 * in the check-in's fragmented properties. newInstance puts the check-in in the arguments,
 * onCreate builds a working CheckIn from it, and onViewCreated renders it. onAttach binds to the
 * sync service, whose connection callback stores the binder that loadFragments reads; onDetach
 * unbinds again. loadFragments first fills each fragmented property from the service's cache and
 * then requests only the cache misses asynchronously, re-rendering the text as results arrive. If
 * the service is not yet connected, pressing the button does nothing.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.check_ins.fragmented_properties.CheckInFragmentedPropertiesService;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncServiceBinder;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.Log;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.util.Iterator;
import java.util.List;

public class DevCheckinInfoDialogFragment extends DialogFragment {

    /**
     * Argument key under which newInstance stores the parcelable check-in and from which onCreate
     * reads it back.
     */
    public static final String CHECK_IN_KEY = "CHECK_IN_KEY";
    private static final String LOG_TAG = "DevCheckinInfoDialogFragment";
    /**
     * Shows the serialized check-in; it is re-rendered after cache hits and after each
     * asynchronous result.
     */
    private TextView textView;
    private Button mButton;
    private ObjectMapper mObjectMapper;
    private CheckIn mCheckIn;

    /**
     * Set by the connection callback and cleared on disconnect; loadFragments treats null as
     * "service unavailable" and skips all loading.
     */
    private CheckInsSyncServiceBinder mSyncServiceBinder;
    /**
     * Non-null only between onAttach and onDetach; the connection callback checks it before
     * storing the binder.
     */
    private ServiceConnection mServiceConnection;
    private class ServiceConnectionImplementation implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // After onDetach has cleared the connection, a late connect callback leaves the binder
            // null.
            if (mServiceConnection != null) {
                mSyncServiceBinder = (CheckInsSyncServiceBinder) service;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mSyncServiceBinder = null;
        }
    }

    /**
     * The check-in must be parcelable, because it travels in the arguments bundle and is read back
     * in onCreate.
     */
    public static DevCheckinInfoDialogFragment newInstance(ICheckIn checkIn) {
        DevCheckinInfoDialogFragment fragment = new DevCheckinInfoDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(CHECK_IN_KEY, checkIn);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Makes the dialog window fill the screen in both directions.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mObjectMapper = new ObjectMapper();
        // INDENT_OUTPUT makes writeValueAsString produce multi-line JSON, which is easier to read
        // in the text view.
        mObjectMapper.enable(SerializationFeature.INDENT_OUTPUT);

        ICheckIn checkIn = getArguments().getParcelable(CHECK_IN_KEY);
        // loadFragments sets and removes properties on this CheckIn, which is built from the
        // argument's primary and secondary values.
        mCheckIn = new CheckIn(checkIn.getPrimaryValues(), checkIn.getSecondaryValues());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.dialog_fragment_dev_checkin_info, container, false);

        mButton = layout.findViewById(R.id.dialog_fragment_checkin_info_button);
        textView = layout.findViewById(R.id.dialog_fragment_dev_checkin_info_textview);

        return layout;
    }

    /**
     * Returns an empty string when serialization fails, so the text view is cleared rather than
     * left unchanged.
     */
    public String getCheckInAsString(ICheckIn checkIn) {
        String value = "";
        try {
            value = mObjectMapper.writeValueAsString(checkIn);
        } catch (JsonProcessingException e) {
            Log.e(LOG_TAG, "Could not serialize check in!", e);
        }
        return value;
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mCheckIn and mObjectMapper are both ready here, because onCreate runs before the view is
        // created.
        textView.setText(getCheckInAsString(mCheckIn));
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadFragments();
            }
        });

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the bindService call in onAttach; clearing the field afterwards stops the
        // connection callback from storing a binder.
        getActivity().unbindService(mServiceConnection);
        mServiceConnection = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mServiceConnection = new ServiceConnectionImplementation();
        // BIND_AUTO_CREATE starts the sync service if it is not running, so the binder can arrive
        // even when no sync is in progress.
        activity.bindService(new Intent(activity, CheckInsSyncService.class),
                mServiceConnection,
                CheckInsSyncService.BIND_AUTO_CREATE | CheckInsSyncService.BIND_ABOVE_CLIENT | CheckInsSyncService.BIND_IMPORTANT);
    }

    /**
     * Replaces each fragmented property of mCheckIn with its full value, taking it from the cache
     * first and from the server only for what is left.
     */
    private void loadFragments() {
        List<String> fragmentedProperties = CheckInFragmentedPropertiesService.Companion.getFragmentedPropertiesList(mCheckIn);
        boolean updatedCheckIn = false;
        // An empty list only shows a short toast and loads nothing.
        if (fragmentedProperties.size() > 0) {

            // If the service is not yet bound, the method falls through silently with no toast.
            CheckInsSyncService checkInsSyncService = mSyncServiceBinder != null ? mSyncServiceBinder.getService() : null;
            if (checkInsSyncService != null) {

                // The explicit iterator lets cache hits be removed while looping. For example,
                // with fragments a and b, where only a is cached, the list shrinks to just b, and
                // only b is requested from the server below.
                Iterator<String> fragmentedPropertiesIterator = fragmentedProperties.iterator();
                while(fragmentedPropertiesIterator.hasNext()) {
                    String fragmentProperty = fragmentedPropertiesIterator.next();
                    // Maps a fragmented property name to the name of the property it stands for,
                    // which is the name the cache and the server are asked for.
                    String property = CheckInFragmentedPropertiesService.Companion.getNotFragmentedProperty(fragmentProperty);
                    JsonNode jsonNode = checkInsSyncService.loadFragmentPropertyFromCache(mCheckIn,
                            JsonNode.class,
                            property
                    );

                    if (jsonNode != null) {
                        // The loaded value is stored under the real property name and the fragment
                        // entry is removed, so serializing shows the value in place of the
                        // fragment.
                        mCheckIn.setProperty(property, jsonNode);
                        mCheckIn.removeProperty(fragmentProperty);
                        fragmentedPropertiesIterator.remove();
                        updatedCheckIn = true;
                    }
                }

                if (!fragmentedProperties.isEmpty()) {
                    for(String fragmentProperty : fragmentedProperties) {
                        // Declared final so that the anonymous callback can capture it.
                        final String property = CheckInFragmentedPropertiesService.Companion.getNotFragmentedProperty(fragmentProperty);
                        checkInsSyncService.loadFragmentPropertyAsynchronous(mCheckIn,
                                JsonNode.class,
                                property,
                                new API.OnAPIAsyncResponse<JsonNode>() {
                                    @Override
                                    public void onAPIRequestSuccess(APIRequest<JsonNode> request, JsonNode result) {
                                        // Each success re-renders the whole check-in, so the text
                                        // grows as results arrive, in whatever order they come.
                                        mCheckIn.setProperty(property, result);
                                        mCheckIn.removeProperty(fragmentProperty);

                                        try {
                                            // Any throwable from rendering is caught and logged,
                                            // so a bad result does not crash the callback.
                                            textView.setText(getCheckInAsString(mCheckIn));
                                        } catch (Throwable e) {
                                            Log.e(LOG_TAG, "Could not create serialize check in!", e);
                                        }

                                    }

                                    @Override
                                    public void onAPIRequestFailure(APIRequest<JsonNode> request, APIException exception) {
                                        // Failures are only reported as a long toast through the
                                        // application context, and the fragment entry stays in the
                                        // check-in.
                                        Toast.makeText(AppContextProvider.getContext(),
                                                "Exception while loading fragments from server: " + exception,
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                        );
                    }
                }

                // Cache hits are rendered once here; asynchronous results render themselves in
                // their callbacks.
                if (updatedCheckIn) {
                    textView.setText(getCheckInAsString(mCheckIn));
                }
            }

        } else {
            Toast.makeText(AppContextProvider.getContext(), "Has not fragments!", Toast.LENGTH_SHORT).show();
        }
    }
}
