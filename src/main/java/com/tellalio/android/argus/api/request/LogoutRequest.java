/*
 * Sends a DELETE request to the token path, with an optional session, to log out. The reply counts
 * as successful when its JSON root is an object. Any other shape is reported as an APIException.
 * The Builder only collects the session and passes it to the session constructor.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.Session;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.io.InputStream;

public class LogoutRequest extends AbstractAPIRequest<Boolean> {

    public static class Builder
            implements AbstractAPIRequest.Builder<Boolean> {

        private Session mSession;

        public Builder setSession(Session session) {
            mSession = session;
            return this;
        }

        @Override
        public LogoutRequest build() {
            return new LogoutRequest(mSession);
        }
    }

    public LogoutRequest() {
        this(null);
    }

    public LogoutRequest(Session session) {
        super("DELETE", session);
    }

    @Override
    public Boolean parseResponse(InputStream stream) throws APIException {
        // The method returns TRUE or throws, because the only path that does not throw sets this
        // flag.
        boolean result = false;
        try {
            JsonNode root = getSharedObjectMapper().readTree(stream);
            ensureNotErrorOrThrowException(root);
            // Only the root's type is checked; none of its fields are read. An array or scalar
            // root goes to the exception below.
            if (root.isObject()) {
                result = true;
            } else {
                // Being an IOException, this is caught and wrapped in APIException.
                throw new JsonParseException("Could not parse response!", null);
            }
        } catch (IOException e) {
            throw new APIException(e);
        }

        return result;
    }

    @Override
    public String getEncodedPath() {
        return "v2/token";
    }

}
