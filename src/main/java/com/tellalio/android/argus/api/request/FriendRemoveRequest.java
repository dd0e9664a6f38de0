/*
 * Sends a DELETE for one friend, whose user id is encoded into the path. It returns true once the
 * reply is read as JSON and passes the error check.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.utils.ObjectMapperProvider;

import java.io.IOException;
import java.io.InputStream;

public class FriendRemoveRequest extends AbstractAPIRequest<Boolean> {

    private static final String PATH = "v2/friend/%s";

    private String userId;

    public FriendRemoveRequest(String userId) {
        super("DELETE");
        this.userId = userId;
    }

    @Override
    public String getEncodedPath() {
        return formatURLEncoded(PATH, userId);
    }

    @Override
    public Boolean parseResponse(InputStream inputStream) throws APIException {
        try {
            ensureNotErrorOrThrowException(ObjectMapperProvider.getSharedJsonInstance().readTree(inputStream));
        } catch (IOException e) {
            throw new APIException(e);
        }

        // This line runs only when nothing above threw, so false is never returned.
        return true;
    }
}
