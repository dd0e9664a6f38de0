/*
 * Callbacks delivering a list of parsed GlucoseMeasurement records or a measurement count, or an
 * int operation code when either fails.
 */
package com.solvobex.ambtsdk.lib.interfaces;

import com.solvobex.ambtsdk.lib.model.GlucoseMeasurement;

import java.util.ArrayList;

public interface GlucoseMeasurementsListener {
    void onGlucoseMeasurementsAvailable(ArrayList<GlucoseMeasurement> measurements);

    void onGlucoseMeasurementsCountAvailable(int number);

    void onGlucoseMeasurementsError(int operation);
}
