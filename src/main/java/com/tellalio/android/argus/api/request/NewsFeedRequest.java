/*
 * Fetches a single news feed by id with GET and maps the whole JSON reply onto NewsFeed. The id
 * given to either constructor is placed into the path "v2/newsfeed/%s" through formatURLEncoded.
 * The reply goes through the shared error check before mapping. Any IOException raised while
 * reading or mapping is rethrown as APIException.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.NewsFeed;
import com.tellalio.android.argus.api.model.Session;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;

public class NewsFeedRequest extends AbstractAPIRequest<NewsFeed> {


    private static final String ENCODED_PATH_FORMAT_FOR_FRAGMENT = "/%s";
    private String mNewsFeedId;

    public NewsFeedRequest(String newsFeedId){
        this(null,newsFeedId);
    }
    public NewsFeedRequest(Session session, String newsFeedId){
        super("GET",session);
        mNewsFeedId=newsFeedId;
    }

    @Override
    public String getEncodedPath() {
        // For id "42", "v2/newsfeed/%s" is formatted with "42".
        return formatURLEncoded("v2/newsfeed/%s",mNewsFeedId);
    }

    @Override
    public NewsFeed parseResponse(InputStream stream) throws APIException {
        try {


            ObjectMapper mapper = getSharedObjectMapper();
            // Prepare news feed.
            final JsonNode root = mapper.readTree(stream);
            // Check for errors.
            ensureNotErrorOrThrowException(root);
            return mapper.treeToValue(root, NewsFeed.class);
        } catch (IOException e) {
            throw new APIException(e);
        }
    }
}
