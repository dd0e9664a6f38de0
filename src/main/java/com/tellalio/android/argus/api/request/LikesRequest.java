/*
 * Builds the GET request for the likes of one parent item and turns the JSON reply into a list of
 * Like objects. The builder only collects a session, an endpoint type and a parent id, and passes
 * them to the full constructor. The path joins the endpoint type's path with the likes suffix and
 * fills in the parent id. Parsing reads the whole tree and runs the shared error check on it. It
 * then chooses the result from the "likes" or "count" field.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.Like;
import com.tellalio.android.argus.api.model.Session;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class LikesRequest extends AbstractAPIRequest<List<Like>> {

    public static class Builder
            implements AbstractAPIRequest.Builder<List<Like>> {

        private final EndPointType mEndPointType;
        private final String mParentId;

        private Session mSession;

        public Builder(EndPointType endPointType, String parentId) {
            mEndPointType = endPointType;
            mParentId = parentId;
        }

        public Builder addSession(Session session) {
            mSession = session;
            return this;
        }

        @Override
        public LikesRequest build() {
            return new LikesRequest(mSession, mEndPointType, mParentId);
        }
    }

    /**
     * The endpoint path is placed in front of this suffix. For an endpoint path "p" and a parent
     * id "7", "p/%s/likes" is given to formatURLEncoded with "7".
     */
    private static final String ENCODED_PATH_FORMAT_FOR_LIKES = "/%s/likes";

    private final EndPointType mEndPointType;
    private final String mParentId;

    public LikesRequest(EndPointType endPointType, String parentId) {
        this(null, endPointType, parentId);
    }

    /**
     * Both the endpoint type and the parent id are required. If either is null, the constructor
     * throws NullPointerException with its message, so a Builder built without them fails in
     * build().
     */
    public LikesRequest(Session session, EndPointType endPointType,
                        String parentId) {
        super("GET", session);
        mEndPointType = endPointType;
        Objects.requireNonNull(endPointType, "End point type cannot be null!");
        mParentId = parentId;
        Objects.requireNonNull(mParentId, "Comments parent id cannot be null!");
    }

    public String getParentId() {
        return mParentId;
    }

    public EndPointType getEndPointType() {
        return mEndPointType;
    }

    @Override
    public String getEncodedPath() {
        return formatURLEncoded(getEndPointType().getEndPointPath() +
                ENCODED_PATH_FORMAT_FOR_LIKES, getParentId());
    }

    @Override
    public List<Like> parseResponse(InputStream stream)
            throws APIException {
        // Stays empty unless "likes" maps to at least one element.
        List<Like> result = Collections.emptyList();
        try {
            ObjectMapper mapper = getSharedObjectMapper();
            JsonNode root = mapper.readTree(stream);
            ensureNotErrorOrThrowException(root);


            // A "likes" field takes priority. A reply with only "count" gives an empty list, and a
            // reply with neither is rejected.
            if (root.has("likes")) {
                Like[] likes = mapper.treeToValue(
                        root.get("likes"), Like[].class);

                if (likes != null && likes.length > 0) {
                    // The list is a read-only view over the mapped array.
                    result = Collections.unmodifiableList(Arrays.
                            asList(likes));
                }
            } else if (root.has("count")) {
                result = Collections.emptyList();
            } else {
                // JsonParseException is an IOException, so the catch below wraps it in
                // APIException like any read failure.
                throw new JsonParseException("Could not parse response!",
                        null);
            }

        } catch (IOException e) {
            throw new APIException(e);
        }

        return result;
    }
}
