/*
 * Searches users through the users path, handing the query to insertIfNotNull under the key s. The
 * query is fixed when the request is constructed.
 */
package com.tellalio.android.argus.api.request;

import java.util.HashMap;
import java.util.Map;

public class FriendSearchRequest extends AbstractUserPointerListRequest {

    public FriendSearchRequest(String query) {
        this.query = query;
    }

    @Override
    public Map<String, String> getHttpParameters() {
        final HashMap<String, String> params = new HashMap<>();
        insertIfNotNull(params, "s", query);
        return params;
    }

    @Override
    public String getEncodedPath() {
        return "v2/users";
    }

    public final String query;
}
