/*
 * Reads food details from a path given by the caller and maps the whole JSON response into
 * FoodSearchData. With the second constructor any HTTP method can be used, and a FoodSearchData
 * object is sent as a JSON string under the json parameter.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.utils.Log;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class CaloriesFoodDetailRequest extends AbstractAPIRequest<FoodSearchData> {

    private static final String LOG_TAG = "CaloriesFoodDetailRequest";
    private String path;
    private FoodSearchData mapData;

    public CaloriesFoodDetailRequest(String path) {
        // Without data to send, getHttpParameters returns null and no parameters are added.
        super(HTTP_METHOD_GET);
        this.path = path;
    }

    public CaloriesFoodDetailRequest(String path,String methodType,FoodSearchData mapData) {
        super(methodType);
        this.path = path;
        this.mapData = mapData;
    }

    @Override
    public Map<String, String> getHttpParameters() {
        if (mapData != null) {
            Map<String, String> getParams = new HashMap<String, String>();
            // A fresh ObjectMapper with default settings is used here, not the shared one used for
            // parsing responses.
            ObjectMapper objectMapper = new ObjectMapper();
            try {
                final String jsonPayload = objectMapper.writeValueAsString(mapData);
                getParams.put("json", jsonPayload);
            } catch (JsonProcessingException e) {
                // On failure the exception is only logged and an empty map is returned, so the
                // request goes out without the json parameter.
                Log.e(LOG_TAG, "JsonProcessingException while getHttpParameters " + e, e);
            }
            return getParams;
        }
        return null;
    }

    @Override
    public String getEncodedPath() {
        // The path is returned exactly as given, with no encoding applied.
        return path;
    }

    @Override
    public FoodSearchData parseResponse(InputStream in) throws APIException {
        final FoodSearchData details;
        try {
            ObjectMapper objectMapper = getSharedObjectMapper();
            JsonNode dataNode = objectMapper.readTree(in);
            /* Check for error message. */
            ensureNotErrorOrThrowException(dataNode);
            /* Process results. */
            details = objectMapper.treeToValue(dataNode, FoodSearchData.class);
        } catch (IOException e) {
            throw new APIException(e);
        }
        return details;
    }

}
