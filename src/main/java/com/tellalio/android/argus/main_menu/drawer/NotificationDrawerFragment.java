package com.tellalio.android.argus.main_menu.drawer;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.Notification;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.NotificationsRequest;
import com.tellalio.android.argus.gcm.MyGcmListenerService;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.LooperAwareObservable;
import com.tellalio.android.argus.utils.Observer;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Drawer listing notifications. It refreshes on start, when it becomes visible and when a push
 * arrives, and reports the unseen count to the listener.
 */
public class NotificationDrawerFragment extends Fragment implements API.OnAPIAsyncResponseWeak<List<Notification>> {
    private static final String LOG_TAG = "NotificationDrawerFragment";
    private NotificationDatabase notificationDatabase;

    private ListView listView;
    private TextView emptyList;
    private NotificationDrawerListener listener = NotificationDrawerListener.NULL;
    private Observer<Notification> notificationsObserver = new Observer<Notification>() {
        @Override
        public void update(LooperAwareObservable<Notification> observable, Notification data) {
            // Pushes that arrive while stopped or hidden are not fetched here. onStart or
            // setUserVisibleHint refreshes the list later.
            if (running && getUserVisibleHint()) {
                refreshNotifications();
            }
        }
    };
    private boolean running;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, so the listener and fields are kept.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        notificationDatabase = NotificationDatabase.getInstance();
        // The shared database's storage follows this fragment's attach state, because onDetach
        // closes it.
        notificationDatabase.open(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        notificationDatabase.close();
    }


    @Override
    public void onStart() {
        super.onStart();
        running = true;
        if (getUserVisibleHint()) {
            refreshNotifications();
        }
        // Registered only while started. onStop unregisters the observer before clearing running.
        MyGcmListenerService.addOnNotificationReceivedObserver(notificationsObserver);
    }

    @Override
    public void onStop() {
        MyGcmListenerService.deleteOnNotificationReceivedObserver(notificationsObserver);
        running = false;
        super.onStop();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && running) {
            refreshNotifications();
        }
    }

    private void refreshNotifications() {
        API api = API.getInstance();
        NotificationsRequest request = new NotificationsRequest();
        api.asyncCallRequest(request, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_right_drawer, container, false);
        listView = (ListView) rootView.findViewById(R.id.fragment_right_drawer_listview);
        emptyList = (TextView) rootView.findViewById(R.id.fragment_right_drawer_emptylist);
        return rootView;
    }

    public void onNotificationDrawerClose() {
        Log.d(LOG_TAG, "onNotificationDrawerClose");
        // The close time becomes the new seen mark. Redrawing the adapter then gives rows at or
        // before it the seen background.
        notificationDatabase.updateTimestamp(new Date().getTime());
        final boolean mainActivity = getActivity() != null && getActivity() instanceof MainActivity;
        if (mainActivity) {
            // Reset only when hosted by MainActivity, the same condition under which counts are
            // reported.
            listener.setNotificationAmount(0);
        }
        if (listView != null) {
            if (listView.getAdapter() != null && listView.getAdapter() instanceof NotificationAdapter) {
                ((NotificationAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onAPIRequestSuccess(APIRequest<List<Notification>> request, List<Notification> response) {
        // The response can arrive after detach, and with no activity there is nothing to show.
        if (getActivity() == null) {
            return;
        }
        if (getActivity() instanceof MainActivity) {
            // Counts strictly newer notifications. For example, with a close time of 1000,
            // timestamps 900, 1000 and 1200 give a count of 1.
            long lastTimeStamp = notificationDatabase.getTimestamp();
            Log.v(LOG_TAG, "Last time when right drawer was opened: " + lastTimeStamp);
            int notificationCount = 0;
            for (Notification notification : response) {
                if (notification.getTimestamp() > lastTimeStamp) {
                    Log.v(LOG_TAG, "New notification: " + notification.toString());
                    notificationCount++;
                }
            }
            // The count covers the whole response, including entries removeEmptyAps drops from the
            // list.
            listener.setNotificationAmount(notificationCount);
        }
        listView.setEmptyView(emptyList);
        listView.setAdapter(new NotificationAdapter(getActivity(), removeEmptyAps(response), notificationDatabase));
    }

    private ArrayList<Notification> removeEmptyAps(List<Notification> notifications) {
        // Filters a copy so the response list itself is not changed. The adapter reads getAps()
        // without a null check.
        ArrayList<Notification> nonEmpty = new ArrayList<>(notifications);
        for (Iterator<Notification> it = nonEmpty.iterator(); it.hasNext(); ) {
            Notification notification = it.next();
            if (notification.getAps() == null) {
                it.remove();
            }
        }
        return nonEmpty;
    }

    @Override
    public void onAPIRequestFailure(APIRequest<List<Notification>> request, APIException exc) {

    }

    public void setListener(NotificationDrawerListener listener) {
        // Null is replaced by the no-op listener so calls on it never need a null check.
        this.listener = listener == null ? NotificationDrawerListener.NULL : listener;
    }
}
