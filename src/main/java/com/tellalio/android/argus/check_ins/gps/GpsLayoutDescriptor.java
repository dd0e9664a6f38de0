package com.tellalio.android.argus.check_ins.gps;

import java.util.ArrayList;

/**
 * The GPS tracking screen's layout: the saved layout resource and the elements shown in its
 * customizable slots, in slot order.
 */
public class GpsLayoutDescriptor {

    private final int layoutId;
    private final ArrayList<GpsTextViewHolderElement> elements;

    public GpsLayoutDescriptor(int layoutId, ArrayList<GpsTextViewHolderElement> elements) {
        this.layoutId = layoutId;
        this.elements = elements;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public ArrayList<GpsTextViewHolderElement> getElements() {
        return elements;
    }
}
