/*
 * Posts a promo code to the promo-code path with a JSON body that can carry coordinates and an
 * override flag, and returns one string taken from the reply. Coordinates are included only when
 * both are non-zero, and the flag only when it is true. On the reply side "success" is read after
 * "status", so "success" takes precedence when both appear.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.RequestBody;

public class PromoCodeRequest extends AbstractAPIRequest<String> {

    private String promoCode;
    /**
     * Both constructors overwrite these. In getRequestBody, 0.0 serves as the "no location"
     * marker.
     */
    private Double latitude = 0.0;
    private Double longitude = 0.0;
    /**
     * Only the four-argument constructor sets this; otherwise it stays false and is left out of
     * the body.
     */
    private boolean override = false;
    private static final String PATH = "v2/assets/promocode/%s";
    private static final String TAG = PromoCodeRequest.class.getSimpleName();

    public PromoCodeRequest(String promoCode, Double latitude, Double longitude) {
        super("POST");
        this.promoCode = promoCode;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public PromoCodeRequest(String promoCode, Double latitude, Double longitude, boolean override) {
        super("POST");
        this.promoCode = promoCode;
        this.latitude = latitude;
        this.longitude = longitude;
        this.override = override;
    }

    @Override
    public String getEncodedPath() {
        return formatURLEncoded(PATH, promoCode);
    }

    @Override
    public RequestBody getRequestBody() {
        final ObjectNode requestBodyNode = new ObjectNode(JsonNodeFactory.instance);
        // Both values must be non-zero, so a point on the equator or the prime meridian is not
        // sent. For example, (0.0, 13.4) produces a body with no coordinates.
        if (longitude != 0.0 && latitude != 0.0) {
            requestBodyNode.put("latitude", latitude);
            requestBodyNode.put("longitude", longitude);
        }

        // A false override is never written, so the body is "{}" when there is neither a location
        // nor an override.
        if (override) {
            requestBodyNode.put("override", override);
        }

        return RequestBody.create(JSON_MEDIA_TYPE, requestBodyNode.toString());
    }

    @Override
    public String parseResponse(InputStream in) throws APIException {
        try {
            final ObjectMapper mapper = getSharedObjectMapper();
            final JsonNode root = mapper.readTree(in);
            ensureNotErrorOrThrowException(root);
            // With neither key in the reply, the result is the empty string.
            String response = "";
            if (root.has("status")) {
                response = root.get("status").asText();
            }
            if (root.has("success")) {
                response = root.get("success").asText();
            }
            return response;
        } catch (IOException e) {
            throw new APIException(e);
        }
    }
}
