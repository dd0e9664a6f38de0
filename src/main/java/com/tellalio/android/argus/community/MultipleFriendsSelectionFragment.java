/*
 * Lets the user pick several friends from the full friends list, with earlier picks already
 * checked, and returns the picks to the calling activity. create stores the tagged users in the
 * arguments, and onCreate requests the friends list. On success, each friend whose id matches a
 * tagged user is marked selected, and then the shared adapter is refilled. Typing filters the
 * loaded list locally rather than querying the API. onSave gathers the checked rows and finishes
 * the activity with RESULT_OK.
 */
package com.tellalio.android.argus.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.UserPointer;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.FriendsFlatRequest;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.exceptions.ExceptionHandlerResolver;

import java.util.ArrayList;
import java.util.List;

public class MultipleFriendsSelectionFragment extends AbstractFriendsFragment {
    private static final String LOG_TAG = "MultipleFriendsSelectionFragment";
    private static final String USER_POINTERS_KEY = "USER_POINTERS_KEY";

    public static MultipleFriendsSelectionFragment create(ArrayList<UserPointer> taggedUsers) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(USER_POINTERS_KEY, taggedUsers);
        MultipleFriendsSelectionFragment fragment = new MultipleFriendsSelectionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // apiResponse is a field initialized at construction, so it exists before this call.
        API.getInstance().asyncCallRequest(new FriendsFlatRequest(null), apiResponse);
    }

    /**
     * Marks matches in place and returns the same list, comparing ids ignoring case. It makes n×m
     * comparisons, so 200 friends and 3 tags take 600, and it only sets rows selected, never
     * clears them.
     */
    private List<UserPointer> applySelectedUsersToFriendsList(List<UserPointer> friendsList, List<UserPointer> selectedFriends) {
        for (UserPointer userPointer1 : friendsList) {
            for (UserPointer userPointer2 : selectedFriends) {
                if (userPointer1.getPointerId().equalsIgnoreCase(userPointer2.getPointerId())) {
                    userPointer1.setSelected(true);
                }
            }
        }
        return friendsList;
    }

    private final API.OnAPIAsyncResponse<List<UserPointer>> apiResponse = new API.OnAPIAsyncResponse<List<UserPointer>>() {
        @Override
        public void onAPIRequestSuccess(APIRequest<List<UserPointer>> APIRequest, List<UserPointer> response) {
            // Skips the update when the view is gone (listView null) or the activity is finishing.
            if (listView != null && !ContextUtils.isGoneOrFinishing(getActivity())) {
                Bundle bundle = getArguments();
                if (bundle != null && bundle.containsKey(USER_POINTERS_KEY)) {
                    ArrayList<UserPointer> selectedUsers = bundle.getParcelableArrayList(USER_POINTERS_KEY);
                    response = applySelectedUsersToFriendsList(response, selectedUsers);
                }
                // Clearing first keeps a repeated response from duplicating rows.
                adapter.clear();
                adapter.addAll(response);
                adapter.reload(response);
                adapter.notifyDataSetChanged();
                // Reports the count through the base class so the host sees the load finished.
                MultipleFriendsSelectionFragment.this.onDataDownloadedSuccess(getPageTitle(), response.size());
            }
        }

        @Override
        public void onAPIRequestFailure(APIRequest<List<UserPointer>> APIRequest, APIException exception) {
            Log.w(LOG_TAG, "Problem while downloading friends list!", exception);
            ExceptionHandlerResolver.resolveApiFailure(getActivity(), APIRequest, exception, null);
        }
    };

    @Override
    protected void onNewSearch(String value) {
        // Filters only what the adapter already holds; no request is made.
        adapter.getFilter().filter(value);
    }

    @Override
    public String getSearchCaption() {
        return getString(R.string.find_friends);
    }

    @Override
    protected boolean showKeyboardOnStart() {
        return false;
    }

    @Override
    public int getCheckboxVisibility() {
        return View.VISIBLE;
    }

    @Override
    public void onSave() {
        // Nothing is returned if the fragment is detached or its activity is finishing.
        if(ContextUtils.isDetachedOrAttachedToFinishing(this)){
            return;
        }
        ArrayList<AbstractUserPointer> allItems = adapter.getAllItems();
        ArrayList<UserPointer> taggedFriendsList = new ArrayList<>();

        for(AbstractUserPointer pointer : allItems){
            if(pointer.isSelected()){
                // Copies only the id and name into new UserPointer objects; 3 checked rows out of
                // 50 give a 3-item list.
                taggedFriendsList.add(new UserPointer(pointer.getPointerId(), pointer.getPointerName()));
            }
        }
        Intent data = new Intent();
        Bundle extras = new Bundle();
        // The calling activity reads the picks from the result under this key.
        extras.putParcelableArrayList("TAGGED_USERS_KEY", taggedFriendsList);
        data.putExtras(extras);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }
}
