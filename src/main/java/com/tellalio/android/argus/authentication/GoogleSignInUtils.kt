/*
 * Builds a GoogleApiClient for Google Sign-In that requests the user's email and adds the
 * Credentials API. It also persists an OAuth token string in a private SharedPreferences file. The
 * instance getter creates a new object on every read, so a client built on one instance is not
 * visible through another. The token lives in preferences, so it is shared across instances.
 */
package com.tellalio.android.argus.authentication

import android.content.Context
import android.content.SharedPreferences
import androidx.fragment.app.FragmentActivity
import com.tellalio.android.argus.utils.AppContextProvider
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.Scope
import com.google.android.gms.plus.Plus

class GoogleSignInUtils {
    /**
     * Null until buildGoogleApiClient runs. It is set to null again when that method gets a null
     * context.
     */
    var googleApiClient: GoogleApiClient? = null
        private set
    private val mSharedPreferences: SharedPreferences = AppContextProvider.getContext().getSharedPreferences(GOOGLE_PLUS_UTILS_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)

    fun buildGoogleApiClient(context: Context?,
                             connectionCallbacks: GoogleApiClient.ConnectionCallbacks?,
                             onConnectionFailedListener: GoogleApiClient.OnConnectionFailedListener?) {
        val gso: GoogleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build()
        // A context that is not a FragmentActivity throws ClassCastException here. With a non-null
        // context, a null connectionCallbacks throws at the !!. enableAutoManage ties connecting
        // and disconnecting to the activity's lifecycle.
        googleApiClient = (context as FragmentActivity?)?.let {
            GoogleApiClient.Builder(context!!)
                    .addConnectionCallbacks(connectionCallbacks!!)
                    .enableAutoManage(it, onConnectionFailedListener)
                    .addApi(Auth.CREDENTIALS_API)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .addScope(Scope(EMAIL_SCOPE))
                    .build()
        }
    }

    /**
     * When no token has been stored, the getter returns the key name itself as the default, not
     * null.
     */
    var token: String?
        get() = mSharedPreferences.getString(TOKEN_KEY, TOKEN_KEY)
        set(token) {
            // apply commits to memory at once and writes to disk in the background.
            mSharedPreferences.edit().putString(TOKEN_KEY, token).apply()
        }

    companion object {
        private const val EMAIL_SCOPE = "email"
        private const val OAUTH2_PREFIX = "oauth2:"
        private const val TOKEN_KEY = "TOKEN_KEY"

        const val TOKEN_SCOPE = OAUTH2_PREFIX + "profile"
        /**
         * Concatenates "oauth2:", the Plus login scope, a space and "email" into one scope string.
         */
        val TOKEN_DOWNLOAD_SCOPE = OAUTH2_PREFIX + Plus.SCOPE_PLUS_LOGIN + " " + EMAIL_SCOPE
        private val GOOGLE_PLUS_UTILS_SHARED_PREFERENCES_NAME = "GoogleSignInUtils"
        @JvmStatic
        val instance: GoogleSignInUtils
            get() = GoogleSignInUtils()
    }
}
