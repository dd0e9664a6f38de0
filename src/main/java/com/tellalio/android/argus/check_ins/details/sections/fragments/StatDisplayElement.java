package com.tellalio.android.argus.check_ins.details.sections.fragments;

/**
 * A stat as shown on screen: two lines of text (the value and its caption) and the icon name.
 */
public class StatDisplayElement {

    private final String firstLine;
    private final String secondLine;
    private final String icon;

    public StatDisplayElement(String firstLine, String secondLine, String icon) {
        this.firstLine = firstLine;
        this.secondLine = secondLine;
        this.icon = icon;
    }

    public String getFirstLine() {
        return firstLine;
    }

    public String getSecondLine() {
        return secondLine;
    }

    public String getIcon() {
        return icon;
    }
}
