package com.tellalio.android.instantheartrate;

/**
 * Marker interface with no methods, so implementing it adds no callbacks.
 */
public interface OnHeartMeasurementCompleteListener {

}
