/*
 * Base for requests whose whole JSON reply maps onto one class. A subclass supplies only the HTTP
 * method, an optional session and getResponseType. parseResponse reads the tree, runs the shared
 * error check and maps the root onto that type. Read or mapping failures, which are IOExceptions,
 * become APIException.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.Session;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;

public abstract class MappedResponseRequest<T> extends AbstractAPIRequest<T> {

    protected MappedResponseRequest(String httpMethod) {
        super(httpMethod);
    }

    protected MappedResponseRequest(String httpMethod, Session session) {
        super(httpMethod, session);
    }

    /**
     * Called on every parse. It must return the class the root object maps onto.
     */
    protected abstract Class<T> getResponseType();

    @Override
    public T parseResponse(final InputStream stream) throws APIException {
        try {
            final ObjectMapper mapper = getSharedObjectMapper();
            final JsonNode root = mapper.readTree(stream);
            ensureNotErrorOrThrowException(root);
            // The root is mapped as a whole, so the response type must match the top-level object,
            // not a nested field.
            return mapper.treeToValue(root, getResponseType());
        } catch (IOException exception) {
            throw new APIException(exception);
        }
    }
}
