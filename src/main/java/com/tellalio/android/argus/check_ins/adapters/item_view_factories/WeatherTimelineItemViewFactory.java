/*
 * Builds the weather variant of a hexagon timeline item by reusing the parent's title, subtitle
 * and background image setup with the weather layout and one extra text view for the weather icon.
 * The parent creates the holder through newViewHolder and then passes it to setupViewHolder, so
 * overriding both keeps the holder type consistent.
 */
package com.tellalio.android.argus.check_ins.adapters.item_view_factories;

import android.view.View;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.check_ins.adapters.BaseTimelineCollectionAdapter;
import com.tellalio.android.argus.utils.ViewUtils;
import com.tellalio.android.argus.view.HexagonDimension;

/**
 * Item view factory for weather timeline item.
 */
public class WeatherTimelineItemViewFactory extends TitleSubtitleBackgroundImageTimelineItemViewFactory {

    public WeatherTimelineItemViewFactory(HexagonDimension hexagonDimension) {
        super(hexagonDimension);
    }

    @Override
    protected BasicTimelineItemViewHolder newViewHolder() {
        return new WeatherTimelineItemViewHolder();
    }

    @Override
    protected void setupViewHolder(BasicTimelineItemViewHolder viewHolder, View view) {
        // Runs first so the title and subtitle views are on the holder before their margins are
        // zeroed below.
        super.setupViewHolder(viewHolder, view);
        TextView weatherIconTextView = (TextView) view.findViewById(R.id.text_view_weather_icon);
        // The cast holds only because newViewHolder returns this subclass.
        final WeatherTimelineItemViewHolder weatherTimelineItemViewHolder = (WeatherTimelineItemViewHolder) viewHolder;
        weatherTimelineItemViewHolder.setWeatherIconView(weatherIconTextView);

        ViewUtils.setMarginToView(weatherTimelineItemViewHolder.getTitleTextView(), 0, 0, 0, 0);
        ViewUtils.setMarginToView(weatherTimelineItemViewHolder.getSubtitleTextView(), 0, 0, 0, 0);
        ViewUtils.adjustTextSize(weatherTimelineItemViewHolder.getSubtitleTextView());
        ViewUtils.adjustTextSize(weatherIconTextView);
    }

    @Override
    public int getId() {
        // Resource id that identifies this factory among the other item view factories.
        return R.id.weather_hexagon_view_factory;
    }

    /**
     * Exposes the icon view through the adapter's weather holder interface; the field stays null
     * until setupViewHolder sets it.
     */
    protected static class WeatherTimelineItemViewHolder extends TitleSubtitleImageTimelineItemViewHolder
            implements BaseTimelineCollectionAdapter.WeatherTimelineItemViewHolder{

        private TextView mWeatherIconView;

        public WeatherTimelineItemViewHolder() {
        }

        @Override
        public TextView getWeatherIconView() {
            return mWeatherIconView;
        }

        public void setWeatherIconView(TextView weatherIconView) {
            this.mWeatherIconView = weatherIconView;
        }
    }

    @Override
    protected int getItemViewLayoutResourceId() {
        // Layout inflated for each weather item; it must contain text_view_weather_icon, which
        // setupViewHolder looks up.
        return R.layout.collection_item_view_weather;
    }
}
