package com.tellalio.android.argus.camera;

import android.content.pm.PackageManager;

import com.tellalio.android.argus.utils.AppContextProvider;

/**
 * Tells whether the device has a camera flash that can serve as a flashlight.
 */
public interface FlashlightService {

    boolean getFlashlightAvailable();

    /**
     * Asks the package manager for the camera flash feature.
     */
    class Default implements FlashlightService {

        @Override
        public boolean getFlashlightAvailable() {
            return AppContextProvider.getContext().getPackageManager()
                    .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        }
    }
}
