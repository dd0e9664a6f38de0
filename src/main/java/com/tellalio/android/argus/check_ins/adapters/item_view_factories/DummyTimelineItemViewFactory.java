/*
 * Inflates the plain dummy hexagon layout with only the base setup: the view is measured to
 * hexagon size and its holder keeps just the container.
 */
package com.tellalio.android.argus.check_ins.adapters.item_view_factories;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.HexagonDimension;

public class DummyTimelineItemViewFactory extends BaseTimelineItemViewFactory {

	public DummyTimelineItemViewFactory(HexagonDimension hexagonDimension) {
		super(hexagonDimension);
	}

	@Override
	public int getId() {
		return R.id.dummy_hexagon_view_factory;
	}

	@Override
	protected int getItemViewLayoutResourceId() {
		return R.layout.collection_item_view_dummy_hexagon;
	}
}
