/*
 * Produces timeline item views whose holder, besides the base container, keeps one image view
 * found by id and exposed through the adapter's ImageTimelineItemViewHolder interface.
 */
package com.tellalio.android.argus.check_ins.adapters.item_view_factories;

import android.view.View;
import android.widget.ImageView;

import com.tellalio.android.argus.check_ins.adapters.BaseTimelineCollectionAdapter;
import com.tellalio.android.argus.view.HexagonDimension;
import com.cyvoria.glucosebuddyfree.R;

public class ImageTimelineItemViewFactory extends BaseTimelineItemViewFactory {

	protected static class ImageTimelineItemViewHolder extends BasicTimelineItemViewHolder
			implements BaseTimelineCollectionAdapter.ImageTimelineItemViewHolder {

		private ImageView mImageView;

		public ImageView getImageView() {
			return mImageView;
		}

		public void setImageView(ImageView imageView) {
			mImageView = imageView;
		}
	}

	public ImageTimelineItemViewFactory(HexagonDimension hexagonDimension) {
		super(hexagonDimension);
	}

	/**
	 * Returning this subtype is what lets setupViewHolder cast the holder without failing.
	 */
	@Override
	protected BasicTimelineItemViewHolder newViewHolder() {
		return new ImageTimelineItemViewHolder();
	}

	@Override
	protected void setupViewHolder(BasicTimelineItemViewHolder viewHolder, View itemView) {
		// Base setup runs first, so the view is already measured to hexagon size and the container
		// is set before the image view is stored.
		super.setupViewHolder(viewHolder, itemView);
		ImageView imageView = (ImageView) itemView.findViewById(R.id.image_view);
		((ImageTimelineItemViewHolder) viewHolder).setImageView(imageView);
	}

	@Override
	public int getId() {
		return com.tellalio.android.argus.R.id.image_hexagon_view_factory;
	}

	@Override
	protected int getItemViewLayoutResourceId() {
		return com.tellalio.android.argus.R.layout.collection_item_view_image;
	}
}
