/*
 * Builds the blood pressure tab screen: after the window setup it adds four tabs, and the content
 * of each is a separate activity started from an Intent. addTab uses the tag string as both the
 * tab id and its visible label, so tags must stay unique.
 */
package com.cyvoria.glucosebuddyfree.UI.bp;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import com.cyvoria.glucosebuddyfree.R;

/**
 * Blood pressure section: Log, History, Graph and More tabs, each a BPFragmentActivity*.
 */
public class BPTabActivity extends TabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or the platform throws; the left
		// icon can only be set after the layout exists.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.main);
		setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.gb_status_icon);
		setTitle("Blood Pressure");

		TabHost tabHost = getTabHost();
		addTab(tabHost, "Log", BPFragmentActivityLog.class);
		addTab(tabHost, "History", BPFragmentActivityHistory.class);
		addTab(tabHost, "Graph", BPFragmentActivityGraph.class);
		addTab(tabHost, "More", BPFragmentActivityMore.class);
	}

	private void addTab(TabHost tabHost, String tag, Class<?> activity) {
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(tag).setContent(new Intent(this, activity)));
	}
}
