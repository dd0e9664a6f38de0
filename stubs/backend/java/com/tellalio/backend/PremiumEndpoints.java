package com.tellalio.backend;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * The premium endpoints: promo and provider codes (v2/assets/promocode/{code}), purchase receipts
 * (POST v2/assets) and redeeming the premium months earned by invites (v2/referrals/redeem).
 * The stand-in holds no promo codes and has no store to check a receipt against, so it refuses
 * every code and every receipt; premium status stays unpaid.
 */
final class PremiumEndpoints {

    static final String INVALID_CODE = "INVALID_CODE";
    static final String INVALID_RECEIPT = "INVALID_RECEIPT";
    static final String NO_CREDITS = "NO_CREDITS";

    private PremiumEndpoints() {
    }

    static void register(BackendServer server) {
        // Checked when the code is typed in (POST) and when a cached code is applied after sign-in (GET).
        server.on("POST", "v2/assets/promocode/{code}", PremiumEndpoints::refuseCode);
        server.on("GET", "v2/assets/promocode/{code}", PremiumEndpoints::refuseCode);
        // An empty typed code leaves the path without its last segment; it is refused like any other.
        server.on("POST", "v2/assets/promocode", PremiumEndpoints::refuseCode);
        server.on("POST", "v2/assets", call -> {
            call.requireUser();
            throw ApiError.inBody(400, INVALID_RECEIPT, "The purchase could not be verified.");
        });
        server.on("POST", "v2/referrals/redeem", call -> {
            JsonNode credits = call.requireUser().data.get("premium_credits");
            if (credits == null || credits.asInt() <= 0) {
                throw new ApiError(400, 400, NO_CREDITS, "You have no earned premium to redeem.");
            }
            throw new ApiError(503, 503, "PREMIUM_UNAVAILABLE", "Premium cannot be granted here.");
        });
    }

    private static Object refuseCode(Call call) {
        throw ApiError.inBody(404, INVALID_CODE, null);
    }
}
