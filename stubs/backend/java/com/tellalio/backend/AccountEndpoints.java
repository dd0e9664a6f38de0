/*
 * Maps account-related routes on BackendServer to handlers that read and change users, tokens,
 * photos, surveys and events held in Store, and answer with Jackson JSON nodes or raw replies.
 * Failures are thrown as ApiError with a status and code. Shared collections are changed inside
 * synchronized blocks on the collection, the profile, the user or the store.
 */
package com.tellalio.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The account endpoints: sign-up, sign-in and sign-out (v2/token), the profile (v2/users/me, which
 * also carries the goals), password recovery and email checks (v2/utils, v1/utils), the remote app
 * settings (appsupport), premium status (v2/assets, unpaid but for assets a test grants), analytics events
 * (v2/events) and push registration (v1/registerforpush).
 */
final class AccountEndpoints {
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

    static final String MSG_WRONG_PASSWORD = "The password you entered is incorrect.";
    static final String MSG_NO_ACCOUNT = "There is no account with this email.";
    static final String MSG_EMAIL_TAKEN = "An account with this email already exists.";
    static final String MSG_INVALID_EMAIL = "Please enter a valid email address.";
    static final String MSG_EMPTY_PASSWORD = "Please enter a password.";
    static final String MSG_PROVIDER = "Signing in with this service is not available.";

    private static final String TERMS = "<html><body><h1>Terms of service</h1>"
            + "<p>This server is a local stand-in; no data leaves this machine.</p></body></html>";

    private AccountEndpoints() {
    }

