/*
 * Deletes one check-in with a DELETE to v2/checkins/<id>, built either directly or through the
 * nested Builder with an optional session. parseResponse reads the reply only to run the shared
 * error check and returns true when it passes.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.Session;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;

/**
 * Deletes desired checkIn specifying this check in id.
 *
 */
public class DeleteCheckInRequest extends AbstractAPIRequest<Boolean> {
  private final String mCheckInId;

  public DeleteCheckInRequest(final String checkInId) {
    this(null, checkInId);
  }

  public DeleteCheckInRequest(final Session session, final String checkInId) {
    super("DELETE", session);
    mCheckInId = checkInId;
  }

  @Override
  public String getEncodedPath() {
    // For id "abc" the path is v2/checkins/abc; unlike the single check-in GET, no trailing slash
    // is added.
    return formatURLEncoded("v2/checkins/%s", getCheckInId());
  }

  public String getCheckInId() {
    return mCheckInId;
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
    // The result is never false: a failed deletion surfaces as an exception instead.
    return true;
  }

  public static class Builder implements com.tellalio.android.argus.api.request.AbstractAPIRequest.Builder<Boolean> {
    private Session mSession;
    private final String mCheckInId;

    public Builder(final String checkInId) {
      mCheckInId = checkInId;
    }

    public Builder setSession(final Session session) {
      mSession = session;
      return this;
    }

    @Override
    public DeleteCheckInRequest build() {
      return new DeleteCheckInRequest(mSession, mCheckInId);
    }
  }
}
