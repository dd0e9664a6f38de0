/*
 * Reads a GET response body as a JSON tree, turns an error object into an exception, and maps the
 * array under the data key into an unmodifiable list of user pointers; subclasses supply only the
 * path.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.UserPointer;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The base class to help implementing specific user pointer list requests.
 */
public abstract class AbstractUserPointerListRequest extends AbstractAPIRequest<List<UserPointer>> {

    public AbstractUserPointerListRequest() {
        // No session is bound, so getSession returns whatever default session the caller passes.
        super(APIRequest.HTTP_METHOD_GET, null);
    }

    @Override
    public List<UserPointer> parseResponse(final InputStream in) throws APIException {
        try {
            ObjectMapper objectMapper = getSharedObjectMapper();
            JsonNode dataNode = objectMapper.readTree(in);
            /* Check for error message. */
            ensureNotErrorOrThrowException(dataNode);
            /* Process results. */
            if (dataNode.has("data")) {
                UserPointer[] upObjs = objectMapper.treeToValue(dataNode.get("data"), UserPointer[].class);
                if (null != upObjs && 0 < upObjs.length) {
                    return Collections.unmodifiableList(Arrays.asList(upObjs));
                }
            } else {
                // JsonParseException is an IOException, so a response without a data key lands in
                // the catch below and leaves as an APIException.
                throw new JsonParseException("Could not parse response!", null);
            }
        } catch (IOException e) {
            throw new APIException(e);
        }
        // Reached when data holds null or an empty array; the caller gets an empty list, not null.
        return Collections.emptyList();
    }

}
