/*
 * Lists friend requests with a GET and returns them as an unmodifiable list bound from the reply's
 * data field.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.FriendRequestResponse;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FriendRequestGet extends AbstractAPIRequest<List<FriendRequestResponse>> {

    public FriendRequestGet() {
        super("GET");
    }

    @Override
    public String getEncodedPath() {
        return "v2/friendrequests";
    }

    @Override
    public List<FriendRequestResponse> parseResponse(InputStream inputStream) throws APIException {
        // This starts as the shared empty list, so an empty or null data array yields an empty
        // list rather than null.
        List<FriendRequestResponse> models = Collections.emptyList();
        try {
            final ObjectMapper objectMapper = getSharedObjectMapper();
            final JsonNode response = objectMapper.readTree(inputStream);
            ensureNotErrorOrThrowException(response);
            if (response.has("data")) {
                final FriendRequestResponse[] friendRequest = objectMapper.treeToValue(response.get("data"), FriendRequestResponse[].class);
                final List<FriendRequestResponse> requestList;
                if (friendRequest != null && friendRequest.length > 0) {
                    // Wrapping the array-backed list stops callers from changing entries through
                    // set, as well as through add and remove.
                    requestList = Arrays.asList(friendRequest);
                    models = Collections.unmodifiableList(requestList);
                }
            }
            else {
                // A reply without data is treated as malformed. JsonParseException is an
                // IOException, so it is rethrown as an APIException.
                throw new JsonParseException("Could not parse response!", null);
            }
            return models;
        }
        catch(IOException e) {
            throw new APIException(e);
        }
    }
}
