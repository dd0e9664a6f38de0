/*
 * Turns the integer report status code into an enum, logging an error and returning UNKNOWN for
 * any code other than 0 or 1.
 */
package com.tellalio.android.argus.api.model;

import com.tellalio.android.argus.utils.Log;

public enum ReportStatus {
    AVAILABLE, PROCESSING, UNKNOWN;

    public static ReportStatus fromInt(int statusCode) {
        // Codes other than 0 and 1 fall out of the switch to the error log below.
        switch (statusCode) {
            case 0:
                return AVAILABLE;
            case 1:
                return PROCESSING;
        }
        Log.e("ReportStatus", "Unrecognized value of status: " + statusCode);
        return UNKNOWN;
    }
}
