/*
 * Shows the questionnaire get-started screen. start puts a coach chat flag in the intent, and
 * onCreate reads that flag back before it binds a ClientQuestionnaireViewModel to the layout.
 * onCreate then asks the view model to fetch the glucose questionnaire. An event on
 * goBackNavigation closes the screen, and an event on clientQuestionnaireNavigation opens
 * ClientQuestionnairesActivity, passing the flag along.
 */
package com.tellalio.android.argus.client_questionnaire

import android.content.Intent
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.tellalio.android.argus.R
import com.tellalio.android.argus.databinding.ActivityClientquestionnaireGetstartedBinding
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.framework.DisposableActivity

class ClientQuestionnaireGetStartedActivity : DisposableActivity() {

    private lateinit var binding: ActivityClientquestionnaireGetstartedBinding
    private lateinit var viewModel : ClientQuestionnaireViewModel
    private var startCoachChat: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Reads the flag before any observer is registered, so it is already set when the
        // navigation event forwards it.
        initParameters()

        binding = DataBindingUtil.setContentView(this, R.layout.activity_clientquestionnaire_getstarted)
        viewModel = ViewModelProviders.of(
                this, ClientQuestionnaireViewModel.Factory(application, false)
        ).get(ClientQuestionnaireViewModel::class.java)

        binding.viewModel = viewModel

        viewModel.fetchGlucoseQuestionnaire()
        viewModel.goBackNavigation.observe(this, Observer {
            finish()
        })

        viewModel.clientQuestionnaireNavigation.observe(this, Observer {
            ClientQuestionnairesActivity.start(startCoachChat)
        })
    }

    private fun initParameters() {
        // The extras must be present: both start overloads always add the flag, and an intent with
        // no extras throws here.
        val bundle = intent.extras!!
        startCoachChat = bundle.getBoolean(START_COACH_CHAT_KEY)
    }

    companion object {
        private const val START_COACH_CHAT_KEY = "START_COACH_CHAT_KEY"

        @JvmStatic
        fun start() {
            start(false)
        }

        @JvmStatic
        fun start(startCoachChat: Boolean) {
            val context = AppContextProvider.getContext()

            val intent = Intent(context, ClientQuestionnaireGetStartedActivity::class.java)
            // NEW_TASK is set because the intent is started from the context returned by
            // AppContextProvider instead of from an activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra(START_COACH_CHAT_KEY, startCoachChat)
            context.startActivity(intent)
        }
    }
}
