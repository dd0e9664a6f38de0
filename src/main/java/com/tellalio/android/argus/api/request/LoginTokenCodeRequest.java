/*
 * Sends a GET request to the temporary token code path without taking a session argument. It maps
 * the entire JSON reply onto LoginTokenCodeModel after the shared error check. Any read or mapping
 * failure, which is an IOException, is rethrown as APIException.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.LoginTokenCodeModel;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;

public final class LoginTokenCodeRequest extends AbstractAPIRequest<LoginTokenCodeModel> {

    public LoginTokenCodeRequest() {
        super("GET");
    }

    @Override
    public String getEncodedPath() {
        return "v2/token/tempcode";
    }

    @Override
    public LoginTokenCodeModel parseResponse(final InputStream stream) throws APIException {
        try {
            final ObjectMapper mapper = getSharedObjectMapper();
            final JsonNode root = mapper.readTree(stream);
            ensureNotErrorOrThrowException(root);
            // The whole root object is mapped, not a nested field.
            return mapper.treeToValue(root, LoginTokenCodeModel.class);
        } catch (IOException exception) {
            throw new APIException(exception);
        }
    }
}
