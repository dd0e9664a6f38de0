package com.dornenex.hetai_bleapi.api.service;

/** Scans for scales; each device found is posted to the handler as message 101. */
public interface BluetoothLeScannerInterface {
    void scanLeDevice(int duration, boolean enable);
}
