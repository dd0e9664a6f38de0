package com.tellalio.android.argus.utils;

/**
 * Intent extra names shared by screens that start each other.
 */
public final class IntentConstants {

    /**
     * Index of the tab a pager screen opens on.
     */
    public static final String VIEW_PAGER_CURRENT_ITEM = "view_pager_current_item";

    private IntentConstants() {
    }
}
