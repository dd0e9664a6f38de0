/*
 * Base for factories that inflate timeline item views: createCollectionItemView inflates the
 * subclass's layout, asks newViewHolder for a holder, lets setupViewHolder measure the view and
 * fill the holder, then stores the holder as the view's tag. A subclass overrides newViewHolder
 * and setupViewHolder together, because its setupViewHolder casts the holder back to the type its
 * newViewHolder returns.
 */
package com.tellalio.android.argus.check_ins.adapters.item_view_factories;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tellalio.android.argus.check_ins.adapters.BaseTimelineCollectionAdapter;
import com.tellalio.android.argus.view.HexagonDimension;
import com.karumi.dexter.R;

import hell.views.CollectionItemViewFactory;
import hell.views.CollectionView;

public abstract class BaseTimelineItemViewFactory implements CollectionItemViewFactory {

	public static class BasicTimelineItemViewHolder implements BaseTimelineCollectionAdapter.TimelineItemViewHolder {

		private ViewGroup mContainer;

		public void setContainer(ViewGroup container) {
			mContainer = container;
		}

		@Override
		public ViewGroup getContainer() {
			return mContainer;
		}
	}

	private final HexagonDimension mHexagonDimension;

	protected BaseTimelineItemViewFactory(HexagonDimension hexagonDimension) {
		mHexagonDimension = hexagonDimension;
	}

	protected BasicTimelineItemViewHolder newViewHolder() {
		return new BasicTimelineItemViewHolder();
	}

	/**
	 * Measures the item view to exactly the hexagon width and height before any lookups, so
	 * subclasses that call this method first can read the measured sizes of child views.
	 */
	protected void setupViewHolder(BasicTimelineItemViewHolder viewHolder, View itemView) {

		itemView.measure(View.MeasureSpec.makeMeasureSpec(mHexagonDimension.getHexagonSize().getWidth(),
				View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(mHexagonDimension.getHexagonSize().getHeight(),
						View.MeasureSpec.EXACTLY));

		viewHolder.setContainer((ViewGroup) itemView.findViewById(R.id.container));
	}

	protected abstract int getItemViewLayoutResourceId();

	@Override
	public View createCollectionItemView(CollectionView parent) {
		LayoutInflater inflater = (LayoutInflater) parent.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View result = inflater.inflate(getItemViewLayoutResourceId(), null, false);
		BasicTimelineItemViewHolder viewHolder = newViewHolder();
		setupViewHolder(viewHolder, result);
		// Stored as the tag so later code can get the holder back from the view without repeating
		// the lookups.
		result.setTag(viewHolder);
		return result;
	}
}
