/*
 * API request that sends client questionnaire data and reads back a JSON object. The data map is
 * serialized into a single "json" HTTP parameter. The path is either the collection path or, for
 * PUT with an id, the id-specific path. The response body is read fully into a string and parsed
 * into a map with the shared object mapper.
 */
package com.tellalio.android.argus.client_questionnaire;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.request.AbstractAPIRequest;
import com.tellalio.android.argus.utils.Log;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class UpdateClientQuestionnaireRequest extends AbstractAPIRequest<HashMap<String, Object>> {
    private String ENCODED_PATH_FORMAT_FOR_USER = "/v2/data/coaching_survey_onboarding";
    private String ENCODED_PATH_FORMAT_FOR_USER_PUT = "/v2/data/coaching_survey_onboarding/%s";

    private Map<String, Object> mapData;
    private String mQuestionnaireId;
    private String mMethod;
    private static final String LOG_TAG = UpdateClientQuestionnaireRequest.class.getSimpleName();

    public UpdateClientQuestionnaireRequest(String method, Map<String, Object> data) {
        super(method);
        mMethod=method;
        this.mapData = data;
    }

    /**
     * This constructor is used when an existing questionnaire is addressed by id; the id only
     * affects the path when the method is PUT.
     */
    public UpdateClientQuestionnaireRequest(String method, Map<String, Object> data, String questionnaireId) {
        super(method);
        mMethod=method;
        this.mapData = data;
        this.mQuestionnaireId = questionnaireId;
    }

    @Override
    public String getEncodedPath() {
        // The id-specific path is chosen only when the id is non-empty and the method is PUT,
        // compared case-insensitively. For example, "put" with id "abc" gives the formatted path,
        // while "POST" with id "abc" still gives the collection path.
        if (mQuestionnaireId == null || mQuestionnaireId.length() <= 0 || !mMethod.equalsIgnoreCase("PUT")) {
            return ENCODED_PATH_FORMAT_FOR_USER;
        } else {
            return formatURLEncoded(ENCODED_PATH_FORMAT_FOR_USER_PUT, mQuestionnaireId);
        }
    }

    @Override
    public Map<String, String> getHttpParameters() {
        if (mapData == null) {
            // Without data, no parameter map is produced at all.
            return null;
        } else {
            Map<String, String> httpParameters = new HashMap<String, String>();
            ObjectMapper mapper = new ObjectMapper();
            try {
                // The whole data map travels as one JSON string under the key "json", not as
                // separate form fields.
                httpParameters.put("json",
                        mapper.writeValueAsString(mapData));
            } catch (JsonProcessingException e) {
                // On a serialization failure, the error is logged and an empty parameter map is
                // returned instead of throwing.
                Log.e(LOG_TAG, "JsonProcessingException while getHttpParameters ", e);
            }
            return httpParameters;
        }
    }

    @Override
    public HashMap<String, Object> parseResponse(InputStream in) throws APIException {
        try {
            InputStreamReader isr = new InputStreamReader(in);
            BufferedReader reader = new BufferedReader(isr);
            StringBuffer buffer = new StringBuffer();
            String temp;
            // readLine strips line terminators, so the lines are joined without newlines before
            // parsing.
            while ((temp = reader.readLine()) != null) {
                buffer.append(temp);
            }
            System.out.println(buffer.toString());
            // Parsing uses the shared mapper, whereas getHttpParameters creates a fresh mapper on
            // each call.
            ObjectMapper oMapper = getSharedObjectMapper();
            @SuppressWarnings("rawtypes")
            TypeReference typeRef = new TypeReference<Map<String, Object>>() {
            };
            // Jackson deserializes a Map target into a LinkedHashMap, which is a HashMap subclass,
            // so this cast holds.
            HashMap<String, Object> map = (HashMap<String, Object>) oMapper.readValue(buffer.toString(),
                    typeRef);
            return map;
        } catch (IOException e) {
            // Read errors and Jackson parse errors, which are IOException subclasses, are both
            // rethrown wrapped in APIException.
            throw new APIException(e);
        }
    }
}