    static void register(BackendServer server) {
        server.on("POST", "v2/token", AccountEndpoints::token);
        server.on("DELETE", "v2/token", call -> {
            call.requireUser();
            call.store().revokeToken(call.token());
            return BackendServer.object();
        });
        server.on("GET", "v2/token/tempcode", call -> {
            Store.User user = call.requireUser();
            ObjectNode answer = BackendServer.object();
            answer.put("user_id", user.id);
            answer.put("code", call.store().newTempCode(user));
            return answer;
        });
        server.on("GET", "v2/users/me", call -> {
            Store.User user = call.requireUser();
            synchronized (user.profile) {
                return user.profile.deepCopy();
            }
        });
        server.on("POST", "v2/users/me", AccountEndpoints::updateProfile);
        server.on("PUT", "v2/users/me", AccountEndpoints::updateProfile);
        server.on("GET", "v2/utils", call -> {
            String email = call.query("recoverPassword");
            if (call.store().userByEmail(email) == null) {
                throw ApiError.inBody(404, "USER_NOT_FOUND", MSG_NO_ACCOUNT);
            }
            synchronized (call.store().passwordResets) {
                call.store().passwordResets.add(Store.normalizeEmail(email));
            }
            return BackendServer.object().put("success", true);
        });
        server.on("GET", "v1/utils", call -> {
            Store.User user = call.store().userByEmail(call.query("emailExists"));
            ObjectNode answer = BackendServer.object();
            answer.put("exists", user != null);
            answer.put("hasPassword", user != null && user.passwordHash != null);
            answer.putObject("meta").put("code", 200);
            return answer;
        });
        server.on("POST", "v2/emailauth/confirmation", call -> {
            Store.User user = call.requireUser();
            user.profile.put("email_confirmed", true);
            return BackendServer.object().put("success", true);
        });
        server.on("GET", "appsupport/{packageName}/{versionCode}/settings", call -> {
            synchronized (call.store().appSettings) {
                return RemoteSettings.served(call.store().appSettings, call.localPort());
            }
        });
        server.on("POST", "v2/photos", call -> {
            call.requireUser();
            byte[] image = firstPart(call.header("Content-Type"), call.body());
            String id = call.store().newPhotoId();
            call.store().photos.put(id, image);
            ObjectNode answer = BackendServer.object();
            answer.put("id", id);
            answer.put("href", "http://127.0.0.1:" + call.localPort() + "/v2/photos/" + id);
            return "true".equals(call.query("foodrecognition")) ? FoodEndpoints.recognitionAnswer(answer) : answer;
        });
        server.on("GET", "v2/photos/{id}", call -> {
            byte[] image = call.store().photos.get(call.path("id"));
            if (image == null) {
                throw new ApiError(404, 404, "NOT_FOUND", null);
            }
            return Reply.bytes(200, "image/jpeg", image);
        });
        server.on("GET", "appsupport/terms", call -> Reply.text(200, "text/html; charset=utf-8", TERMS));
        server.on("GET", "appsupport/{packageName}/terms", call -> Reply.text(200, "text/html; charset=utf-8", TERMS));
        server.on("GET", "v2/referrals/history", call -> {
            JsonNode history = call.requireUser().data.get("referral_history");
            ObjectNode answer = BackendServer.object();
            answer.set("data", history != null ? history : BackendServer.JSON.createArrayNode());
            return answer;
        });
        server.on("GET", "v2/referrals/credits", call -> {
            JsonNode credits = call.requireUser().data.get("premium_credits");
            return BackendServer.object().put("credits", credits != null ? credits.asInt() : 0);
        });
        server.on("GET", "v2/assets/{product}", call -> {
            Store.User user = call.requireUser();
            // No purchase can be made against the stand-in: every product answers unpaid, unless a
            // test put an asset of that type in the user's data ("assets").
            ObjectNode answer = BackendServer.object();
            ArrayNode assets = answer.putArray("assets");
            for (JsonNode asset : user.data.getOrDefault("assets", BackendServer.JSON.createArrayNode())) {
                if (call.path("product").equals(asset.path("type").asText())) {
                    assets.add(asset.deepCopy());
                }
            }
            answer.put("status", assets.size() > 0 ? "active" : "inactive");
            return answer;
        });
        // The user's coaching questionnaire answers: GET lists them as {"data":[...]}, POST stores the
        // answers under a new "id" and answers it, PUT .../{id} replaces them and answers {"data":[...]}.
        server.on("GET", "v2/data/coaching_survey_onboarding", call -> {
            Store.User user = call.requireUser();
            ObjectNode answer = BackendServer.object();
            synchronized (user) {
                answer.set("data", surveys(user).deepCopy());
            }
            return answer;
        });
        server.on("POST", "v2/data/coaching_survey_onboarding", call -> {
            Store.User user = call.requireUser();
            ObjectNode survey = ((ObjectNode) call.json()).put("id", call.store().newPhotoId());
            synchronized (user) {
                surveys(user).add(survey);
            }
            return survey;
        });
        server.on("PUT", "v2/data/coaching_survey_onboarding/{id}", call -> {
            Store.User user = call.requireUser();
            ObjectNode survey = ((ObjectNode) call.json()).put("id", call.path("id"));
            synchronized (user) {
                ArrayNode surveys = surveys(user);
                for (int i = 0; i < surveys.size(); i++) {
                    if (surveys.get(i).path("id").asText().equals(call.path("id"))) {
                        surveys.set(i, survey);
                        ObjectNode answer = BackendServer.object();
                        answer.putArray("data").add(survey);
                        return answer;
                    }
                }
            }
            throw ApiError.inBody(404, "NOT_FOUND", "This item no longer exists.");
        });
        server.on("POST", "v2/events", call -> {
            JsonNode body = call.json();
            synchronized (call.store().events) {
                call.store().events.add(body);
            }
            return BackendServer.object().put("success", true);
        });
        server.on("POST", "v1/registerforpush", call -> {
            Store.User user = call.requireUser();
            String token = call.json().path("token").asText("");
            if (token.isEmpty()) {
                throw ApiError.inBody(400, "MISSING_TOKEN", null);
            }
            synchronized (user.pushTokens) {
                if (!user.pushTokens.contains(token)) {
                    user.pushTokens.add(token);
                }
            }
            ObjectNode answer = BackendServer.object();
            answer.putObject("meta").put("code", 200);
            return answer;
        });
    }

