/*
 * Builds a GET request for the app's settings and parses the reply into a Jackson JSON tree. The
 * path is filled with a fixed package identifier and version and passed through the base class's
 * URL encoding. The parsed tree is checked for an error payload before it is returned.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;

/**
 * API for obtaining user app settings
 * {GET} - /appsupport/:package:/:version:/settings
 */
public class AppSettingsRequest extends AbstractAPIRequest<JsonNode> {

    public static final String SHARED_PREFERENCES_APP_SETTINGS = "app_settings";
    public static final String KEY_APP_SETTINGS_JSON = "app_settings_json";

    public AppSettingsRequest() {
        super("GET");
    }

    @Override
    public String getEncodedPath() {
        String path = "/appsupport/%s/%s/settings";
        String urlEncodedPath = String.format(path,
                "com.cyvoria.glucosebuddyfree", "5.36.3775");
        return formatURLEncoded(urlEncodedPath);
    }

    @Override
    public JsonNode parseResponse(InputStream in) throws APIException {
        try {
            ObjectMapper mapper = getSharedObjectMapper();
            // Read and parse failures from Jackson are wrapped in APIException, so callers handle
            // one exception type for every failure.
            JsonNode json = mapper.readTree(in);
            ensureNotErrorOrThrowException(json);
            return json;
        } catch (IOException e) {
            throw new APIException(e);
        }
    }
}
