/*
 * Fetches a social share message for a checkin with a GET to v2/share/socialmessage/<checkinId>
 * and binds the JSON reply to ShareGetMessageResponse. The short link given to the constructor
 * stays on the request object and is read back through getShortLink; it is not part of the path or
 * the body. parseResponse reads the whole body into a tree and runs the shared error check on it.
 * Only then does it bind the tree, and any IOException is rethrown as APIException.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.ShareGetMessageResponse;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;

public class ShareGetMessageRequest extends AbstractAPIRequest<ShareGetMessageResponse>
{
    private static final String TAG                    = ShareGetMessageRequest.class.getSimpleName();
    /**
     * The %s takes the checkin id, so id "c7" gives v2/share/socialmessage/c7.
     */
    private static final String SHARE_SOCIAL_MESSAGE   = "v2/share/socialmessage/%s";
    private String shortLink;

    private String checkinId;

    public ShareGetMessageRequest(final String checkinId, final String shortLink) {
        this(null /* session */, checkinId, shortLink);
    }

    public ShareGetMessageRequest(final Session session, final String checkinId, final String shortLink) {
        super("GET", session);

        this.checkinId = checkinId;
        this.shortLink = shortLink;

    }

    @Override
    public String getEncodedPath() {
        return formatURLEncoded(SHARE_SOCIAL_MESSAGE, checkinId);
    }

    @Override
    public ShareGetMessageResponse parseResponse(final InputStream response) throws APIException {
        try {
            final ObjectMapper mapper = getSharedObjectMapper();
            final JsonNode json = mapper.readTree(response);
            ensureNotErrorOrThrowException(json);
            return mapper.treeToValue(json, ShareGetMessageResponse.class);
        } catch (IOException e) {
            throw new APIException(e);
        }
    }

    public String getShortLink() {
        return shortLink;
    }
}
