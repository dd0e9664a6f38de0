package com.tellalio.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/** What the backend stand-in holds, in memory: users, their tokens and their data. */
public final class Store {

    /** One account. Endpoint classes keep their per-user data in {@link #data}, under a name of their own. */
    public static final class User {
        public final String id;
        public final String email;
        final String passwordHash;
        /** The profile as the app sends and reads it on v2/users/me. */
        public final ObjectNode profile;
        public final Map<String, JsonNode> data = new ConcurrentHashMap<>();
        public final List<String> pushTokens = new ArrayList<>();

        User(String id, String email, String passwordHash, ObjectNode profile) {
            this.id = id;
            this.email = email;
            this.passwordHash = passwordHash;
            this.profile = profile;
        }
    }

    private final Map<String, User> usersById = new ConcurrentHashMap<>();
    private final Map<String, User> usersByEmail = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> tempCodes = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);
    private final SecureRandom random = new SecureRandom();

    /** Analytics events the app posted, in order. */
    public final ArrayNode events = BackendServer.JSON.createArrayNode();
    /** Remote app settings: setting name -> {"value": ...}, as the app reads them. */
    public final ObjectNode appSettings = BackendServer.object();
    /** Uploaded photos by id (v2/photos). */
    public final Map<String, byte[]> photos = new ConcurrentHashMap<>();
    /** The feedback forms sent (FeedbackEndpoints), each as its fields. */
    public final ArrayNode feedback = BackendServer.JSON.createArrayNode();
    /** Emails the backend was asked to send a password reset to. */
    public final List<String> passwordResets = new ArrayList<>();

    Store() {
        appSettings.setAll(RemoteSettings.defaults());
        appSettings.putObject("a1c-enabled").put("value", true);
        appSettings.putObject("provider-code-enabled").putObject("value").put("enabled", false);
        appSettings.putObject("override-provider-code-purchase").put("value", false);
        appSettings.putObject("provider-code-location-request").put("value", false);
    }

    static String normalizeEmail(String email) {
        return email == null ? null : email.trim().toLowerCase(Locale.US);
    }

    public User userByEmail(String email) {
        String key = normalizeEmail(email);
        return key == null ? null : usersByEmail.get(key);
    }

    public User userById(String id) {
        return id == null ? null : usersById.get(id);
    }

    /** Every account (the plans search and followers lists). */
    public java.util.Collection<User> users() {
        return usersById.values();
    }

    public synchronized User createUser(String email, String password) {
        String id = Long.toString(ids.incrementAndGet());
        ObjectNode profile = BackendServer.object();
        profile.put("id", id);
        profile.put("email", email.trim());
        profile.put("created", System.currentTimeMillis());
        profile.put("email_confirmed", false);
        User user = new User(id, email.trim(), hash(id, password), profile);
        usersById.put(id, user);
        usersByEmail.put(normalizeEmail(email), user);
        return user;
    }

    public boolean passwordMatches(User user, String password) {
        return user.passwordHash != null && user.passwordHash.equals(hash(user.id, password));
    }

    public String newPhotoId() {
        return Long.toString(ids.incrementAndGet());
    }

    public String newToken(User user) {
        String token = randomString();
        tokens.put(token, user.id);
        return token;
    }

    public User userForToken(String token) {
        String id = token == null ? null : tokens.get(token);
        return userById(id);
    }

    public boolean revokeToken(String token) {
        return token != null && tokens.remove(token) != null;
    }

    /** A one-time code that signs the user in on another device (v2/token/tempcode). */
    public String newTempCode(User user) {
        String code = randomString().substring(0, 8);
        tempCodes.put(code, user.id);
        return code;
    }

    public User useTempCode(String code) {
        return code == null ? null : userById(tempCodes.remove(code));
    }

    private String randomString() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String hash(String salt, String password) {
        if (password == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(salt.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest.digest(password.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
