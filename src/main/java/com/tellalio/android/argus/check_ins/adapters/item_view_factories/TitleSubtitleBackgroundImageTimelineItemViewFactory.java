/*
 * Extends the title and subtitle factory with a background image view and a larger subtitle: after
 * the inherited setup, the image view is found by id and stored in the holder, and the subtitle
 * text size is set from the subtitle's own measured height.
 */
package com.tellalio.android.argus.check_ins.adapters.item_view_factories;

import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.tellalio.android.argus.check_ins.adapters.BaseTimelineCollectionAdapter;
import com.tellalio.android.argus.view.HexagonDimension;
import com.cyvoria.glucosebuddyfree.R;

public class TitleSubtitleBackgroundImageTimelineItemViewFactory extends TitleSubtitleTimelineItemViewFactory {

	public static class TitleSubtitleImageTimelineItemViewHolder extends TitleSubtitleTimelineItemViewHolder
			implements BaseTimelineCollectionAdapter.ImageTimelineItemViewHolder {

		private ImageView mImageView;

		protected TitleSubtitleImageTimelineItemViewHolder() {
			super();
		}

		@Override
		public ImageView getImageView() {
			return mImageView;
		}

		public void setImageView(ImageView imageView) {
			mImageView = imageView;
		}
	}

	public TitleSubtitleBackgroundImageTimelineItemViewFactory(HexagonDimension hexagonDimension) {
		super(hexagonDimension);
	}

	@Override
	protected BasicTimelineItemViewHolder newViewHolder() {
		// A subtype of the title and subtitle holder, so both the parent setup's cast and the cast
		// here succeed.
		return new TitleSubtitleImageTimelineItemViewHolder();
	}

	@Override
	protected void setupViewHolder(BasicTimelineItemViewHolder viewHolder, View itemView) {
		super.setupViewHolder(viewHolder, itemView);
		ImageView imageView = (ImageView) itemView.findViewById(R.id.image_view);
		TitleSubtitleImageTimelineItemViewHolder holder = (TitleSubtitleImageTimelineItemViewHolder)viewHolder;
		holder.setImageView(imageView);
		// The text size is 90% of the subtitle's measured height in pixels, truncated to an int: a
		// 40 px tall view gives 36 px. This relies on the base setup's measure pass having already
		// run.
		holder.getSubtitleTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (((float)holder.getSubtitleTextView().getMeasuredHeight()) * 0.9f));
	}

	@Override
	public int getId() {
		return com.tellalio.android.argus.R.id.title_subtitle_background_icon_hexagon_view_factory;
	}

	@Override
	protected int getItemViewLayoutResourceId() {
		return com.tellalio.android.argus.R.layout.collection_item_view_title_subtitle_and_background_icon;
	}
}
