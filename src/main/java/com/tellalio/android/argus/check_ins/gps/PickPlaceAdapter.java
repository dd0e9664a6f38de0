/*
 * Displays a list of taggable places, one row per place with name, address and icon. Taps on a row
 * go to the click handler the activity sets. reload replaces the whole list and redraws every row.
 */
package com.tellalio.android.argus.check_ins.gps;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.TaggablePlace;

import java.util.ArrayList;
import java.util.List;

public final class PickPlaceAdapter extends RecyclerView.Adapter<PickedPlaceHolder> {

    /**
     * The adapter's own list: reload copies the elements in, so later changes to the caller's list
     * do not show here.
     */
    private List<TaggablePlace> places = new ArrayList<>();
    private PickPlacePresenter.OnPlaceClicked clickHandler;

    @Override
    public PickedPlaceHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(R.layout.taggable_place, parent, false);
        return new PickedPlaceHolder(view);
    }

    @Override
    public void onBindViewHolder(final PickedPlaceHolder holder, final int position) {
        final TaggablePlace item = places.get(position);
        holder.setName(item.getName());
        holder.setAddress(item.getAddress());
        holder.setIcon(item.getIcon());
        // A new listener is made on each bind so that it captures the place now at this position,
        // not the one the recycled holder showed before.
        holder.setOnClick(new PlaceHolderClickListener(item));
    }

    @Override
    public int getItemCount() {
        return places.size();
    }

    public void reload(List<TaggablePlace> taggablePlaces) {
        // Clears, then copies; a null argument throws after the old items are already gone.
        places.clear();
        places.addAll(taggablePlaces);
        notifyDataSetChanged();
    }

    public void setClickHandler(PickPlacePresenter.OnPlaceClicked onPlaceClicked) {
        this.clickHandler = onPlaceClicked;
    }


    private class PlaceHolderClickListener implements View.OnClickListener {
        private TaggablePlace item;

        public PlaceHolderClickListener(final TaggablePlace item) {
            this.item = item;
        }

        @Override
        public void onClick(final View v) {
            // Taps before setClickHandler is called are ignored.
            if (clickHandler != null)
                clickHandler.onPlaceClicked(item);
        }
    }

}
