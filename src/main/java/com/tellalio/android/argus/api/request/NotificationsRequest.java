/*
 * Fetches social notifications with GET and maps the "social" array of the reply onto Notification
 * objects. The whole tree goes through the shared error check first. The result is an empty list
 * unless the array has at least one element. Read or mapping failures are rethrown as
 * APIException.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.Notification;
import com.tellalio.android.argus.api.model.Session;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class NotificationsRequest extends AbstractAPIRequest<List<Notification>> {

    public NotificationsRequest() {
        this(null);
    }

    public NotificationsRequest(Session session) {
        super("GET", session);
    }

    @Override
    public String getEncodedPath() {
        return "v2/notifications/social";
    }

    @Override
    public List<Notification> parseResponse(InputStream stream) throws APIException {
        // This empty list is also returned when the reply has no "social" field, because that case
        // is not treated as an error.
        List<Notification> result = Collections.emptyList();
        try {
            ObjectMapper mapper = getSharedObjectMapper();

            // Prepare notifications.
            final JsonNode root = mapper.readTree(stream);

            // Check for errors.
            ensureNotErrorOrThrowException(root);


            // When "social" is missing, nothing is thrown and the empty result stands.
            if (root.has("social")) {
                Notification[] notifications = mapper.treeToValue(
                        root.get("social"), Notification[].class);

                if (notifications != null && notifications.length > 0) {
                    // The list is a read-only view over the mapped array.
                    result = Collections.unmodifiableList(Arrays.
                            asList(notifications));
                }
            }

        } catch (IOException e) {
            throw new APIException(e);
        }

        return result;
    }

}
