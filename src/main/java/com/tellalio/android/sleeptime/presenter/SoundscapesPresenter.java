/*
 * Declares the calls a view makes into its presenter: three lifecycle hooks and six input events
 * carrying the touched item, a volume, a duration or the alarm-start flag.
 */
package com.tellalio.android.sleeptime.presenter;

import com.tellalio.android.instantheartrate.viewwrapper.SoundscapeDataItemWrapper;

/**
 * User input of the soundscapes screen and its lifecycle.
 */
public interface SoundscapesPresenter {

    void onResume();

    void onPause();

    void onDestroy();

    void onItemPreviewRequested(SoundscapeDataItemWrapper item);

    void onItemSelected(SoundscapeDataItemWrapper item);

    void onPremiumSelected();

    void onVolumeChanged(int volume);

    void onDurationChanged(int duration);

    void onStartWhenAlarmSetChanged(boolean startWhenAlarmSet);
}
