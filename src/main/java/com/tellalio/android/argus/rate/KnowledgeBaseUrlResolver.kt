package com.tellalio.android.argus.rate

/**
 * Resolves the Help Center URL to open.
 */
interface KnowledgeBaseUrlResolver {
    fun resolve(): String

    /**
     * Implementation returning a fixed Help Center category URL.
     */
    class Default : KnowledgeBaseUrlResolver {
        /**
         * The same URL is returned on every call, whatever the device locale.
         */
        override fun resolve(): String = "https://support.example/hc/en-us/categories/360002170972-Help-Center"
    }
}
