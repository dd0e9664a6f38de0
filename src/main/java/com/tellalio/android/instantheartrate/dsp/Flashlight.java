/*
 * Switches the device torch on or off and picks the mechanism by platform level. The constructor
 * uses reflection to look up a hidden hardware service and its setFlashlightEnabled method, and
 * keeps both in fields. On M and later, setFlashlightEnabled ignores those fields and sets torch
 * mode on the first camera through CameraManager. Below M, it invokes the reflected method
 * instead. Errors on either path are logged and not rethrown.
 */
package com.tellalio.android.instantheartrate.dsp;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.IBinder;

import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.Log;

import java.lang.reflect.Method;

public class Flashlight {
	private static final String LOG_TAG = "Flashlight";

	/**
	 * Both fields stay null when the reflective lookup fails, and then the pre-M path does
	 * nothing.
	 */
	private Object	droidSvc = null;
	private Method	droidSetFlashlightEnabled = null;

    public Flashlight(){
        initDroidSupport();
    }

	void initDroidSupport() {
		try {
            // Legacy flashlight access through the hidden hardware service
            Class svcMgr = Class.forName("android.os.ServiceManager");
            Method getSvcMth = svcMgr.getMethod("getService", String.class);
            Object iSvc = getSvcMth.invoke(null, "hardware");
            Class svcStub = Class.forName("android.os.IHardwareService$Stub");
            Method asIntMth = svcStub.getMethod("asInterface", IBinder.class);
            droidSvc = asIntMth.invoke(null, (IBinder) iSvc);
            // The method is looked up on the concrete object that asInterface returned.
            if (droidSvc != null) {
                droidSetFlashlightEnabled = droidSvc.getClass().getMethod("setFlashlightEnabled", boolean.class);
            }
		} catch (ClassNotFoundException e) {
			// This runs when these platform classes are absent, and it logs only a warning.
			Log.w(LOG_TAG, "Exception in Flashlight.initDroidSupport, will resort to alternative flashlight enabling");
		} catch (Exception e) {
			Log.e(LOG_TAG, "Critical exception in Flashlight.initDroidSupport, will resort to alternative flashlight enabling");
			Log.e(LOG_TAG, e);
		}
    }

	public void setFlashlightEnabled(boolean enabled) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            CameraManager manager = (CameraManager) AppContextProvider.getContext().getSystemService(Context.CAMERA_SERVICE);
            try {
                // This targets the first id in the camera list. A CameraAccessException is logged
                // with whether enabling or disabling was attempted.
                manager.setTorchMode(manager.getCameraIdList()[0], enabled);
            } catch (CameraAccessException e) {
                Log.w(LOG_TAG, String.format("Exception while attempting to %s flashlight",
                        !enabled ? "disable" : "enable"), e);
            }
        } else {
            try {
                // If initDroidSupport could not resolve the method, this skips without any log.
                if (droidSetFlashlightEnabled != null) {
                    droidSetFlashlightEnabled.invoke(droidSvc, enabled);
                }
            } catch (Exception e) {
                Log.w(LOG_TAG, String.format("Exception while attempting to %s flashlight",
                        !enabled ? "disable" : "enable"), e);
            }
        }
    }
}
