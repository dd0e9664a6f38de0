/*
 * Single read-write flag that each app's preference class implements.
 */
package com.tellalio.android.argus.preferences

interface GoogleFitPreferences {

    var isGoogleFitIntegrationEnabled: Boolean
}
