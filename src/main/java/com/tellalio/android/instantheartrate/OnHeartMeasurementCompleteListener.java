package com.tellalio.android.instantheartrate;

/**
 * Implemented by the activity hosting {@link InstantHeartRateFragment}: the fragment hands it the
 * finished measurement.
 */
public interface OnHeartMeasurementCompleteListener {

    void onMeasurementComplete(InstantHeartRateFragment fragment, HeartRateScanningMetadata heartRateScanningMetadata);
}
