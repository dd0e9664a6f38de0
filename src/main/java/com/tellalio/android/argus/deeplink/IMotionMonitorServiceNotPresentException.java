/*
 * Checked exception that passes a caller-supplied detail message to Exception.
 */
package com.tellalio.android.argus.deeplink;

public class IMotionMonitorServiceNotPresentException  extends Exception {

    public IMotionMonitorServiceNotPresentException(String detailMessage) {
        super(detailMessage);
    }
}
