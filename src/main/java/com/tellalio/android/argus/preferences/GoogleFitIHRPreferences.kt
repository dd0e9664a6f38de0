/*
 * Combines the IHR settings with the Google Fit flag in one type.
 */
package com.tellalio.android.argus.preferences

interface GoogleFitIHRPreferences : IHRPreferences, GoogleFitPreferences
