/*
 * Wraps a navigation bar view, looking up its left, center and right LinearLayout slots once in
 * the constructor so callers can fill or read them; setRightItem appends a view instead of
 * replacing what is there.
 */
package com.cyvoria.glucosebuddyfree.UI;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyvoria.glucosebuddyfree.R;

public class NavigationBar {

	private LinearLayout leftItem;
	private LinearLayout RightItem;
	private LinearLayout CenterItem;
	
	public NavigationBar(RelativeLayout navBar)
	{
		leftItem = (LinearLayout) navBar.findViewById(R.id.leftItem);
		RightItem = (LinearLayout) navBar.findViewById(R.id.rightItem);
		CenterItem = (LinearLayout) navBar.findViewById(R.id.centerItem);
	}

	public LinearLayout getLeftItem() {
		return leftItem;
	}

	public LinearLayout getRightItem() {
		return RightItem;
	}
	
	public void setRightItem(View v) {
		  RightItem.addView(v);
		}

	public LinearLayout getCenterItem() {
		return CenterItem;
	}
	
	
	
}
