/*
 * Produces timeline item views with an image and a text of up to three lines. The text size comes
 * from the text view's measured height, which exists only because the base setup first measures
 * the whole item to hexagon size. The side margins are half the hexagon corner radius.
 */
package com.tellalio.android.argus.check_ins.adapters.item_view_factories;

import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellalio.android.argus.check_ins.adapters.BaseTimelineCollectionAdapter;
import com.tellalio.android.argus.utils.ViewUtils;
import com.tellalio.android.argus.view.HexagonDimension;
import com.cyvoria.glucosebuddyfree.R;

public class MultilineTextTimelineItemViewFactory extends BaseTimelineItemViewFactory {

	protected int mDefaultTextVerticalMargin;

	protected static class MultilineTextImageTimelineItemViewHolder extends BasicTimelineItemViewHolder
			implements BaseTimelineCollectionAdapter.ImageTimelineItemViewHolder,
			BaseTimelineCollectionAdapter.MultilineTextTimelineItemViewHolder {

		private ImageView mImageView;
		private TextView mMultilineTextView;

		public TextView getMultilineTextView() {
			return mMultilineTextView;
		}

		public void setMultilineTextView(TextView multilineTextView) {
			mMultilineTextView = multilineTextView;
		}

		@Override
		public ImageView getImageView() {
			return mImageView;
		}

		public void setImageView(ImageView image) {
			mImageView = image;
		}
	}

	public MultilineTextTimelineItemViewFactory(HexagonDimension hexagonDimension) {
		super(hexagonDimension);
		// Integer division: a corner radius of 15 px gives a 7 px margin.
		mDefaultTextVerticalMargin = hexagonDimension.getHexagonCornersRadius() / 2;
	}

	@Override
	protected BasicTimelineItemViewHolder newViewHolder() {
		return new MultilineTextImageTimelineItemViewHolder();
	}

	@Override
	protected void setupViewHolder(BasicTimelineItemViewHolder viewHolder, View itemView) {
		// Must run before getMeasuredHeight is read below; without that measure pass the height
		// would be zero, and so would the text size.
		super.setupViewHolder(viewHolder, itemView);
		MultilineTextImageTimelineItemViewHolder holder = (MultilineTextImageTimelineItemViewHolder)viewHolder;
		ImageView image = (ImageView) itemView.findViewById(R.id.image_view);
		TextView textView = (TextView) itemView.findViewById(com.tellalio.android.argus.R.id.text_view_multiline);
		holder.setImageView(image);
		holder.setMultilineTextView(textView);
		// The margin is applied after measurement, so it does not change the height used for the
		// text size below.
		ViewUtils.setMarginToView(textView, mDefaultTextVerticalMargin, 0, mDefaultTextVerticalMargin, 0);
		// Splits 80% of the measured height over three lines: a height of 90 px gives 90 × 0.8 / 3
		// = 24 px per line, applied as a pixel size.
		int textHeight = (int) (((float)textView.getMeasuredHeight()) * 0.8f / 3);
		textView.setMaxLines(3);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);
	}

	@Override
	public int getId() {
		return com.tellalio.android.argus.R.id.text_with_background_icon_hexagon_view_factory;
	}

	@Override
	protected int getItemViewLayoutResourceId() {
		return com.tellalio.android.argus.R.layout.collection_item_view_text_and_background_icon;
	}
}
