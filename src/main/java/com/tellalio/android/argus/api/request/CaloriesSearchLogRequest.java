/*
 * Sends a CaloriesSearchLog to v2/food/searchterm as a POST, serialising the whole log with
 * Jackson into a single "json" form parameter. The server's reply carries nothing the caller
 * needs: parseResponse reads it only to run the shared error check, then returns an empty string.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.CaloriesSearchLog;
import com.tellalio.android.argus.utils.Log;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts a food search log to the server.
 *
 */
public class CaloriesSearchLogRequest extends AbstractAPIRequest<String> {
  private static final String LOG_TAG = "CaloriesSearchLogRequest";
  private CaloriesSearchLog mSearchLog;

  public CaloriesSearchLogRequest(CaloriesSearchLog log) {
    super("POST");
    mSearchLog = log;
  }

  @Override
  public String getEncodedPath() {
    return "v2/food/searchterm";
  }

  @Override
  public Map<String, String> getHttpParameters() {
    HashMap<String, String> params = new HashMap<String, String>();
    String jsonString = null;
    try {
      ObjectMapper mapper = new ObjectMapper();
      jsonString = mapper.writeValueAsString(mSearchLog);
    } catch (JsonProcessingException e) {
      Log.e(LOG_TAG, "Exception in POST REQUEST", e);
    }

    // If serialisation fails, the error is logged and "{}" is sent instead, so the request still
    // goes out with an empty JSON object rather than failing.
    params.put("json", (jsonString == null ? "{}" : jsonString));
    return params;
  }

  @Override
  public String parseResponse(InputStream response) throws APIException {
    try {
      JsonNode jsonNode = getSharedObjectMapper().readTree(response);
      ensureNotErrorOrThrowException(jsonNode);
    } catch (IOException e) {
      throw new APIException(e);
    }
    // The empty string is reached only after the error check passes; a read failure becomes an
    // APIException instead.
    return "";
  }

}
