/*
 * Lets a screen toggle its loading indicator through one method, with showLoading and hideLoading
 * as defaults that delegate to it.
 */
package com.tellalio.android.argus.common

interface Loadable {
    fun setLoadingVisible(visible: Boolean)
    fun showLoading() {
        setLoadingVisible(true)
    }

    fun hideLoading() {
        setLoadingVisible(false)

    }
}
