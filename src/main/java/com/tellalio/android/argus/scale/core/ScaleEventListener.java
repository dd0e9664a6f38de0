package com.tellalio.android.argus.scale.core;

import com.dornenex.hetai_bleapi.api.bean.Records;

/**
 * Receives scale connection changes and each accepted, non-duplicate reading.
 */
public interface ScaleEventListener {
    void onConnected();

    void onDisconnected();

    void onReadingAvailable(Records records);
}
