/*
 * Fetches the remote service definitions with a GET to the connect path and maps the reply's
 * services array into model objects. parseResponse reads the whole stream into a tree, runs the
 * shared error check and then converts the array with the shared ObjectMapper.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.DeviceRemoteServiceDefinition;
import com.tellalio.android.argus.api.model.Session;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class DevicesRemoteServicesDefinitionsRequest extends AbstractAPIRequest<List<DeviceRemoteServiceDefinition>> {

    public DevicesRemoteServicesDefinitionsRequest() {
        this(null);
    }

    public DevicesRemoteServicesDefinitionsRequest(Session session) {
        super("GET", session);
    }

    @Override
    public List<DeviceRemoteServiceDefinition> parseResponse(InputStream inputStream) throws APIException {
        try {
            ObjectMapper objectMapper = getSharedObjectMapper();
            JsonNode root = objectMapper.readTree(inputStream);
            ensureNotErrorOrThrowException(root);
            JsonNode servicesJsonNode = root.get("services");
            // This stays null when services is missing or is not an array, so callers get null
            // rather than an empty list in that case.
            List<DeviceRemoteServiceDefinition> serviceDefinitions = null;
            if(servicesJsonNode != null && servicesJsonNode.isArray()) {
                DeviceRemoteServiceDefinition[] serviceDefinitionsArray = objectMapper.treeToValue(servicesJsonNode, DeviceRemoteServiceDefinition[].class);
                // Arrays.asList gives a fixed-size list backed by the array: set works, but add or
                // remove throws UnsupportedOperationException.
                serviceDefinitions = Arrays.asList(serviceDefinitionsArray);
            }
            return serviceDefinitions;
        }
        catch(IOException e) {
            throw new APIException(e);
        }
    }


    @Override
    public String getEncodedPath() {
        return "v2/connect";
    }

    @Override
    public Map<String, String> getHttpParameters() {
        return null;
    }
}
