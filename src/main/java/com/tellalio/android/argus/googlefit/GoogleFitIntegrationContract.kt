/*
 * Defines the view and presenter roles for the Google Fit integration screen, plus the integer
 * status codes the presenter passes to View.setConnectionStatus.
 */
package com.tellalio.android.argus.googlefit

interface GoogleFitIntegrationContract {

    interface View {

        fun setConnectionStatus(status: Int)

        fun showAuthorizationError()

        fun showGoogleFitError()

        fun showOfflineError()

        fun setConnectionButtonVisible(visible: Boolean)

        fun setDisconnectButtonVisible(visible: Boolean)
    }

    interface Presenter {

        fun onCreate(screenRequestedFrom: String?)

        fun onResume()

        fun onDestroy()

        fun onConnectionRequest()

        fun onDisconnectRequest()

    }

    companion object {

        /**
         * These are plain Int codes rather than an enum, so setConnectionStatus accepts any Int.
         */
        const val STATUS_CONNECTED = 0

        const val STATUS_CONNECTING = 1

        const val STATUS_DISCONNECTED = 2

    }

}
