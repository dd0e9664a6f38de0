/*
 * Callback that receives a switch option's SwitchCompat; SettingsFragment passes it on to
 * OptionsFragment.
 */
package com.tellalio.android.argus.settings.stepcounting;

import androidx.appcompat.widget.SwitchCompat;

public interface BeforeOptionCheckedListener {
    void onOptionClicked(SwitchCompat stepCounterSwitch);
}
