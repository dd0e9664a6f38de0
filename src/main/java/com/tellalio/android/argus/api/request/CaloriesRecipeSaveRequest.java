/*
 * Sends a recipe to the recipes collection with the caller's HTTP method, passing the
 * FoodSearchData as a JSON string under the json parameter, and maps the reply into a single
 * FoodSearchData after checking it for an error object.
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

public class CaloriesRecipeSaveRequest extends AbstractAPIRequest<FoodSearchData> {
    private String path = "";
    private String ENCODED_PATH_FORMAT_FOR_USER = "v2/data/recipes/";
    private static final String LOG_TAG = "CaloriesRecipeSaveRequest";
    private FoodSearchData mapData;

    public CaloriesRecipeSaveRequest(String path,String methodType,FoodSearchData mapData) {
        super(methodType);
        this.path = path;
        this.mapData = mapData;
    }

    @Override
    public String getEncodedPath() {
        // The path is fixed at the collection root v2/data/recipes/, whatever the method.
        return ENCODED_PATH_FORMAT_FOR_USER;
    }

    @Override
    public Map<String, String> getHttpParameters() {
        if (mapData != null) {
            Map<String, String> getParams = new HashMap<String, String>();

            // Serialized with a new default ObjectMapper instead of the shared one, so settings on
            // the shared instance do not apply.
            ObjectMapper objectMapper = new ObjectMapper();
            try {
                final String jsonPayload = objectMapper.writeValueAsString(mapData);
                getParams.put("json", jsonPayload);
            } catch (JsonProcessingException e) {
                // Failure is only logged; the empty map is still returned and the request goes out
                // without the json parameter.
                Log.e(LOG_TAG, "JsonProcessingException while getHttpParameters " + e, e);
            }

            return getParams;
        }
        // With null data no parameters are sent.
        return null;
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
