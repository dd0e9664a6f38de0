/*
 * Sends a GET to the connect path for one remote service and returns true once the reply is read
 * as JSON and passes the shared error check. The definition given at construction is the only
 * state. Its service value is URL-encoded into the path each time getEncodedPath runs.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.DeviceRemoteServiceDefinition;
import com.tellalio.android.argus.api.model.Session;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class DeviceRemoteServiceSyncRequest extends AbstractAPIRequest<Boolean> {

    private final DeviceRemoteServiceDefinition mDeviceRemoteServiceDefinition;

    public DeviceRemoteServiceSyncRequest(final DeviceRemoteServiceDefinition deviceRemoteServiceDefinition) {
        this(null, deviceRemoteServiceDefinition);
    }

    public DeviceRemoteServiceSyncRequest(Session session, final DeviceRemoteServiceDefinition deviceRemoteServiceDefinition) {
        super("GET", session);
        // A null definition is rejected here because getEncodedPath reads from it later, so the
        // problem shows before any request is built.
        if(deviceRemoteServiceDefinition == null) {
            throw new NullPointerException("DeviceRemoteServiceDefinition cannot be null!");
        }
        mDeviceRemoteServiceDefinition = deviceRemoteServiceDefinition;
    }

    @Override
    public String getEncodedPath() {
        return formatURLEncoded("v2/connect/%s", mDeviceRemoteServiceDefinition.getService());
    }

    @Override
    public Boolean parseResponse(InputStream inputStream) throws APIException {
        try {
            ObjectMapper objectMapper = getSharedObjectMapper();
            JsonNode root = objectMapper.readTree(inputStream);
            ensureNotErrorOrThrowException(root);
            // The body's content is ignored: reaching this line means only that the reply was
            // readable JSON and the error check did not throw.
            return true;
        }
        catch(IOException e) {
            throw new APIException(e);
        }
    }


    @Override
    public Map<String, String> getHttpParameters() {
        return null;
    }
}
