/*
 * Tab item that takes its icon from drawable resources, with a normal and a selected variant plus
 * an icon colour.
 */
package com.tellalio.android.argus.main_menu

import com.tellalio.android.argus.widget.NavigationItem

class DrawableIconTabItem(
    title: String,
    val icon: Int,
    val selectedIcon: Int,
    val iconColor: Int,
    color: Int,
    selectedColor: Int
) : TabItem(title, color, selectedColor) {

    override fun bind(tabs: NavigationItem) {
        // The base call is made first, so the title and colours are set before the icon
        // properties.
        super.bind(tabs)

        tabs.setIconColor(iconColor)
        tabs.setIconDrawable(icon)
        tabs.setSelectedIconDrawable(selectedIcon)
    }
}
