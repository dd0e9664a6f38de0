// Stand-in for the Samsung motion SDK written for this app: only the members the app calls. No real service behind it.
package com.samsung.android.sdk;

public class SsdkUnsupportedException extends Exception {
    public SsdkUnsupportedException(String message) {
        super(message);
    }
}
