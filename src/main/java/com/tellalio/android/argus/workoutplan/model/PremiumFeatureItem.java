/*
 * Reads one upsell card from a loosely typed map. Each field goes through asString or lines, which
 * drop values of the wrong type instead of failing. The constructor is the only place values are
 * read, and all fields are final. ColoredText reads the button and banner submaps the same way.
 */
package com.tellalio.android.argus.workoutplan.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * One premium feature card of the workout plan upsell, read from an entry of the remote
 * plan-settings data: title, detail and description lines, background image, the plan button's
 * text and colors, and an optional banner.
 */
public class PremiumFeatureItem {

    /** Text with its text and background colors, as the button and the banner carry them. */
    public static class ColoredText {
        private final String text;
        private final String textColor;
        private final String background;
        private final String productId;

        /**
         * A null map gives all-null fields, so a card with no "plan_button" entry still has a
         * non-null planButton whose getters return null.
         */
        ColoredText(Map<String, Object> entry) {
            text = entry == null ? null : asString(entry.get("text"));
            textColor = entry == null ? null : asString(entry.get("text_color"));
            background = entry == null ? null : asString(entry.get("background"));
            productId = entry == null ? null : asString(entry.get("product_id"));
        }

        public String getText() {
            return text;
        }

        public String getTextColor() {
            return textColor;
        }

        public String getBackground() {
            return background;
        }

        public String getProductId() {
            return productId;
        }
    }

    private final String title;
    private final List<String> details;
    private final List<String> description;
    private final String backgroundImageUrl;
    private final ColoredText planButton;
    private final ColoredText banner;

    @SuppressWarnings("unchecked")
    public PremiumFeatureItem(Map<String, Object> entry) {
        // The entry itself must not be null.
        title = asString(entry.get("title"));
        details = lines(entry.get("details"));
        description = lines(entry.get("description"));
        backgroundImageUrl = asString(entry.get("background_image_url"));
        // The cast is unchecked. A missing value passes as null, but a non-map value such as a
        // String throws ClassCastException.
        planButton = new ColoredText((Map<String, Object>) entry.get("plan_button"));
        Object bannerEntry = entry.get("banner");
        // banner is null when the entry is absent or is not a map.
        banner = bannerEntry instanceof Map ? new ColoredText((Map<String, Object>) bannerEntry) : null;
    }

    /**
     * Numbers, booleans and other non-strings become null rather than their text.
     */
    private static String asString(Object value) {
        return value instanceof String ? (String) value : null;
    }

    /**
     * A single string becomes a one-item list, and a list keeps only its strings: ["a", 3, "b"]
     * gives ["a", "b"]. Anything else gives an empty list, so the lists are never null.
     */
    private static List<String> lines(Object value) {
        if (value instanceof String) {
            // singletonList cannot be changed, unlike the ArrayList returned for a list value.
            return Collections.singletonList((String) value);
        }
        List<String> result = new ArrayList<>();
        if (value instanceof List) {
            for (Object line : (List<?>) value) {
                if (line instanceof String) {
                    result.add((String) line);
                }
            }
        }
        return result;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getDetails() {
        return details;
    }

    public List<String> getDescription() {
        return description;
    }

    public String getBackgroundImageUrl() {
        return backgroundImageUrl;
    }

    public ColoredText getPlanButton() {
        return planButton;
    }

    public ColoredText getBanner() {
        return banner;
    }
}
