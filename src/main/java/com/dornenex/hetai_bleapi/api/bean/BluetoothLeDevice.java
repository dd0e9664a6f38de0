package com.dornenex.hetai_bleapi.api.bean;

/** A scale found by a scan: its address and advertised name. */
public class BluetoothLeDevice {
    private final String address;
    private final String name;

    public BluetoothLeDevice(String address, String name) {
        this.address = address;
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }
}
