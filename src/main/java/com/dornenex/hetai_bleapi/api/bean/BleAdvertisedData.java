package com.dornenex.hetai_bleapi.api.bean;

import java.util.List;
import java.util.UUID;

/** Service UUIDs and local name read from a device's advertising bytes. */
public class BleAdvertisedData {
    private final List<UUID> uuids;
    private final String name;

    public BleAdvertisedData(List<UUID> uuids, String name) {
        this.uuids = uuids;
        this.name = name;
    }

    public List<UUID> getUuids() {
        return uuids;
    }

    public String getName() {
        return name;
    }
}
