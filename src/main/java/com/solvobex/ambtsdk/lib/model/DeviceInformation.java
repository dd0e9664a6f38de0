/*
 * Mutable holder for four device identity strings: manufacturer, model, serial number and firmware
 * revision. Each starts as an empty string rather than null, so an unset field reads as empty. The
 * setters store any value, null included, without checks.
 */
package com.solvobex.ambtsdk.lib.model;

public class DeviceInformation {

    private String mManufacturerName = "";
    private String mModelNumber = "";
    private String mSerialNumber = "";
    private String mFirmwareRevision = "";

    public String getManufacturerName() {
        return mManufacturerName;
    }

    public void setManufacturerName(String mManufacturerName) {
        this.mManufacturerName = mManufacturerName;
    }

    public String getModelNumber() {
        return mModelNumber;
    }

    public void setModelNumber(String mModelNumber) {
        this.mModelNumber = mModelNumber;
    }

    public String getSerialNumber() {
        return mSerialNumber;
    }

    public void setSerialNumber(String mSerialNumber) {
        this.mSerialNumber = mSerialNumber;
    }

    public String getFirmwareRevision() {
        return mFirmwareRevision;
    }

    public void setFirmwareRevision(String mFirmwareRevision) {
        this.mFirmwareRevision = mFirmwareRevision;
    }
}
