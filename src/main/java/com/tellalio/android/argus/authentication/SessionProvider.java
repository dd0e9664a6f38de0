/*
 * Instance wrapper that delegates reads and writes of the default session to SessionController's
 * static methods.
 */
package com.tellalio.android.argus.authentication;

import com.tellalio.android.argus.api.model.Session;

public class SessionProvider {
    public Session provide() {
        return SessionController.getDefaultSession();
    }

    public void set(Session session) {
        SessionController.setDefaultSession(session);
    }
}
