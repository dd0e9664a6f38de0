/*
 * Works as a relay with no layout of its own. On creation it builds an email whose subject is the
 * app name followed by " suggestion", with an empty body, addressed to the support constant. It
 * offers that email through a chooser and then finishes.
 */
package com.tellalio.android.argus.rate

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.tellalio.android.argus.R
import com.tellalio.android.argus.utils.SendEmailIntentBuilder

/**
 * Opens the user's mail app with a suggestion addressed to support, then closes.
 */
class SuggestionActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val subject = getString(R.string.app_name) + " suggestion"
        val email = SendEmailIntentBuilder().build(subject, "", SUPPORT_EMAIL)
        try {
            // The chooser lets the user pick a mail app. When no app can take the intent, the
            // catch shows a short toast instead of letting the activity crash.
            startActivity(Intent.createChooser(email, subject))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, "Problem with sending email", Toast.LENGTH_SHORT).show()
        }
        // Runs after both the success and the failure path, so this activity does not linger
        // behind the mail app.
        finish()
    }

    companion object {
        private const val SUPPORT_EMAIL = "support@mail.example"

        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, SuggestionActivity::class.java))
        }
    }
}
