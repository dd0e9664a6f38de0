/*
 * Searches hashtags by sending the given text as the "s" parameter of a GET to "v2/hashtags", and
 * returns the matching names. The reply must contain a "hashtags" node; without one, parsing fails
 * and the caller gets APIException.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchHashTagsRequest extends AbstractAPIRequest<List<String>> {

    private String hashTag;

    public SearchHashTagsRequest(String hashTag) {
        super("GET");
        this.hashTag = hashTag;
    }

    @Override
    public Map<String, String> getHttpParameters() {
        final Map<String, String> parameterMap = new HashMap<String, String>(1);
        parameterMap.put("s", hashTag);
        return parameterMap;
    }

    @Override
    public List<String> parseResponse(InputStream in) throws APIException {
        // The result stays this empty list when "hashtags" is an empty array or maps to null.
        List<String> result = Collections.emptyList();
        try {
            final ObjectMapper mapper = getSharedObjectMapper();
            final JsonNode root = mapper.readTree(in);
            ensureNotErrorOrThrowException(root);
            if (root.has("hashtags")) {
                JsonNode hashTagsNode = root.get("hashtags");
                String[] hashTags = mapper.treeToValue(hashTagsNode, String[].class);
                if (hashTags != null && hashTags.length > 0) {
                    // The non-empty result is wrapped as unmodifiable, so callers cannot change it
                    // in either case.
                    result = Collections.unmodifiableList(Arrays.asList(hashTags));
                }
            } else {
                // JsonParseException is an IOException, so the handler below catches it and wraps
                // it in APIException.
                throw new JsonParseException("Could not parse response!", null);
            }
        } catch (IOException e) {
            throw new APIException(e);
        }
        return result;
    }

    @Override
    public String getEncodedPath() {
        return "v2/hashtags";
    }
}
