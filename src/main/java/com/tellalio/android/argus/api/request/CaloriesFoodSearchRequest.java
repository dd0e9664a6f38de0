/*
 * Searches foods by free text with a GET, placing the URL-encoded text in the q query value, and
 * maps the JSON response into a CaloriesFoodSearchModel after checking it for an error object.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.CaloriesFoodSearchModel;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;

public class CaloriesFoodSearchRequest extends AbstractAPIRequest<CaloriesFoodSearchModel> {
 
    private String ENCODED_PATH_FORMAT_FOR_USER = "v2/food?q=%s";
    private String searchText;

    public CaloriesFoodSearchRequest(String searchText) { 
        super(APIRequest.HTTP_METHOD_GET);
        this.searchText = searchText;
    }

    @Override
    public String getEncodedPath() {
        // Spaces and ampersands are encoded, so milk & eggs gives v2/food?q=milk+%26+eggs; a null
        // text makes encoding fail and the pattern is returned unformatted.
        return formatURLEncoded(ENCODED_PATH_FORMAT_FOR_USER,searchText);
    }

    @Override
    public CaloriesFoodSearchModel parseResponse(InputStream in) throws APIException {
        final CaloriesFoodSearchModel searchModel;
        try {
            ObjectMapper objectMapper = getSharedObjectMapper();
            JsonNode dataNode = objectMapper.readTree(in);
            /* Check for error message. */
            ensureNotErrorOrThrowException(dataNode);
            searchModel = objectMapper.treeToValue(dataNode, CaloriesFoodSearchModel.class);
        } catch (IOException e) {
            throw new APIException(e);
        }
        return searchModel;
    }
}
