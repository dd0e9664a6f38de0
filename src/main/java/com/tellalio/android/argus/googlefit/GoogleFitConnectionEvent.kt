package com.tellalio.android.argus.googlefit

/**
 * Outcome of enabling the Google Fit integration, as emitted by [GoogleFitService.enableIntegration].
 */
enum class GoogleFitConnectionEvent {
    CONNECTED,
    DISCONNECTED,
    AUTHORIZATION_FAILURE,
    PLAY_SERVICES_FAILURE,
    MISSING_ANDROID_PERMISSION,
    INTERNET_FAILURE
}
