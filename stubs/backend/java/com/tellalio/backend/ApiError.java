package com.tellalio.backend;

import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * An error the app handles. It is answered as the app's error envelope,
 * {"error":{"code":..,"errorDetail":..,"details":{"android":<message for the user>}}}: with HTTP 200
 * for the errors the app reads from the body (its request parsers look for "error"), or with the
 * given HTTP status (401 for a missing or unknown token).
 */
public class ApiError extends RuntimeException {
    final int httpStatus;
    final int code;
    final String detail;
    final String userMessage;

    public ApiError(int httpStatus, int code, String detail, String userMessage) {
        super(detail);
        this.httpStatus = httpStatus;
        this.code = code;
        this.detail = detail;
        this.userMessage = userMessage;
    }

    /** An error carried in a 200 answer's body. */
    public static ApiError inBody(int code, String detail, String userMessage) {
        return new ApiError(200, code, detail, userMessage);
    }

    ObjectNode toEnvelope() {
        return envelope(code, detail, userMessage);
    }

    static ObjectNode envelope(int code, String detail, String userMessage) {
        ObjectNode root = BackendServer.object();
        ObjectNode error = root.putObject("error");
        error.put("code", code);
        error.put("errorDetail", detail);
        if (userMessage != null) {
            error.putObject("details").put("android", userMessage);
        }
        return root;
    }
}
