// Stand-in for the Mobile Ads API written for this app: only the members the app calls. No real service behind it.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