    /** Sign-in and sign-up with email and password; a temporary code; or a provider's token. */
    private static Object token(Call call) {
        Store store = call.store();
        String grant = call.param("grant_type");
        if ("password".equals(grant)) {
            String email = call.param("email");
            String password = call.param("password");
            if (email == null || !EMAIL.matcher(email.trim()).matches()) {
                throw ApiError.inBody(400, "INVALID_EMAIL", MSG_INVALID_EMAIL);
            }
            if (password == null || password.isEmpty()) {
                throw ApiError.inBody(400, "INVALID_PASSWORD", MSG_EMPTY_PASSWORD);
            }
            Store.User user;
            synchronized (store) {
                user = store.userByEmail(email);
                if ("true".equals(call.param("createAccount"))) {
                    if (user != null) {
                        throw ApiError.inBody(409, "EMAIL_EXISTS", MSG_EMAIL_TAKEN);
                    }
                    user = store.createUser(email, password);
                } else if (user == null) {
                    throw ApiError.inBody(404, "USER_NOT_FOUND", MSG_NO_ACCOUNT);
                } else if (!store.passwordMatches(user, password)) {
                    throw ApiError.inBody(401, "WRONG_PASSWORD", MSG_WRONG_PASSWORD);
                }
            }
            return session(store, user);
        }
        String code = call.param("code");
        if (call.param("sms") == null && code != null) {
            Store.User user = store.useTempCode(code);
            if (user == null) {
                throw ApiError.inBody(401, "INVALID_CODE", "This sign-in code is not valid.");
            }
            return session(store, user);
        }
        // Facebook, Google and SMS tokens can't be checked: those services are not here.
        throw ApiError.inBody(503, "PROVIDER_UNAVAILABLE", MSG_PROVIDER);
    }

    /** The content of a multipart body's first part (the whole body when it is not multipart). */
    static byte[] firstPart(String contentType, byte[] body) {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            return body;
        }
        String text = new String(body, java.nio.charset.StandardCharsets.ISO_8859_1);
        String boundary = "--" + contentType.substring(b + "boundary=".length()).replace("\"", "").trim();
        int start = text.indexOf("\r\n\r\n", text.indexOf(boundary));
        int end = text.indexOf("\r\n" + boundary, start);
        if (start < 0 || end < 0) {
            throw ApiError.inBody(400, "INVALID_UPLOAD", null);
        }
        return java.util.Arrays.copyOfRange(body, start + 4, end);
    }

    private static ObjectNode session(Store store, Store.User user) {
        ObjectNode answer = BackendServer.object();
        answer.put("user_id", user.id);
        answer.put("access_token", store.newToken(user));
        answer.put("token_type", "OAuth");
        return answer;
    }

    /**
     * Merges the sent fields into the stored profile (a field sent replaces the stored one; id,
     * email and created stay the backend's) and answers {"general": profile}.
     */
    private static Object updateProfile(Call call) throws Exception {
        Store.User user = call.requireUser();
        JsonNode sent = call.json();
        if (!sent.isObject()) {
            throw ApiError.inBody(400, "INVALID_PROFILE", null);
        }
        synchronized (user.profile) {
            Iterator<Map.Entry<String, JsonNode>> fields = sent.fields();
            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> field = fields.next();
                String name = field.getKey();
                if (!name.equals("id") && !name.equals("email") && !name.equals("created")) {
                    user.profile.set(name, field.getValue());
                }
            }
            ObjectNode answer = BackendServer.object();
            answer.set("general", user.profile.deepCopy());
            return answer;
        }
    }

    private static ArrayNode surveys(Store.User user) {
        return (ArrayNode) user.data.computeIfAbsent("coaching_survey_onboarding", k -> BackendServer.JSON.createArrayNode());
    }
}
