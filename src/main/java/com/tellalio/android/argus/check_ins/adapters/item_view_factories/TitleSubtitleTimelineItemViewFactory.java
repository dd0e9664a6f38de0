/*
 * Produces timeline item views with a title and a subtitle: after the base measure pass,
 * setupViewHolder finds both text views by id, stores them in the holder, gives them side margins
 * of half the hexagon corner radius and passes each to ViewUtils.adjustTextSize. Subclasses build
 * on this by returning a holder subclass from newViewHolder and calling this setupViewHolder
 * first.
 */
package com.tellalio.android.argus.check_ins.adapters.item_view_factories;

import android.view.View;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.check_ins.adapters.BaseTimelineCollectionAdapter;
import com.tellalio.android.argus.utils.ViewUtils;
import com.tellalio.android.argus.view.HexagonDimension;

public class TitleSubtitleTimelineItemViewFactory extends BaseTimelineItemViewFactory {

	protected int mDefaultTextVerticalMargin;

	public TitleSubtitleTimelineItemViewFactory(HexagonDimension hexagonDimension) {
		super(hexagonDimension);
		// Integer division, so an odd radius rounds down; for instance, 9 gives 4.
		mDefaultTextVerticalMargin = hexagonDimension.getHexagonCornersRadius() / 2;
	}

	protected static class TitleSubtitleTimelineItemViewHolder extends BasicTimelineItemViewHolder
			implements BaseTimelineCollectionAdapter.TitleSubtitleTimelineItemViewHolder {

		private TextView mTitleTextView;
		private TextView mSubtitleTextView;

		public void setTitleTextView(TextView titleTextView) {
			mTitleTextView = titleTextView;
		}

		public void setSubtitleTextView(TextView subtitleTextView) {
			mSubtitleTextView = subtitleTextView;
		}

		@Override
		public TextView getTitleTextView() {
			return mTitleTextView;
		}

		@Override
		public TextView getSubtitleTextView() {
			return mSubtitleTextView;
		}
	}

	@Override
	protected BasicTimelineItemViewHolder newViewHolder() {
		return new TitleSubtitleTimelineItemViewHolder();
	}

	@Override
	protected void setupViewHolder(BasicTimelineItemViewHolder viewHolder, View itemView) {
		super.setupViewHolder(viewHolder, itemView);
		TitleSubtitleTimelineItemViewHolder holder = (TitleSubtitleTimelineItemViewHolder) viewHolder;
		TextView titleTextView = (TextView) itemView.findViewById(R.id.text_view_title);
		TextView subtitleTextView = (TextView) itemView.findViewById(R.id.text_view_subtitle);
		holder.setTitleTextView(titleTextView);
		holder.setSubtitleTextView(subtitleTextView);
		// Both text views get identical margins, so the title and subtitle stay aligned with each
		// other.
		ViewUtils.setMarginToView(titleTextView, mDefaultTextVerticalMargin, 0, mDefaultTextVerticalMargin, 0);
		ViewUtils.setMarginToView(subtitleTextView, mDefaultTextVerticalMargin, 0, mDefaultTextVerticalMargin, 0);
		// Called last, once the item has been measured and both margins are set.
		ViewUtils.adjustTextSize(titleTextView);
		ViewUtils.adjustTextSize(subtitleTextView);
	}

	@Override
	public int getId() {
		return R.id.title_subtitle_hexagon_view_factory;
	}

	@Override
	protected int getItemViewLayoutResourceId() {
		return R.layout.collection_item_view_title_and_subtitle;
	}
}
