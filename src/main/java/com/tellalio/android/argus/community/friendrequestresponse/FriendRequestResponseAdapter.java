/*
 * Shows pending friend requests with accept and decline buttons, and removes a row as soon as a
 * button is pressed, before the server answers. objects is the same list the ArrayAdapter
 * displays, while allItems is a copy that holds every row. The visible flag on each shared
 * AbstractUserPointer records which rows are hidden. If the decision request fails, the row is
 * restored by rebuilding objects from allItems.
 */
package com.tellalio.android.argus.community.friendrequestresponse;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.FriendRequestDecisionRequest;
import com.tellalio.android.argus.community.AbstractUserPointer;
import com.tellalio.android.argus.utils.TextUtils;
import com.tellalio.android.argus.utils.TintDrawableHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class FriendRequestResponseAdapter extends ArrayAdapter<AbstractUserPointer> {

    private TintDrawableHelper mTintDrawableHelper;

    //the currently visible elements
    private List<AbstractUserPointer> objects;

    //all the elements, including the temporarily hidden ones
    private List<AbstractUserPointer> allItems;

    public FriendRequestResponseAdapter(Activity context,
                                        List<AbstractUserPointer> objects,
                                        TintDrawableHelper helper) {
        // Because objects is passed to super, later edits to that list followed by
        // notifyDataSetChanged change the rows shown.
        super(context, R.layout.listview_friend_response_element, objects);
        this.objects = objects;
        allItems = new ArrayList<>(objects);
        mTintDrawableHelper = helper;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = getConvertView(convertView, parent);
        FriendRequestResponseHolder holder =
                (FriendRequestResponseHolder) convertView.getTag();
        AbstractUserPointer item = getItem(position);
        holder.fillData(item);
        return convertView;
    }

    private View getConvertView(View convertView, ViewGroup parent) {
        FriendRequestResponseHolder holder;
        if (convertView == null) {
            // The context given to the constructor must be an AppCompatActivity for this cast. A
            // holder is made only for new rows and stored as the view's tag so it can be reused.
            holder = new FriendRequestResponseHolder((AppCompatActivity) getContext(),
                    accept, remove, parent, mTintDrawableHelper);
            convertView = holder.getRoot();
            convertView.setTag(holder);
        }
        return convertView;
    }

    View.OnClickListener accept = v -> {
        // The id comes from the button tag that FriendRequestResponseHolder.fillData set.
        final String id = (String) v.getTag();
        // The row disappears first; success leaves it hidden, and only a failure brings it back
        // through showElementById.
        hideElementById(id);
        API api = API.getInstance();
        api.asyncCallRequest(new FriendRequestDecisionRequest(id,
                        "accepted"),
                new API.OnAPIAsyncResponse<Boolean>() {
                    @Override
                    public void onAPIRequestFailure(APIRequest<Boolean> request, APIException exception) {
                        showElementById(id);
                    }

                    @Override
                    public void onAPIRequestSuccess(APIRequest<Boolean> request, Boolean response) {

                    }
                });
    };

    View.OnClickListener remove = v -> {
        final String id = (String) v.getTag();
        hideElementById(id);
        API api = API.getInstance();
        api.asyncCallRequest(new FriendRequestDecisionRequest(id,
                        "ignored"),
                new API.OnAPIAsyncResponse<Boolean>() {
                    @Override
                    public void onAPIRequestSuccess(APIRequest<Boolean> request, Boolean response) {
                    }

                    @Override
                    public void onAPIRequestFailure(APIRequest<Boolean> request, APIException exception) {
                        showElementById(id);
                    }
                });
    };

    private void hideElementById(String id) {
        //remove from objects
        Iterator<AbstractUserPointer> iterator = objects.iterator();
        while (iterator.hasNext()) {
            AbstractUserPointer element = iterator.next();
            // Only the first matching id is removed, and setting visible to false also marks the
            // same object inside allItems. An unknown id removes nothing but still refreshes the
            // list.
            if (element.getPointerId().equalsIgnoreCase(id)) {
                element.setVisible(false);
                iterator.remove();
                break;
            }
        }
        notifyDataSetChanged();
    }

    private void showElementById(String id) {
        // Rebuilds the shown list from allItems: the restored row is marked visible and every row
        // still visible is added back. For example, with A shown and B and C hidden, a failure for
        // B yields A and B. The list is then sorted by name, so rows can end up in a different
        // order than first given.
        objects.clear();

        for (AbstractUserPointer pointer : allItems) {
            if (pointer.getPointerId().equalsIgnoreCase(id)) {
                pointer.setVisible(true);
            }

            if (pointer.isVisible()) {
                objects.add(pointer);
            }
        }

        //display the objects sorted by name
        Collections.sort(objects, (o1, o2) -> TextUtils.stringCompareIgnoreCase(o1.getPointerName(), o2.getPointerName()));
        notifyDataSetChanged();
    }
}
