/*
 * A tab item that shows a font-glyph icon, given as the iconCode text, next to the title and
 * colours that TabItem binds.
 */
package com.tellalio.android.argus.main_menu

import androidx.annotation.ColorInt

import com.tellalio.android.argus.widget.NavigationItem

class FontIconTabItem(
    title: String,
    val iconCode: String,
    @ColorInt color: Int,
    @ColorInt selectedColor: Int
) : TabItem(title, color, selectedColor) {
    override fun bind(tabs: NavigationItem) {
        super.bind(tabs)
        // Runs after the base binding, so the icon text is applied after whatever TabItem.bind
        // sets on the same item.
        tabs.setTextIcon(iconCode)
    }
}
