// Stand-in for Google Plus written for this app: only the members the app calls. No real service behind it.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public final class Plus {
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
    public static final Accounts AccountApi = new Accounts();

    private Plus() {
    }

    public static final class Accounts {
        private Accounts() {
        }

        /** No account is kept for Plus, so there is nothing to clear. */
        public void clearDefaultAccount(GoogleApiClient client) {
        }
    }
}
