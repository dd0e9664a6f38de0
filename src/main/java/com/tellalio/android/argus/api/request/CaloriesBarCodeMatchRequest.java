/*
 * Looks up food data for a barcode with a GET whose path carries the URL-encoded code as the upc
 * query value, and maps the whole JSON response into one FoodSearchData.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;

public class CaloriesBarCodeMatchRequest extends AbstractAPIRequest<FoodSearchData> {
 
    private final String ENCODED_PATH_FORMAT_FOR_USER = "v2/food?upc=%s";
    private final String barcode;

    public CaloriesBarCodeMatchRequest(String barcode) { 
        super(APIRequest.HTTP_METHOD_GET);
        this.barcode = barcode;
    }

    @Override
    public String getEncodedPath() {
        // A barcode of 0123 gives v2/food?upc=0123; a null barcode makes encoding fail and the
        // pattern is returned with its %s still in place.
        return formatURLEncoded(ENCODED_PATH_FORMAT_FOR_USER,barcode);
    }

    @Override
    public FoodSearchData parseResponse(InputStream in) throws APIException {
        final FoodSearchData match;
        try {
            ObjectMapper objectMapper = getSharedObjectMapper();
            JsonNode dataNode = objectMapper.readTree(in);
            /* Check for error message. */
            ensureNotErrorOrThrowException(dataNode);
            match = objectMapper.treeToValue(dataNode, FoodSearchData.class);
        } catch (IOException e) {
            throw new APIException(e);
        }
        return match;
    }
}
