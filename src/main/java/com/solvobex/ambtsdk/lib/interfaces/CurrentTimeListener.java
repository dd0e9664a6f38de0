/*
 * Callbacks delivering a parsed CurrentTime, or an int operation code when obtaining it fails.
 */
package com.solvobex.ambtsdk.lib.interfaces;

import com.solvobex.ambtsdk.lib.model.CurrentTime;

public interface CurrentTimeListener {

    void onCurrentTime(CurrentTime currentTime);

    void onCurrentTimeError(int operation);
}
