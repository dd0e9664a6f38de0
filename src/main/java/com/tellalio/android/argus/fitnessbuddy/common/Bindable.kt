package com.tellalio.android.argus.fitnessbuddy.common

/**
 * Implemented by list view holders so an adapter can push one model into its views.
 */
interface Bindable<T> {
    /**
     * Binds data to the view elements
     *
     * @param model the data
     */
    fun bind(model: T)
}
