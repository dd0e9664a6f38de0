/*
 * Asks the server to start password recovery for an email address, which is sent as the
 * "recoverPassword" parameter of a GET to "v2/utils". Beyond the error check, the reply content is
 * not read. Any non-error JSON reply yields true. An error reply raises the exception from
 * ensureNotErrorOrThrowException, and unreadable JSON raises APIException.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class RecoverPasswordRequest extends AbstractAPIRequest<Boolean> {

    private final String mEmailAddress;

    public RecoverPasswordRequest(final String emailAddress) {
        super("GET", null);
        if (emailAddress == null || emailAddress.trim().length() <= 0)
            throw new NullPointerException("Email address cannot be null nor empty!");
        mEmailAddress = emailAddress.trim();
    }

    public String getEmailAddress() {
        return mEmailAddress;
    }

    @Override
    public Map<String, String> getHttpParameters() {

        final Map<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("recoverPassword", getEmailAddress());
        return parameterMap;
    }

    @Override
    public Boolean parseResponse(InputStream inputStream) throws APIException {
        try {
            ObjectMapper mapper = getSharedObjectMapper();
            JsonNode root = mapper.readTree(inputStream);
            ensureNotErrorOrThrowException(root);
            // This is the only value the method returns; failures always leave it by an exception.
            return true;
        } catch (IOException e) {
            throw new APIException(e);
        }
    }

    @Override
    public String getEncodedPath() {
        return "v2/utils";
    }

    /**
     * Stores the raw address. Validation and trimming happen in the request constructor, so a
     * blank address fails only when build() is called.
     */
    public static class Builder implements AbstractAPIRequest.Builder<Boolean> {

        private final String mEmailAddress;

        public Builder(final String emailAddress) {
            mEmailAddress = emailAddress;
        }

        @Override
        public RecoverPasswordRequest build() {
            return new RecoverPasswordRequest(mEmailAddress);
        }
    }
}
