/*
 * Copies text to the system clipboard and exposes the screen dimensions measured once, when the
 * class is first loaded. The static initializer reads display metrics through AppContextProvider,
 * so the first use of any member of this class, copyString included, triggers that lookup at that
 * moment.
 */
package com.tellalio.android.argus.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.DisplayMetrics;

public class DeviceUtils {
    private static final CharSequence COPIED_CODE_LABEL = "LifeCoin Code";

    public static void copyString(Context context, String string) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(COPIED_CODE_LABEL, string);
        clipboard.setPrimaryClip(clip);
    }

    private static final int deviceWidthPortait;
    private static final int deviceHeight;
    static {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // Taking the min and max makes the values independent of orientation at load time: a
        // 1080x2340 display gives 1080 and 2340 whichever way it is held.
        deviceWidthPortait = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        deviceHeight = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    public static int getDeviceWidthPortait() {
        return deviceWidthPortait;
    }

    public static int getDeviceHeight() {
        return deviceHeight;
    }

    private static Context getContext() {
        return AppContextProvider.getContext();
    }
}
