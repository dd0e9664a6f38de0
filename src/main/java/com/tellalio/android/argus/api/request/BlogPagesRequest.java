/*
 * Requests up to a given number of blog pages without any session and reads the array under the
 * pages key of the response. The limit is sent as a query parameter, the response is checked for
 * an error object first, and a missing pages key is reported as an APIException.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.BlogPage;
import com.tellalio.android.argus.api.model.Session;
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

public class BlogPagesRequest extends AbstractAPIRequest<List<BlogPage>> {

    /**
     * Limits the number of records.
     */
    private final int mLimit;

    public BlogPagesRequest(int limit) {
        super(APIRequest.HTTP_METHOD_GET, null);
        mLimit = limit;
    }

    @Override
    public Map<String, String> getHttpParameters() {
        HashMap<String, String> getParams = new HashMap<String, String>();
        // The int is sent as its decimal text, so a limit of 20 becomes limit=20; zero or negative
        // values are passed on as given.
        getParams.put(APIRequest.HTTP_PARAM_LIMIT_KEY, String.valueOf(mLimit));
        return getParams;
    }

    @Override
    public List<BlogPage> parseResponse(final InputStream in) throws APIException {
        try {
            ObjectMapper objectMapper = getSharedObjectMapper();
            JsonNode root = objectMapper.readTree(in);
            /* Check for error message. */
            ensureNotErrorOrThrowException(root);
            /* Process results. */
            if (root.has("pages")) {
                BlogPage[] pages = objectMapper.treeToValue(root.get("pages"), BlogPage[].class);
                if (null != pages && 0 < pages.length) {
                    // Arrays.asList gives a fixed-size list backed by the array, so pages cannot
                    // be added or removed through it.
                    return Arrays.asList(pages);
                }
            } else {
                throw new JsonParseException("Could not parse response!", null);
            }
        } catch (IOException e) {
            throw new APIException(e);
        }
        return Collections.emptyList();
    }

    @Override
    public String getEncodedPath() {
        return "v2/page";
    }
    
    @Override
    public Session getSession(final Session session) {
        // Always null, whatever default is passed, so this request is sent without a session.
        return null;
    }
}
