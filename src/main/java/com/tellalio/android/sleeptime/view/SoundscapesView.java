package com.tellalio.android.sleeptime.view;

import com.tellalio.android.instantheartrate.viewwrapper.SoundscapeDataItemWrapper;

import java.util.List;

/**
 * The soundscapes screen as its presenter drives it: the list of sounds, the offline message and
 * the saved duration, volume and start-with-alarm settings.
 */
public interface SoundscapesView {

    void showSoundscapes(List<SoundscapeDataItemWrapper> models, boolean isPremium);

    void refreshSoundscapes(boolean isPremium);

    void showOfflineMessage();

    void setDuration(int duration);

    void setVolume(float volume);

    void setStartWhenAlarmSet(boolean checked);
}
