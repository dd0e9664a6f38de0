/*
 * Produces drink timeline item views: on top of the title and subtitle setup inherited from
 * TitleSubtitleTimelineItemViewFactory, its holder also keeps the consumption image button and the
 * container around it, both found by id in the drink layout.
 */
package com.tellalio.android.argus.check_ins.adapters.item_view_factories;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.check_ins.adapters.BaseTimelineCollectionAdapter;
import com.tellalio.android.argus.view.HexagonDimension;

public class DrinkTimelineItemViewFactory extends TitleSubtitleTimelineItemViewFactory {

    public DrinkTimelineItemViewFactory(HexagonDimension hexagonDimension) {
        super(hexagonDimension);
    }

    /**
     * This is the holder type newViewHolder returns; setupViewHolder depends on that for its cast,
     * and the adapter reaches the button through the DrinkTimelineItemViewHolder interface.
     */
    protected static class DrinkTimelineItemViewHolder extends TitleSubtitleTimelineItemViewFactory.TitleSubtitleTimelineItemViewHolder implements BaseTimelineCollectionAdapter.DrinkTimelineItemViewHolder {

        private ImageButton mConsumptionButton;
        private ViewGroup mConsumptionButtonContainer;

        @Override
        public ImageButton getConsumptionButton() {
            return mConsumptionButton;
        }

        @Override
        public ViewGroup getConsumptionButtonContainer() {
            return mConsumptionButtonContainer;
        }

        public void setConsumptionButtonContainer(ViewGroup consumptionButtonContainer) {
            mConsumptionButtonContainer = consumptionButtonContainer;
        }

        public void setConsumptionButton(ImageButton consumptionButton) {
            mConsumptionButton = consumptionButton;
        }
    }

    @Override
    public int getId() {
        return R.id.drink_hexagon_view_factory;
    }

    /**
     * Must return a DrinkTimelineItemViewHolder, otherwise the cast in setupViewHolder throws a
     * ClassCastException.
     */
    @Override
    protected BasicTimelineItemViewHolder newViewHolder() {
        return new DrinkTimelineItemViewHolder();
    }

    @Override
    protected int getItemViewLayoutResourceId() {
        return R.layout.collection_item_view_drink;
    }

    @Override
    protected void setupViewHolder(BasicTimelineItemViewHolder viewHolder, View itemView) {
        // The parent call first measures the view and sets the container, title and subtitle; the
        // drink-specific views are then added to the same holder.
        super.setupViewHolder(viewHolder, itemView);
        DrinkTimelineItemViewHolder holder = (DrinkTimelineItemViewHolder) viewHolder;
        // Both views are looked up in the inflated drink layout; if an id is absent, findViewById
        // returns null and the holder stores null.
        ImageButton consumptionButton = (ImageButton) itemView.findViewById(R.id.image_button_consumable);
        ViewGroup buttonContainer = (ViewGroup) itemView.findViewById(R.id.container_button_consumable);
        holder.setConsumptionButton(consumptionButton);
        holder.setConsumptionButtonContainer(buttonContainer);
    }
}
