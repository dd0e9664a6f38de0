package com.tellalio.android.argus.settings;

import android.widget.TextView;

public class VersionPresenter {
    /**
     * A null view is a no-op. If the version lookup fails, the view keeps whatever text it had.
     */
    public static void setVersion(TextView versionText) {
        if (versionText == null) {
            return;
        }

        final String versionString = VersionRetriever.getVersion(versionText.getContext(), true);
        if (versionString != null) {
            versionText.setText(versionString);
        }
    }
}
