/*
 * Fills the options list from SecretSettingsPreferences when the fragment is created, and writes
 * each edited value straight back. onCreate adds one editable text option and three switches, each
 * under an id from the companion and showing its stored value. It then registers itself as the
 * listener. onOptionValueChanged routes each id to the matching setter. Requests to launch a URI
 * are declined.
 */
package com.tellalio.android.argus.secret_settings

import android.net.Uri
import android.os.Bundle
import com.tellalio.android.argus.fragments.OptionsFragment
import com.tellalio.android.argus.preferences.SecretSettingsPreferences
import com.tellalio.android.argus.settings.SettingsFragment

/**
 * The secret (developer) settings: the API server, gzip of uploaded content, the sync notification
 * and debug instrumentation, each kept in [SecretSettingsPreferences].
 */
class SecretSettingsFragment : SettingsFragment(), OptionsFragment.OnOptionValueChangeListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val prefs = SecretSettingsPreferences.getInstance(requireContext())
        // The server is edited as the text form of the stored URI.
        addOptionWithEditableTextValue(OPTION_ID_SERVER, true, true, "Server", prefs.serverUri.toString())
        addOptionWithSwitchValue(OPTION_ID_GZIP, true, "Gzip uploaded content", prefs.isServerGZIPContentEnabled)
        addOptionWithSwitchValue(OPTION_ID_SYNC_NOTIFICATION, true, "Sync notification", prefs.isSyncNotificationEnabled)
        addOptionWithSwitchValue(OPTION_ID_DEBUG_INSTRUMENTATION, true, "Debug instrumentation", prefs.isDebugInstrumentationEnabled)
        setOnOptionValueChangeListener(this)
    }

    override fun onOptionValueChanged(optionsFragment: OptionsFragment?, optionId: Int, oldValue: Any?, newValue: Any?) {
        val prefs = SecretSettingsPreferences.getInstance(requireContext())
        // Ids not listed here are ignored and leave the preferences untouched.
        when (optionId) {
            // An empty or relative server resets it to the built-in one.
            OPTION_ID_SERVER -> prefs.setServerUri(Uri.parse(newValue?.toString()?.trim() ?: ""))
            // Switch options are expected to deliver a Boolean; a null or non-Boolean value would
            // make this cast throw.
            OPTION_ID_GZIP -> prefs.setServerGZIPContentEnabled(newValue as Boolean)
            OPTION_ID_SYNC_NOTIFICATION -> prefs.setSyncNotificationEnabled(newValue as Boolean)
            OPTION_ID_DEBUG_INSTRUMENTATION -> prefs.setDebugInstrumentationEnabled(newValue as Boolean)
        }
    }

    /**
     * Returning false reports that this fragment does not handle the launch itself.
     */
    override fun onOptionValueLaunchUri(optionsFragment: OptionsFragment?, optionId: Int, launchUri: Uri?): Boolean = false

    companion object {
        /**
         * The ids only need to be distinct. The same number links an option added in onCreate to
         * its branch in onOptionValueChanged.
         */
        private const val OPTION_ID_SERVER = 1
        private const val OPTION_ID_GZIP = 2
        private const val OPTION_ID_SYNC_NOTIFICATION = 3
        private const val OPTION_ID_DEBUG_INSTRUMENTATION = 4

        @JvmStatic
        fun newInstance(): SecretSettingsFragment = SecretSettingsFragment()
    }
}
