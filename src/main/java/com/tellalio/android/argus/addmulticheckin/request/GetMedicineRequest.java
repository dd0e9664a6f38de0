/*
 * Fetches the medicine list with a GET to the same v2/glucose/items path that the add request
 * posts to. The response tree is error-checked and then mapped into a MedicineListModel, whose
 * "data" array becomes the list.
 */
package com.tellalio.android.argus.addmulticheckin.request;

import com.tellalio.android.argus.addmulticheckin.model.MedicineListModel;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.request.AbstractAPIRequest;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;

/**
 * Request for obtaining Medicine list from server
 */
public class GetMedicineRequest  extends AbstractAPIRequest<MedicineListModel> {

    public GetMedicineRequest() {
        super("GET");
    }

    @Override
    public String getEncodedPath() {
        return "v2/glucose/items";
    }

    @Override
    public MedicineListModel parseResponse(InputStream response) throws APIException {
        try {
            ObjectMapper objectMapper = getSharedObjectMapper();

            JsonNode node = objectMapper.readTree(response);
            // Any error check has to happen before treeToValue, which would otherwise try to map
            // an error body.
            ensureNotErrorOrThrowException(node);

            MedicineListModel result = objectMapper.treeToValue(node,
                    MedicineListModel.class);
            return result;
        } catch (IOException ioException) {
            // Wrapping in APIException gives callers a single exception type for both read and
            // mapping failures.
            throw new APIException(ioException);
        }
    }
}
