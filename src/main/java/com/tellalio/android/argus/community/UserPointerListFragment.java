/*
 * Loads a list of users for one of three request types and shows it in a ListView, with an
 * empty-state message when the list is empty. create() sets the arguments, onCreate reads them,
 * and onCreateView looks up the views. Each onStart then sends a fresh asynchronous request built
 * by getCorrectRequest. On success the list is filled and the host activity is told through
 * OnDataDownloaded. On failure the error goes to ExceptionHandlerResolver along with a runnable
 * that repeats the request.
 */
package com.tellalio.android.argus.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.UserPointer;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.AbstractAPIRequest;
import com.tellalio.android.argus.api.request.FollowersRequest;
import com.tellalio.android.argus.api.request.FollowingRequest;
import com.tellalio.android.argus.api.request.FriendsFlatRequest;
import com.tellalio.android.argus.community.oneline.UserPointerOneLineListAdapter;
import com.tellalio.android.argus.main_menu.TitledFragment;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.exceptions.ExceptionHandlerResolver;

import java.util.ArrayList;
import java.util.List;

public class UserPointerListFragment
    extends TitledFragment
    implements API.OnAPIAsyncResponseWeak<List<UserPointer>> {

    public static final String REQUEST_TYPE_KEY = "REQUEST_TYPE_KEY";
    public static final String USER_ID_KEY = "USER_ID_KEY";
    public static final String FRAGMENT_TITLE = "FRAGMENT_TITLE";

    private ListView listView;

    private Button findFriends;

    private TextView requestText;

    private String userId;

    private String requestType;

    /**
     * Default title, used only until something calls setPageTitle.
     */
    private CharSequence pageTitle = "Pending request";

    private OnDataDownloaded listener;

    public static UserPointerListFragment createForCurrentUser(String requestType, CharSequence fragmentTitle) {
        return create(requestType, null, fragmentTitle);
    }

    /**
     * The title goes both into the arguments and straight into pageTitle, but onCreate reads back
     * only the request type and user id, so a fragment rebuilt from its arguments alone keeps the
     * default title.
     */
    public static UserPointerListFragment create(String requestType, String userId, CharSequence fragmentTitle) {
        Bundle arguments = new Bundle();
        arguments.putString(REQUEST_TYPE_KEY, requestType);
        arguments.putString(USER_ID_KEY, userId);
        arguments.putCharSequence(FRAGMENT_TITLE, fragmentTitle);

        UserPointerListFragment fragment = new UserPointerListFragment();
        fragment.setPageTitle(fragmentTitle);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Re-issues the request for the current requestType and userId; it is not run here but passed
     * to the failure handler.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            API.getInstance().asyncCallRequest(getCorrectRequest(requestType, userId),
                UserPointerListFragment.this);
        }
    };

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The listener is set only when the host implements OnDataDownloaded; otherwise success is
        // reported to no one.
        if (context instanceof OnDataDownloaded) {
            OnDataDownloaded onDataDownloaded = (OnDataDownloaded) context;
            listener = onDataDownloaded;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so returning to the screen reloads the list; an unrecognised
        // request type gives null, no request is sent and the list stays empty.
        AbstractAPIRequest<List<UserPointer>> apiRequest = getCorrectRequest(requestType, userId);

        if (apiRequest != null) {
            API.getInstance().asyncCallRequest(apiRequest, this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is kept across configuration changes, so pageTitle and the argument fields
        // survive while the views are inflated again.
        setRetainInstance(true);

        Bundle args = requireArguments();
        userId = args.getString(USER_ID_KEY, null);
        requestType = args.getString(REQUEST_TYPE_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friend_request_list, container, false);
        listView = view.findViewById(R.id.fragment_friend_request_listview);
        requestText = view.findViewById(R.id.requestText);
        findFriends = view.findViewById(R.id.findFriends);

        return view;
    }

    /**
     * Matches the type without regard to case, so "Followers" and "followers" both give a
     * FollowersRequest; any other value, null included, returns null.
     */
    private AbstractAPIRequest<List<UserPointer>> getCorrectRequest(String requestType, String userId) {
        if ("followers".equalsIgnoreCase(requestType)) {
            return new FollowersRequest(userId);
        }
        if ("following".equalsIgnoreCase(requestType)) {
            return new FollowingRequest(userId);
        }

        if ("friends".equalsIgnoreCase(requestType)) {
            return new FriendsFlatRequest(userId);
        }

        return null;
    }

    @Override
    public CharSequence getPageTitle() {
        return pageTitle;
    }

    @Override
    public void setPageTitle(CharSequence pageTitle) {
        this.pageTitle = pageTitle;
    }

    @Override
    public void onAPIRequestSuccess(APIRequest<List<UserPointer>> request, List<UserPointer> response) {
        // Returns without touching any view when ContextUtils reports the fragment detached or
        // attached to a finishing activity.
        if (ContextUtils.isDetachedOrAttachedToFinishing(this)) {
            return;
        }

        FragmentActivity context = getActivity();

        // listView is null until onCreateView has run.
        if (context == null || listView == null) {
            return;
        }

        List<UserPointer> contacts = response;
        // The adapter gets its own copy of the response list.
        listView.setAdapter(new UserPointerOneLineListAdapter(context, new ArrayList<>(contacts)));
        // Both empty-state views are hidden first, and the checks below show them again only for
        // an empty list of the matching type. For example, "following" with zero items shows the
        // following text and keeps the button hidden. "friends" with zero items also shows a
        // button that opens FriendsActivity.
        requestText.setVisibility(View.GONE);
        findFriends.setVisibility(View.GONE);

        if ("friends".equalsIgnoreCase(requestType) && contacts.size() == 0) {
            requestText.setVisibility(View.VISIBLE);
            requestText.setText(getString(R.string.empty_friends_request_text));
            findFriends.setVisibility(View.VISIBLE);
            findFriends.setOnClickListener(view -> {
                Context ctx = view.getContext();

                Intent intent = new Intent(ctx, FriendsActivity.class);
                ctx.startActivity(intent);
            });
        }

        if ("following".equalsIgnoreCase(requestType) && contacts.size() == 0) {
            requestText.setVisibility(View.VISIBLE);
            requestText.setText(getString(R.string.empty_following_request_text));
            findFriends.setVisibility(View.GONE);
        }

        if ("followers".equalsIgnoreCase(requestType) && contacts.size() == 0) {
            requestText.setVisibility(View.VISIBLE);
            requestText.setText(getString(R.string.empty_followers_request_text));
            findFriends.setVisibility(View.GONE);
        }

        // The host gets the count even when it is zero, so the activity hides its progress bar on
        // every success.
        if (listener != null) {
            listener.onDataDownloadedSuccess(requestType, contacts.size());
        }
    }

    @Override
    public void onAPIRequestFailure(APIRequest<List<UserPointer>> request, APIException exception) {
        Log.w("UserPointerListFragment", "Error while retrieving a list of users from the API", exception);

        // The fragment may no longer be attached when the failure arrives; then nothing is shown.
        FragmentActivity context = getActivity();
        if (context == null) {
            return;
        }
        ExceptionHandlerResolver.resolveApiFailure(context, request, exception, mRunnable);
    }

    public interface OnDataDownloaded {
        void onDataDownloadedSuccess(String requestTitle, int itemsCount);
        void onStartDownload(String requestTitle);
    }
}
