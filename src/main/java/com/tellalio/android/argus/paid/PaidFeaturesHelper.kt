package com.tellalio.android.argus.paid

/**
 * Process-wide holder of the paid flag. isPaidApp can only be set through initialize.
 */
object PaidFeaturesHelper {

    private var initialized: Boolean = false

    /**
     * Method for initialization, must be called in application class from application onCreate method
     * @param isPaidApp flag telling whether the currently run application is the paid one
     */
    fun initialize(isPaidApp: Boolean) {
        initialized = true
        this.isPaidApp = isPaidApp
    }

    /**
     *  flag if the currently run application needs to be paid one or not
     *  getter throws if helper not initialized to catch when someone forgot to init this
     */
    var isPaidApp: Boolean = false
        get() {
            // Throws on a read before initialize, so a missing init fails loudly instead of
            // quietly reading false.
            if (!initialized) throw IllegalArgumentException("You forgot to initialize Paid Features Helper, do it in app application onCreate!")
            return field
        }
        private set
}
