/*
 * Tab fragment listing pending friend requests. Each onStart fetches them asynchronously, shows an
 * empty-state message when none arrive, and installs a new FriendRequestResponseAdapter. If the
 * host activity implements OnDataDownloaded, it gets the item count under NAME right away and
 * again each time the adapter signals a change. onAttach supplies the listener and the tint helper
 * before the fetch runs.
 */
package com.tellalio.android.argus.community;

import android.app.Activity;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.FriendRequestResponse;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.FriendRequestGet;
import com.tellalio.android.argus.community.friendrequestresponse.FriendRequestResponseAdapter;
import com.tellalio.android.argus.main_menu.TitledFragment;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.TintDrawableHelper;
import com.tellalio.android.argus.utils.exceptions.ExceptionHandlerResolver;

import java.util.ArrayList;
import java.util.List;

public class FriendRequestListFragment extends TitledFragment {

    private static final String LOG_TAG = "FriendRequestListFragment";

    /**
     * The host activity compares reported titles against this value to find the requests tab, so a
     * change here must be matched there.
     */
    public static final String NAME = "Requests";
    private ListView listView;
    private TextView requestText;
    private Button findFriends;
    private FriendRequestResponseAdapter adapter;
    private UserPointerListFragment.OnDataDownloaded listener;
    /**
     * Default label until the host replaces it through setPageTitle.
     */
    private CharSequence pageTitle = "Pending Requests";
    private TintDrawableHelper mTintDrawableHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_friend_request_list, container, false);

        listView = rootView.findViewById(R.id.fragment_friend_request_listview);
        requestText = rootView.findViewById(R.id.requestText);
        findFriends = rootView.findViewById(R.id.findFriends);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The request is sent again on every onStart, so coming back to the screen reloads the
        // list and replaces the adapter.
        API.getInstance().asyncCallRequest(new FriendRequestGet(), new API.OnAPIAsyncResponse<List<FriendRequestResponse>>() {
            @Override
            public void onAPIRequestSuccess(APIRequest<List<FriendRequestResponse>> request, List<FriendRequestResponse> response) {
                // The response can arrive after the view is destroyed or the activity is gone, so
                // the update is skipped in those cases.
                if (listView != null && getActivity() != null) {
                    if (ContextUtils.isDetachedOrAttachedToFinishing(FriendRequestListFragment.this)) {
                        return;
                    }
                    if (response.size() == 0) {
                        requestText.setVisibility(View.VISIBLE);
                        requestText.setText(getString(R.string.empty_request_text));
                    } else {
                        requestText.setVisibility(View.GONE);
                    }
                    // The find-friends button stays hidden after any successful response, empty or
                    // not.
                    findFriends.setVisibility(View.GONE);
                    // The ArrayList constructor copies the response into a list typed as
                    // AbstractUserPointer, the type the adapter expects.
                    adapter = new FriendRequestResponseAdapter(getActivity(), new ArrayList<AbstractUserPointer>(response), mTintDrawableHelper);
                    // Each notifyDataSetChanged on the adapter sends the new count to the host, so
                    // the tab label follows changes to the list.
                    adapter.registerDataSetObserver(new DataSetObserver() {
                        @Override
                        public void onChanged() {
                            super.onChanged();
                            listener.onDataDownloadedSuccess(NAME, adapter.getCount());
                        }
                    });
                    listView.setAdapter(adapter);
                    // Reports the first count at once, because the observer only fires on later
                    // changes.
                    listener.onDataDownloadedSuccess(NAME, adapter.getCount());
                }
            }

            @Override
            public void onAPIRequestFailure(APIRequest<List<FriendRequestResponse>> request, APIException exception) {
                Log.w(LOG_TAG, "Error occurred while trying to fetch friend requests from the API", exception);
                // Failures are logged and then handed to the shared API failure handler, with no
                // extra callback given.
                ExceptionHandlerResolver.resolveApiFailure(getActivity(), request, exception, null);
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof UserPointerListFragment.OnDataDownloaded) {
            listener = (UserPointerListFragment.OnDataDownloaded) activity;
        }

        // Created against the attaching activity and passed to every adapter this fragment builds
        // later.
        mTintDrawableHelper = new TintDrawableHelper(activity);
    }

    @Override
    public String getPageTitle() {
        return pageTitle.toString();
    }

    @Override
    public void setPageTitle(CharSequence pageTitle) {
        this.pageTitle = pageTitle;
    }
}
