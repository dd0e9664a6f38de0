/*
 * Fetches discovery recommendations with a GET and binds the whole reply object to a
 * DiscoverRecommendations model. The Builder collects an optional session and passes it to the
 * constructor, so a builder with no session set yields the same request as the no-argument
 * constructor.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.DiscoverRecommendations;
import com.tellalio.android.argus.api.model.Session;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;

public class DiscoverRecommendationsRequest extends AbstractAPIRequest<DiscoverRecommendations> {

    public DiscoverRecommendationsRequest(final Session session) {
        super("GET", session);
    }

    public DiscoverRecommendationsRequest() {
        this(null);
    }

    public static class Builder implements AbstractAPIRequest.Builder<DiscoverRecommendations> {

        private Session mSession;

        public Builder() { }

        public Builder setSession(final Session session) {
            mSession = session;
            return this;
        }

        @Override
        public DiscoverRecommendationsRequest build() {
            return new DiscoverRecommendationsRequest(mSession);
        }
    }

    @Override
    public String getEncodedPath() {
        return "v2/discover/recommendations";
    }

    @Override
    public DiscoverRecommendations parseResponse(final InputStream inputStream) throws APIException {
        try {
            ObjectMapper objectMapper = getSharedObjectMapper();
            JsonNode root = objectMapper.readTree(inputStream);
            ensureNotErrorOrThrowException(root);
            // The root tree itself is bound, not a nested field, so the reply's top-level keys map
            // onto the model. A binding failure is an IOException and becomes an APIException
            // below.
            DiscoverRecommendations discoverRecommendations = objectMapper.treeToValue(root, DiscoverRecommendations.class);
            return discoverRecommendations;
        }
        catch(IOException e) {
            throw new APIException(e);
        }
    }

}
