/*
 * Places the promo code as the last segment of "v2/assets/promocode/%s" and reduces the JSON reply
 * to a single string. This class sets no parameters or body of its own.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;

public class PromoCodePostRequest extends AbstractAPIRequest<String> {

    private String promoCode;
    private static final String PATH = "v2/assets/promocode/%s";

    public PromoCodePostRequest(String promoCode) {
        super("GET");
        this.promoCode = promoCode;
    }

    @Override
    public String getEncodedPath() {
        return formatURLEncoded(PATH, promoCode);
    }

    @Override
    public String parseResponse(InputStream in) throws APIException {
        try {
            final ObjectMapper mapper = getSharedObjectMapper();
            final JsonNode root = mapper.readTree(in);
            ensureNotErrorOrThrowException(root);
            // Stays empty when the reply has neither key. "status" is read after "success", so it
            // wins when both are present: {"success":true,"status":"used"} returns "used".
            String response = "";
            if (root.has("success")) {
                response = root.get("success").asText();
            }
            if (root.has("status")) {
                response = root.get("status").asText();
            }
            return response;
        } catch (IOException e) {
            throw new APIException(e);
        }
    }
}
