/*
 * Describes one menu option: a string resource id for its label, an icon key, a color resource id
 * and the action run when the option is chosen.
 */
package com.tellalio.android.argus.fab;

public class FabOptionMenuItem {
    public final int text;
    public final String icon;
    public final int backgroundColor;
    private final Runnable onClick;

    public FabOptionMenuItem(int text, String icon, int backgroundColor, Runnable onClick) {
        this.text = text;
        this.icon = icon;
        this.backgroundColor = backgroundColor;
        this.onClick = onClick;
    }

    public void executeAction() {
        // Throws NullPointerException if the item was built with a null action.
        onClick.run();
    }
}
