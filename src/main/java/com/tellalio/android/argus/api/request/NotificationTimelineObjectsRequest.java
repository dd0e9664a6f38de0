/*
 * Fetches tile notifications with GET and turns them into DeepLinkTimelineObject items. The reply
 * must have a "tile" array. Each element of that array holds its object under its own nested
 * "tile" key. Elements are mapped one at a time, in order, after the shared error check on the
 * whole tree.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.DeepLinkTimelineObject;
import com.tellalio.android.argus.api.model.Session;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NotificationTimelineObjectsRequest extends AbstractAPIRequest<List<DeepLinkTimelineObject>> {

    public NotificationTimelineObjectsRequest() {
        this(null);
    }

    public NotificationTimelineObjectsRequest(Session session) {
        super("GET", session);
    }

    @Override
    public String getEncodedPath() {
        return "v2/notifications/tile";
    }

    @Override
    public List<DeepLinkTimelineObject> parseResponse(InputStream stream) throws APIException {
        List<DeepLinkTimelineObject> result = Collections.emptyList();

        try {
            ObjectMapper mapper = getSharedObjectMapper();

            // Prepare notifications.
            final JsonNode root = mapper.readTree(stream);

            // Check for errors.
            ensureNotErrorOrThrowException(root);


            // A missing top-level "tile" field is rejected below. An empty array leaves the result
            // as the empty list.
            if (root.has("tile")) {
                // The field is cast to ArrayNode, so it must be a JSON array.
                final ArrayNode timelineObjectsArrayNode = (ArrayNode) root.get("tile");
                final int len = timelineObjectsArrayNode.size();
                if (len > 0) {
                    final List<DeepLinkTimelineObject> timelineObjects = new ArrayList<>(len);
                    for (int i = 0; i < len; ++i) {
                        final JsonNode timelineObjectNode = timelineObjectsArrayNode.get(i);
                        // Elements without a nested "tile" are skipped. For three elements where
                        // one lacks it, the list has two entries.
                        if (timelineObjectNode.has("tile")) {
                            final DeepLinkTimelineObject timelineObject =
                                    mapper.treeToValue(timelineObjectNode.get("tile"), DeepLinkTimelineObject.class);
                            timelineObjects.add(timelineObject);
                        }
                    }
                    // The result is a read-only view of the collected list. If every element was
                    // skipped, this is an empty list.
                    result = Collections.unmodifiableList(timelineObjects);
                }
            } else {
                // Being an IOException, this is caught below and wrapped in APIException.
                throw new JsonParseException("Could not parse response!", null);
            }
        } catch (IOException e) {
            throw new APIException(e);
        }

        return result;
    }
}
