/*
 * Base class for navigation tabs: bind pushes the title and both colors into a NavigationItem, and
 * subclasses may override it.
 */
package com.tellalio.android.argus.main_menu

import com.tellalio.android.argus.widget.NavigationItem

abstract class TabItem(val title: String, val color: Int, val selectedColor: Int) {
    open fun bind(tabs: NavigationItem) {
        tabs.setColor(color)
        tabs.setSelectedColor(selectedColor)
        tabs.setText(title)
    }
}
