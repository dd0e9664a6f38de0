/*
 * Removes a like from an item by sending a DELETE to <endpoint path>/<parentId>/likes, where the
 * prefix comes from the EndPointType passed in. The result is true once the reply passes the
 * shared error check; otherwise the exception propagates. Builder takes the endpoint type and
 * parent id up front and an optional session through the chainable addSession. Its build passes
 * all three to the session-taking constructor.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.Session;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;

public class UnlikeRequest extends AbstractAPIRequest<Boolean> {

    /**
     * The leading slash joins this suffix to the endpoint path. If getEndPointPath returned "p",
     * then parent id "42" would give p/42/likes.
     */
    private static final String ENCODED_PATH_FORMAT_FOR_LIKES = "/%s/likes";
    private final String mParentId;
    private final EndPointType mEndPointType;

    public UnlikeRequest(final EndPointType endPointType, final String parentId) {
        this( null /* session */, endPointType, parentId );
    }

    public UnlikeRequest(final Session session, final EndPointType endPointType, final String parentId) {
        super( "DELETE", session );
        mEndPointType = endPointType;
        mParentId = parentId;
    }




    // region properties
    public String getParentId() {
        return mParentId;
    }

    public EndPointType getEndPointType() {
        return mEndPointType;
    }
    // endregion

    // region methods overriding AbstractAPIRequest base class
    @Override
    public String getEncodedPath() {
        // The endpoint path is joined into the format string before formatting, so only the parent
        // id fills the placeholder.
        return formatURLEncoded(getEndPointType().getEndPointPath() + ENCODED_PATH_FORMAT_FOR_LIKES, getParentId());
    }

    @Override
    public Boolean parseResponse(final InputStream response) throws APIException {
        try {
            // just check if the response was an error.
            final ObjectMapper mapper = getSharedObjectMapper();
            final JsonNode json = mapper.readTree(response);
            ensureNotErrorOrThrowException(json);
        }
        catch (final IOException e) {
            throw new APIException(e);
        }
        // if no exception was thrown the response was successful.
        return true;
    }
    // endregion

    // region public inner classes
    public static class Builder implements AbstractAPIRequest.Builder<Boolean> {
        private final String mParentId;
        private final EndPointType mEndPointType;
        /**
         * Stays null unless addSession is called, and build then passes null on.
         */
        private Session mSession;

        public Builder(final EndPointType endPointType, final String parentId) {
            mEndPointType = endPointType;
            mParentId = parentId;
        }

        public Builder addSession(final Session session) {
            mSession = session;
            return this;
        }

        // region methods implementing the AbstractAPIRequest.Builder<Boolean> interface.
        @Override
        public UnlikeRequest build() {
            return new UnlikeRequest(mSession, mEndPointType, mParentId);
        }
        // endregion
    }
    // endregion
}
