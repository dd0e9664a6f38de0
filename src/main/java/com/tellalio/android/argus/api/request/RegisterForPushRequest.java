/*
 * Registers a push token by POSTing the JSON body {"token": ...} to "v1/registerforpush" and
 * mapping the reply to PushRegisterResponse. The session is optional, and the one-argument
 * constructor passes null.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.PushRegisterResponse;
import com.tellalio.android.argus.api.model.Session;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.RequestBody;

public class RegisterForPushRequest extends AbstractAPIRequest<PushRegisterResponse> {

    private final String pushToken;

    public RegisterForPushRequest(String pushToken) {
        this(null, pushToken);
    }

    public RegisterForPushRequest(Session session, String pushToken) {
        super("POST", session);
        this.pushToken = pushToken;
    }

    @Override
    public RequestBody getRequestBody() {
        final ObjectNode requestBodyNode = new ObjectNode(JsonNodeFactory.instance);
        // Jackson stores a null String as JSON null, so a null token is sent as {"token":null}.
        requestBodyNode.put("token", pushToken);
        return RequestBody.create(JSON_MEDIA_TYPE, requestBodyNode.toString());
    }

    @Override
    public PushRegisterResponse parseResponse(InputStream in) throws APIException {
        try {
            final ObjectMapper mapper = getSharedObjectMapper();
            final JsonNode root = mapper.readTree(in);
            // The reply is checked for the server's error shape before it is mapped, so an error
            // reply becomes an exception rather than a PushRegisterResponse.
            ensureNotErrorOrThrowException(root);
            return mapper.treeToValue(root, PushRegisterResponse.class);
        } catch (IOException e) {
            throw new APIException(e);
        }
    }

    @Override
    public String getEncodedPath() {
        return "v1/registerforpush";
    }
}
