package com.tellalio.android.sleeptime.jni;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The sleep algorithm's native library, built by the pom from stubs/native, loads inside Robolectric's sandbox. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InterfaceTest {
    @Test
    public void loadFindsTheNativeLibrary() {
        Interface.load();
        assertTrue(Interface.isLoaded);
    }
}
