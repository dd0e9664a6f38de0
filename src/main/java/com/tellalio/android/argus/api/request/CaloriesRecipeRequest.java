/*
 * Reads, creates or updates recipes with the HTTP method given by the caller and maps the JSON
 * response into a CaloriesFoodSearchModel. The path is either given outright or built from the
 * recipes collection, with a recipe id appended for PUT, and any FoodSearchData is sent as a JSON
 * string under the json parameter.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.CaloriesFoodSearchModel;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.utils.Log;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class CaloriesRecipeRequest extends AbstractAPIRequest<CaloriesFoodSearchModel> {

    private String path = "";
    /**
     * Kept apart from the method passed to the superclass and set only by the four-argument
     * constructor, so only that constructor can reach the PUT path below.
     */
    private String mMethod = "";
    private String ENCODED_PATH_FORMAT_FOR_USER = "v2/data/recipes/";
    private String ENCODED_PATH_FORMAT_FOR_USER_PUT = "v2/data/recipes/%s";
    private static final String LOG_TAG = "CaloriesRecipeRequest";
    private FoodSearchData mapData;
    private String mRecipeId;

    /**
     * Without data to send, getHttpParameters returns null.
     */
    public CaloriesRecipeRequest(String path,String methodType) {
        super(methodType);
        this.path = path;
    }
    /**
     * store new recipe
     * @param path end point
     * @param methodType GET/PUT/DELETE
     * @param mapData  data for updating eg: Recipe data
     */
    public CaloriesRecipeRequest(String path,String methodType,FoodSearchData mapData) {
        super(methodType);
        this.path = path;
        this.mapData = mapData;
    }
    /**
     * update existing recipe
     * @param path end point
     * @param methodType GET/PUT/DELETE
     * @param mapData  dictionary
     * @param recipeId  id of the recipe, used for PUT when no path is given
     */
    public CaloriesRecipeRequest(String path,String methodType,FoodSearchData mapData,String recipeId) {
        super(methodType);
        mMethod = methodType;
        this.path = path;
        this.mapData = mapData;
        mRecipeId = recipeId;
    }

    @Override
    public String getEncodedPath() {
        // A non-empty path always wins, whatever the method; an empty string falls through to the
        // built paths.
        if (path.length() > 0) {
            return path;
        }
        else if(mMethod.length() > 0 && mMethod.equalsIgnoreCase("PUT")) {
            // PUT is matched case-insensitively, so a recipe id of 42 gives v2/data/recipes/42; a
            // null id makes encoding fail and the pattern is returned with %s unfilled.
            return formatURLEncoded(ENCODED_PATH_FORMAT_FOR_USER_PUT,mRecipeId);
        }
        else {
            // Any other method, or PUT through the shorter constructors, uses the collection path
            // v2/data/recipes/.
            return ENCODED_PATH_FORMAT_FOR_USER;
        }
    }

    @Override
    public Map<String, String> getHttpParameters() {
        if (mapData != null) {
            Map<String, String> getParams = new HashMap<String, String>();

            // A default-configured mapper is created on each call instead of the shared one; if
            // serialization fails the error is logged and an empty map is sent.
            ObjectMapper objectMapper = new ObjectMapper();
            try {
                final String jsonPayload = objectMapper.writeValueAsString(mapData);
                getParams.put("json", jsonPayload);
            } catch (JsonProcessingException e) {
                Log.e(LOG_TAG, "JsonProcessingException while getHttpParameters ", e);
            }

            return getParams;
        }
        return null;
    }

    @Override
    public CaloriesFoodSearchModel parseResponse(InputStream in) throws APIException {
        final CaloriesFoodSearchModel details;
        try {
            ObjectMapper objectMapper = getSharedObjectMapper();
            JsonNode dataNode = objectMapper.readTree(in);
            /* Check for error message. */
            ensureNotErrorOrThrowException(dataNode);
            /* Process results. */
            details = objectMapper.treeToValue(dataNode, CaloriesFoodSearchModel.class);
        } catch (IOException e) {
            throw new APIException(e);
        }
        return details;
    }

}
