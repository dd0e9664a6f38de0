/*
 * Fetches the activity definitions with a GET and maps the whole JSON response, which is read as
 * an array at its root, into an unmodifiable list; an error object is turned into an exception
 * first.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.Session;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ActivitiesRequest extends AbstractAPIRequest<List<ActivityDefinition>> {

    /**
     * A non-null session here takes precedence over the default session passed to getSession.
     */
    public ActivitiesRequest(Session session) {
        super(APIRequest.HTTP_METHOD_GET, session);
    }

    public ActivitiesRequest() {
        super(APIRequest.HTTP_METHOD_GET, null);
    }

    @Override
    public List<ActivityDefinition> parseResponse(final InputStream in) throws APIException {
        final List<ActivityDefinition> activityDefinitions;
        try {
            ObjectMapper objectMapper = getSharedObjectMapper();
            JsonNode dataNode = objectMapper.readTree(in);
            /* Check for error message. */
            ensureNotErrorOrThrowException(dataNode);
            // There is no data wrapper here: the root node itself is converted, so a JSON null or
            // an empty array yields the empty list below.
            ActivityDefinition[] defs = objectMapper.treeToValue(dataNode, ActivityDefinition[].class);
            if (null != defs && 0 < defs.length) {
                activityDefinitions = Collections.unmodifiableList(Arrays.asList(defs));
            } else {
                activityDefinitions = Collections.emptyList();
            }
        } catch (IOException e) {
            throw new APIException(e);
        }
        return activityDefinitions;
    }

    @Override
    public String getEncodedPath() {
        return "appsupport/bundle/1.0.0/activities2.json";
    }
}
