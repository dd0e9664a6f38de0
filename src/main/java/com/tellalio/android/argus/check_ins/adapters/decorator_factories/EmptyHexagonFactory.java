/*
 * Builds placeholder decorator views for a collection view: the constructor prepares one hexagon
 * drawable, and each view the factory inflates gets that same drawable object as its background.
 */
package com.tellalio.android.argus.check_ins.adapters.decorator_factories;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.drawable.HexagonDrawable;
import com.tellalio.android.argus.view.HexagonDimension;

import hell.views.CollectionDecoratorViewFactory;
import hell.views.CollectionView;

public class EmptyHexagonFactory implements CollectionDecoratorViewFactory {

	private final Drawable mHexagonDrawable;

	public EmptyHexagonFactory(HexagonDimension hexagonDimension, int color) {

		HexagonDrawable drawable = new HexagonDrawable();
		// A transparent background leaves only the hexagon shape, drawn in the given color,
		// visible.
		drawable.setBackgroundColor(Color.TRANSPARENT);
		drawable.setForegroundColor(color);
		drawable.setCornersRadius(hexagonDimension.getHexagonCornersRadius());
		mHexagonDrawable = drawable;
	}

	@Override
	public View createCollectionDecoratorView(CollectionView parent) {
		LayoutInflater inflater = (LayoutInflater) parent.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View result = inflater.inflate(R.layout.collection_item_view_dummy_hexagon,
				null, false);
		result.setBackground(mHexagonDrawable);
		// Placeholders are neither clickable nor enabled, so they take no touch input.
		result.setClickable(false);
		result.setEnabled(false);
		return result;
	}

}
