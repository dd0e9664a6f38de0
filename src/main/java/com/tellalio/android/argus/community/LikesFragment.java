/*
 * Loads the likes for one parent item and shows each liker in a two-line list. The arguments carry
 * the parent id and type. onCreate starts the request, and setRetainInstance keeps this instance
 * and its loaded list across configuration changes, so a rebuilt view is filled from loadedLikes
 * without a new request. When the host implements OnDataDownloaded, it is told when loading starts
 * and when it ends, with the item count, or zero on failure.
 */
package com.tellalio.android.argus.community;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.Like;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.EndPointType;
import com.tellalio.android.argus.api.request.LikesRequest;
import com.tellalio.android.argus.community.twoline.UserPointerTwoLineListAdapter;
import com.tellalio.android.argus.main_menu.TitledFragment;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.exceptions.ExceptionHandlerResolver;

import java.util.ArrayList;
import java.util.List;

public class LikesFragment extends TitledFragment implements API.OnAPIAsyncResponseWeak<List<Like>> {

    private static final String LOG_TAG = "LikesFragment";
    public static final String PARENT_ID = "PARENT_ID";
    public static final String PARENT_TYPE = "PARENT_TYPE";
    private ListView listView;
    /**
     * The last API result, kept even while no view exists so that onCreateView can rebuild the
     * list from it.
     */
    private List<Like> loadedLikes;

    public static LikesFragment create(String parentId, String parentType){
        LikesFragment fragment = new LikesFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PARENT_ID, parentId);
        bundle.putString(PARENT_TYPE, parentType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Stays null unless the host implements OnDataDownloaded, and every callback to it is then
     * skipped.
     */
    private UserPointerListFragment.OnDataDownloaded listener;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        if(context instanceof UserPointerListFragment.OnDataDownloaded){
            listener = (UserPointerListFragment.OnDataDownloaded) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance is not created again on rotation, so the request below is not
        // repeated.
        setRetainInstance(true);
        // onAttach has already run, so the listener is known here.
        if(listener != null){
            listener.onStartDownload(getPageTitle());
        }
        String parentType = getArguments().getString(PARENT_TYPE);
        EndPointType type = EndPointType.NEWS_FEED;
        // Any other type, including null, falls back to NEWS_FEED.
        if(EndPointType.CHECK_IN.toString().equals(parentType)){
            type = EndPointType.CHECK_IN;
        }
        API.getInstance().asyncCallRequest(new LikesRequest(type, getArguments().getString(PARENT_ID)), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_likes, container, false);
        listView = (ListView) v.findViewById(R.id.activity_likes_listview);
        // Fills the new view from a response that came earlier, such as one kept across a
        // rotation.
        if(loadedLikes != null){
            setLikesAdapter(loadedLikes);
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the retained fragment holds no destroyed view; a later success then only
        // stores its data.
        listView = null;
    }

    @Override
    public void onAPIRequestSuccess(APIRequest<List<Like>> APIRequest, List<Like> response) {
        // Stored before the detach check, so the result survives even if it arrives with no host.
        loadedLikes = response;
        if(ContextUtils.isDetachedOrAttachedToFinishing(this)){
            return;
        }

        if(listView != null && getActivity() != null){
            setLikesAdapter(response);

            if(listener != null){
                listener.onDataDownloadedSuccess(getPageTitle(), response.size());
            }
        }
    }

    private void setLikesAdapter(List<Like> response) {
        // The first line is drawn in black, and the gray color2 is for the 'tap to see details'
        // line.
        ColorStateList color = ColorStateList.valueOf(Color.BLACK);
        ColorStateList color2 = ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.user_details_gray));
        UserPointerTwoLineListAdapter mAdapter = new UserPointerTwoLineListAdapter(getActivity(),
                color, getString(R.string.tap_to_see_details), color2, 8);
        ArrayList<Like> likes = new ArrayList<>(response);
        mAdapter.addAll(likes);
        listView.setAdapter(mAdapter);
    }

    @Override
    public void onAPIRequestFailure(APIRequest<List<Like>> APIRequest, APIException exception) {
        ExceptionHandlerResolver.resolveApiFailure(getActivity(), APIRequest, exception, null);
        Log.w(LOG_TAG, "Error while attempting to retrieve a list of likes from the API", exception);
        if(listener != null){
            // Reports zero items on failure so the host still sees the download end; LikesActivity
            // then hides its spinner.
            listener.onDataDownloadedSuccess(getPageTitle(), 0);
        }
    }

    @Override
    public String getPageTitle() {
        // A fixed string used as the param in listener callbacks; setPageTitle ignores its
        // argument.
        return "LikesFragment";
    }

    @Override
    public void setPageTitle(CharSequence charSequence) {

    }
}
