/*
 * Posts to /v2/emailauth/confirmation with no session argument and reports true once the response
 * passes the shared error check; the content of the body is otherwise ignored.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;

/**
 * Confirm email.
 *
 */
public class ConfirmEmailRequest extends AbstractAPIRequest<Boolean> {

  public ConfirmEmailRequest() {
    super("POST");
  }

  @Override
  public String getEncodedPath() {
    return "/v2/emailauth/confirmation";
  }

  @Override
  public Boolean parseResponse(final InputStream response) throws APIException {
    try {
      final ObjectMapper mapper = getSharedObjectMapper();
      final JsonNode responseRootNode = mapper.readTree(response);
      ensureNotErrorOrThrowException(responseRootNode);
    } catch (final IOException e) {
      throw new APIException(e);
    }
    // This is reached only when reading and the error check both succeed; a read failure is
    // wrapped in an APIException.
    return true;
  }

}
