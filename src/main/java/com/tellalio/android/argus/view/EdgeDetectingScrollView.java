/*
 * A NestedScrollView that calls a listener on every scroll change that leaves the bottom of its
 * last child at or above the visible bottom edge. The listener is called on each such change, not
 * only once per arrival.
 */
package com.tellalio.android.argus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.widget.NestedScrollView;

public class EdgeDetectingScrollView extends NestedScrollView {
	public interface OnBottomReachedListener {
		void onBottomReached();
	}
	private OnBottomReachedListener onBottomReachedListener;

	public EdgeDetectingScrollView(final Context context) {
		super(context);
	}

	public EdgeDetectingScrollView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public EdgeDetectingScrollView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnBottomReachedListener(final OnBottomReachedListener onBottomReachedListener) {
		this.onBottomReachedListener = onBottomReachedListener;
	}

	@Override
	protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
		// The listener runs before the superclass handles the scroll change.
		notifyIfHitEdge();

		super.onScrollChanged(l, t, oldl, oldt);
	}

	private void notifyIfHitEdge() {
		// Bottom of the visible window in content coordinates.
		final int scrollViewHeight = getHeight() + getScrollY();
		// At least one child is required, since the last child's bottom is read directly.
		final View contentView = getChildAt(getChildCount() - 1);
		// For example, child bottom 1000, height 400 and scrollY 600 give 0, which counts as the
		// bottom being reached.
		final int scrollViewContentHeight = contentView.getBottom() - scrollViewHeight;
		final boolean reachedBottom = scrollViewContentHeight - 0 <= 0;

		if (onBottomReachedListener != null && reachedBottom) {
			onBottomReachedListener.onBottomReached();
		}
	}
}
