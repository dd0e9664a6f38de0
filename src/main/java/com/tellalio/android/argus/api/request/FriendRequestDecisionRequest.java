/*
 * Answers a friend request with a PUT whose JSON body carries the decision as status, e.g.
 * {"status":"accepted"}, and puts the user id in the path. The three constants are the decision
 * values on offer, but the constructor accepts any string and sends it unchanged.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.RequestBody;

public class FriendRequestDecisionRequest extends AbstractAPIRequest<Boolean> {

    private static final String PATH = "v2/friendrequest/%s";
    public static final String ACCEPTED = "accepted";
    public static final String IGNORED = "ignored";
    public static final String REVOKED = "revoked";

    private String decision;
    private String userId;

    public FriendRequestDecisionRequest(String userId, String decision) {
        super("PUT");
        this.decision = decision;
        this.userId = userId;
    }

    @Override
    public RequestBody getRequestBody() {
        final ObjectNode contentNode = new ObjectNode(JsonNodeFactory.instance);
        contentNode.put("status", decision);
        // toString on an ObjectNode gives its JSON text, which is sent with the JSON media type. A
        // null decision is written as a JSON null.
        return RequestBody.create(JSON_MEDIA_TYPE, contentNode.toString());
    }

    @Override
    public String getEncodedPath() {
        return formatURLEncoded(PATH, userId);
    }

    @Override
    public Boolean parseResponse(InputStream inputStream) throws APIException {
        try {
            ensureNotErrorOrThrowException(ObjectMapperProvider.getSharedJsonInstance().readTree(inputStream));
        } catch (IOException e) {
            throw new APIException(e);
        }

        return true;
    }
}
