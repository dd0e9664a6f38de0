/*
 * Removes a medicine on the server with a DELETE to v2/glucose/items/{id}. The id is URL-encoded
 * into the path through formatURLEncoded. The response is error-checked and then converted into a
 * Medicine, just as the add request does.
 */
package com.tellalio.android.argus.addmulticheckin.request;

import com.tellalio.android.argus.addmulticheckin.model.Medicine;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.request.AbstractAPIRequest;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;

/**
 * Deletes Medicine information from server
 */
public class DeleteMedicineRequestPost extends AbstractAPIRequest<Medicine> {

    /**
     * The %s placeholder is filled with medicineId in getEncodedPath.
     */
    private static final String ENCODED_PATH_FORMAT_FOR_USER = "v2/glucose/items/%s";

    private String medicineId;

    /**
     * @param id medicine ID to delete 
     */
    public DeleteMedicineRequestPost(String id) {
        super("DELETE");
        medicineId = id;
    }

    @Override
    public String getEncodedPath() {
        return formatURLEncoded(ENCODED_PATH_FORMAT_FOR_USER, medicineId);
    }

    @Override
    public Medicine parseResponse(InputStream response) throws APIException {
        try {
            ObjectMapper objectMapper = getSharedObjectMapper();

            JsonNode node = objectMapper.readTree(response);
            // The error check runs on the parsed tree before any mapping happens.
            ensureNotErrorOrThrowException(node);

            return objectMapper.treeToValue(node, Medicine.class);
        } catch (IOException ioException) {
            // Read and mapping failures, both IOException, are wrapped as APIException.
            throw new APIException(ioException);
        }
    }
}
