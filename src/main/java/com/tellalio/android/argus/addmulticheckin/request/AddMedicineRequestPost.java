/*
 * Creates or updates a medicine on the server with a POST to v2/glucose/items. The Medicine is
 * serialized to JSON and sent as the single parameter "json". The response body is read as a tree,
 * checked for an error, and then converted back into a Medicine.
 */
package com.tellalio.android.argus.addmulticheckin.request;

import androidx.annotation.NonNull;

import com.tellalio.android.argus.addmulticheckin.model.Medicine;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.request.AbstractAPIRequest;
import com.tellalio.android.argus.utils.Log;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Request for updating or creating Medicine information on server
 */
public class AddMedicineRequestPost extends AbstractAPIRequest<Medicine> {
    Medicine mMedicine;

    /**
     * @param medicine medicine to create or update
     */
    public AddMedicineRequestPost(@NonNull Medicine medicine) {
        super("POST");
        mMedicine = medicine;
    }

    @Override
    public String getEncodedPath() {
        return "v2/glucose/items";
    }

    @Override
    public Map<String, String> getHttpParameters() {
        // A new ObjectMapper is made on each call rather than using the shared one. The JSON keys
        // come from Medicine's @JsonProperty names.
        Map<String, String> params = new HashMap<String, String>();
        String toReturn = null;

        try {
            ObjectMapper mapper = new ObjectMapper();
            toReturn = mapper.writeValueAsString(mMedicine);

        } catch (JsonProcessingException ex) {
            Log.e("LOG_TAG", "Exception in POST REQUEST", ex);
        }

        // If serialization fails, the exception is only logged and the request still goes out with
        // the empty object "{}".
        if (toReturn == null) {
            toReturn = "{}";
        }

        params.put("json", toReturn);

        return params;
    }

    @Override
    public Medicine parseResponse(InputStream response) throws APIException {
        try {
            ObjectMapper objectMapper = getSharedObjectMapper();

            JsonNode node = objectMapper.readTree(response);
            // The tree goes to the error check before conversion, so that check can throw before
            // any Medicine is built.
            ensureNotErrorOrThrowException(node);

            return objectMapper.treeToValue(node, Medicine.class);
        } catch (IOException ioException) {
            throw new APIException(ioException);
        }
    }
}
