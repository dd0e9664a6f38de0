/*
 * Likes a parent item on one of the feed endpoints with a POST and binds the reply to a Like. The
 * Builder takes the endpoint type and parent id up front and an optional session, then calls the
 * three-argument constructor.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.Like;
import com.tellalio.android.argus.api.model.Session;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;

public class LikeRequest extends AbstractAPIRequest<Like> {

    public static class Builder implements AbstractAPIRequest.Builder<Like> {

        private Session             mSession;
        private final EndPointType  mEndPointType;
        private final String        mParentId;

        public Builder(final EndPointType endPointType, final String parentId) {
            mEndPointType = endPointType;
            mParentId = parentId;
        }

        public Builder addSession(final Session session) {
            mSession = session;
            return this;
        }

        @Override
        public LikeRequest build() {
            return new LikeRequest(mSession, mEndPointType, mParentId);
        }

    }

    private final EndPointType mEndPointType;
    private final String mParentId;

    /**
     * The leading slash joins this to the endpoint path, e.g. CHECK_IN with parent id 7 gives
     * v2/checkins/7/likes.
     */
    private static final String ENCODED_PATH_FORMAT_FOR_LIKES = "/%s/likes";

    public LikeRequest(final Session session, final EndPointType endPointType, final String parentId) {
        super("POST", session);
        mEndPointType = endPointType;
        mParentId = parentId;
    }

    public LikeRequest(final EndPointType endPointType, final String parentId) {
        this(null, endPointType, parentId);
    }

    public String getParentId() {
        return mParentId;
    }

    public EndPointType getEndPointType() {
        return mEndPointType;
    }

    @Override
    public String getEncodedPath() {
        // Only the parent id is substituted, because the endpoint path is joined to the format
        // string first. A null endpoint type throws NullPointerException here.
        return formatURLEncoded(getEndPointType().getEndPointPath() + ENCODED_PATH_FORMAT_FOR_LIKES, getParentId());
    }

    @Override
    public Like parseResponse(final InputStream inputStream) throws APIException {
        try {
            final ObjectMapper objectMapper = getSharedObjectMapper();
            final JsonNode response = objectMapper.readTree(inputStream);
            ensureNotErrorOrThrowException(response);
            // The whole reply is bound to Like. Binding errors are IOException subclasses and
            // become an APIException.
            return objectMapper.treeToValue(response, Like.class);
        }
        catch(IOException e) {
            throw new APIException(e);
        }
    }

}
