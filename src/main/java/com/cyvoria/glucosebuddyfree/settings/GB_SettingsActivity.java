/*
 * Hosts the settings screen, pushing a GB_SettingsFragment only on first creation so that a
 * recreation with saved state doesn't add a second copy over the one restored.
 */
package com.cyvoria.glucosebuddyfree.settings;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.cyvoria.glucosebuddyfree.UI.BaseFragmentActivity;

public class GB_SettingsActivity extends BaseFragmentActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) return;
		Fragment newFragment = new GB_SettingsFragment();
		Push(newFragment);
	}
}
