package com.tellalio.android.sleeptime.jni;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The sleep algorithm's native library, built by the pom from stubs/native, loads inside Robolectric's sandbox. */
@RunWith(RobolectricTestRunner.class)
// The sleep screens' tests run in a sandbox of their own, and a native library loads in one class loader only: this one shares it.
@Config(application = Application.class, instrumentedPackages = {"com.tellalio.android.sleeptime.service", "com.tellalio.android.sleeptime.FragmentClock"})
public class InterfaceTest {
    @Test
    public void loadFindsTheNativeLibrary() {
        Interface.load();
        assertTrue(Interface.isLoaded);
    }
}
