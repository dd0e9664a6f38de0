/*
 * Callbacks delivering decoded GlucoseFeatures flags, or an int operation code when obtaining them
 * fails.
 */
package com.solvobex.ambtsdk.lib.interfaces;

import com.solvobex.ambtsdk.lib.model.GlucoseFeatures;

public interface GlucoseFeaturesListener {

    void onGlucoseFeaturesAvailable(GlucoseFeatures features);

    void onGlucoseFeaturesError(int operation);

}
