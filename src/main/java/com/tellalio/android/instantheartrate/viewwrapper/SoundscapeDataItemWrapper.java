package com.tellalio.android.instantheartrate.viewwrapper;

import com.tellalio.android.argus.api.model.SoundscapeMusicData;
import com.tellalio.android.argus.utils.FileUtils;

import java.io.File;

/**
 * A soundscape as its list row shows it: the track, whether it is the chosen one (checked),
 * whether it is playing (active) and its download progress (-1 while none runs).
 */
public class SoundscapeDataItemWrapper {

    public final SoundscapeMusicData item;
    public int progress = -1;
    private boolean checked;
    private boolean active;

    public SoundscapeDataItemWrapper(SoundscapeMusicData item) {
        this.item = item;
    }

    public boolean fileExists() {
        return item.fileExists();
    }

    /** Where the track is (or will be) saved: its audio name in the soundscape audio folder. */
    public String getLocalUrl() {
        return new File(FileUtils.getSTAudioPath(), item.getAudio()).getPath();
    }

    /** Where the track is downloaded from. */
    public String getRemoteUrl() {
        return SoundscapeMusicData.SOUNDSCAPES_URL + item.getAudio();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
