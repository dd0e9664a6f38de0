/*
 * Defines what PickPlacePresenter needs from its view: showing results and list visibility,
 * returning the chosen place, readiness, the host activity for dialogs, and the location change
 * notice.
 */
package com.tellalio.android.argus.check_ins.gps;

import androidx.fragment.app.FragmentActivity;

import com.tellalio.android.argus.api.model.TaggablePlace;

import java.util.List;

public interface PickPlaceScreen {

    void updateList(List<TaggablePlace> taggablePlaces);

    void selectPlace(TaggablePlace taggablePlace);

    boolean isReady();

    FragmentActivity getActivity();

    void onMyLocationChange();

    void setResultsListVisibility(boolean any);

}
