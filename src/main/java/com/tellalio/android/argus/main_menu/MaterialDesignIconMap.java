package com.tellalio.android.argus.main_menu;

import java.util.HashMap;
import java.util.Map;

/**
 * Names of the icons of the material design icon font (assets fonts/material_design_set.ttf)
 * mapped to the strings that draw them in that font. A name the map does not hold gives an empty
 * string.
 */
public final class MaterialDesignIconMap {

    public static final MaterialDesignIconMap instance = new MaterialDesignIconMap();

    private final Map<String, String> icons = new HashMap<>();

    public static MaterialDesignIconMap getInstance() {
        return instance;
    }

    private MaterialDesignIconMap() {
        icons.put("arrow_left", "\u2190");
        icons.put("check", "\u2713");
        icons.put("close", "\u2715");
        icons.put("pencil", "\u270E");
        icons.put("magnify", "\u25CB");
        icons.put("account_multiple", "\u263B");
        icons.put("account-plus", "\u271A");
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
}
