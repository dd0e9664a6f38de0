package com.tellalio.android.argus.main_menu;

import java.util.HashMap;
import java.util.Map;

/**
 * Names of the icons of the argus icon font (assets fonts/argus_set.ttf) mapped to the strings
 * that draw them in that font. A name the map does not hold gives an empty string, so callers can
 * hide the icon.
 */
public final class ArgusIconMap {

    private static final ArgusIconMap INSTANCE = new ArgusIconMap();

    private final Map<String, String> icons = new HashMap<>();

    public static ArgusIconMap getInstance() {
        return INSTANCE;
    }

    private ArgusIconMap() {
        // navigation and actions
        put("\u2715", "close");
        put("\u2716", "argus-close2", "delete2");
        put("\u2717", "cancel");
        put("\u2718", "web-deselect-cover-photo");
        put("\u2713", "argus-selected");
        put("\u2714", "argus-selected2", "argus-checkmark", "FOLLOWING_ICON_NAME");
        put("\u25B6", "next", "play");
        put("\u25C0", "prev");
        put("\u25A0", "pause", "stop", "lock", "argus-FB-tab-plans-ON");
        put("\u25A1", "layers", "copy", "argus-calendar", "argus-FB-tab-plans-OFF");
        put("\u2193", "download", "import", "lose-weight");
        put("\u2197", "argus-share-more", "steps");
        put("\u21BA", "argus-running-history");
        put("\u21BB", "clock");
        put("\u2195", "argus-continuous-bg");
        put("\u2194", "argus-pair-meter-2");
        put("\u271A", "argus_plus", "add-activity", "argus-add-challenge", "FOLLOW_ICON_NAME", "ADD_FRIEND_ICON_NAME");
        put("\u270E", "edit", "knowledge_base");
        put("\u2709", "COMMENTS", "newsfeed_chat");
        put("\u2026", "argus-main-nav");
        put("\u25CB", "magnifying-glass");
        put("\u00A6", "argus_barcode");
        put("\u25CE", "argus_camera", "argus_logo", "cholestrol");
        put("\u25CD", "argus-LC-logo", "tellalio_icon", "oils");
        put("i", "argus-web-info");
        // health
        put("\u2661", "HEART");
        put("\u2665", "HEART_FILLED");
        put("\u2764", "argus-heart-rate", "heartrate2", "blood-sugar", "GB-bloodpressure");
        put("\u2697", "argus-GB-glucose2", "GB-A1C", "argus-ketones");
        put("\u2695", "argus-GB-medication");
        put("\u2696", "weight", "argus-weight", "argus-body-metrics");
        put("\u25B2", "argus-GB-carbs");
        put("\u25CF", "protein", "hex");
        put("\u25CC", "sodium", "grains");
        put("\u2615", "smart-food-2", "goal2", "ate_late");
        put("\u2606", "sleep_icon", "before_bed", "FB-favOFF", "argus-bookmark");
        put("\u2605", "premium", "FB-favON", "argus-bookmark-on");
        put("\u2601", "soundscape");
        put("\u2600", "highlights");
        // activity and fitness
        put("\u26A1", "running", "activities", "workout", "get-active");
        put("\u2692", "FB-chest", "FB-arms", "FB-core", "FB-lowerbody", "FB-bosuball", "FB-maschine",
                "FB-resistancebend", "gain-muscle");
        put("\u2694", "argus-nav-challenges-off-2");
        put("\u2691", "USER_CUSTOM_TAG", "goals");
        put("\u2690", "argus-L-tags");
        put("\u2693", "location", "argus-gps-duration-full");
        // people and app
        put("\u2642", "argus_boy");
        put("\u2640", "argus-fb-girl");
        put("\u263B", "FRIENDS_ICON_NAME", "argus-groups-on");
        put("\u263A", "tag-friends");
        put("\u2666", "gift");
        put("\u2699", "technical_suggestion", "argus-custom");
        put("\u26A0", "report_bug");
        put("\u20AC", "argus-payment-processing");
    }

    private void put(String glyph, String... names) {
        for (String name : names) {
            icons.put(name, glyph);
        }
    }

    /**
     * The glyph string of the named icon, or an empty string for a name the font has no icon for.
     */
    public String get(String name) {
        if (name == null) {
            return "";
        }
        String glyph = icons.get(name);
        return glyph != null ? glyph : "";
    }

    /**
     * The character of a code written as an escape, "\\u" and four hex digits (for example
     * "\\u2605"). A code that cannot be read gives a space.
     */
    public char getAZBIcon(String escapedCode) {
        if (escapedCode == null) {
            return ' ';
        }
        String hex = escapedCode.startsWith("\\u") ? escapedCode.substring(2) : escapedCode;
        try {
            return (char) Integer.parseInt(hex.trim(), 16);
        } catch (NumberFormatException e) {
            return ' ';
        }
    }
}
