package com.tellalio.backend;

import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * The feedback form the rater's "Send feedback" opens in the app's web view, on the address
 * BuildConfig.FEEDBACK_FORM_URL names: GET feedback/viewform is a plain form (email and message);
 * POST feedback/formResponse keeps the fields sent in {@link Store#feedback} and thanks the user.
 */
final class FeedbackEndpoints {

    private static final String FORM = "<html><body><h1>Send us your feedback</h1>"
            + "<form method=\"post\" action=\"formResponse\">"
            + "<p><label>Your email <input type=\"email\" name=\"email\"></label></p>"
            + "<p><label>What went wrong? <textarea name=\"message\"></textarea></label></p>"
            + "<p><input type=\"submit\" value=\"Send\"></p></form></body></html>";

    private FeedbackEndpoints() {
    }

    static void register(BackendServer server) {
        server.on("GET", "feedback/viewform", call -> Reply.text(200, "text/html; charset=utf-8", FORM));
        server.on("POST", "feedback/formResponse", call -> {
            ObjectNode sent = BackendServer.object();
            call.form().forEach(sent::put);
            synchronized (call.store().feedback) {
                call.store().feedback.add(sent);
            }
            return Reply.text(200, "text/html; charset=utf-8",
                    "<html><body><h1>Thank you</h1><p>Your feedback was sent.</p></body></html>");
        });
    }
}
