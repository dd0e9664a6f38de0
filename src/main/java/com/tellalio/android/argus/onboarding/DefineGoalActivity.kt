/*
 * Goal-choice onboarding screen. It wires three goal tiles to a DefineGoalsPresenter, which logs
 * the choice to Facebook app events and calls back showActualWeightSetupView or
 * showLevelsSetupView to open the next setup step. The close cross only finishes the screen, and
 * completeLater finishes it and opens MainActivity.
 */
package com.tellalio.android.argus.onboarding

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat

import com.tellalio.android.argus.R
import com.tellalio.android.argus.common.ColorUtils
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.main_menu.MainActivity
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.facebook.appevents.AppEventsLogger

import kotlinx.android.synthetic.main.activity_define_goals.*

class DefineGoalActivity : BaseOnboardingActivity(), DefineGoalsContract.View {
    private lateinit var presenter: DefineGoalsContract.Presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The two literals differ, so this test is true and fullscreen setup always runs. The
        // status-bar branch below likewise always takes its else path, leaving completeLater
        // visible.
        if (!"GB".equals("CM", ignoreCase = true)) {
            UiUtils.setupFullscreen(this)
        }

        setContentView(R.layout.activity_define_goals)

        val eventsLogger = AppEventsLogger.newLogger(this)
        // The presenter gets this activity as both context and view, and keeps the view until
        // onDestroy.
        presenter = DefineGoalsPresenter(this, this, eventsLogger)

        UiUtils.changeDrawableBackground(findViewById(R.id.loseWeightLayout), this, R.color.calories_color)
        UiUtils.changeDrawableBackground(findViewById(R.id.buildMuscleLayout), this, R.color.darker_blue)
        UiUtils.changeDrawableBackground(findViewById(R.id.beActiveLayout), this, R.color.white)

        if("GB".equals("CM", ignoreCase = true)){
            ColorUtils.setStatusBarColor(
                    this,
                    ContextCompat.getColor(this, R.color.calories_color),
                    ContextCompat.getColor(this, R.color.calories_color)
            )

            completeLater.visibility = View.GONE
        }else{
            completeLater.visibility = View.VISIBLE
        }

        val cross = findViewById<CenteredCustomFontView>(com.cyvoria.glucosebuddyfree.R.id.cross)
        cross.text = ArgusIconMap.getInstance().get("close")
        cross.setOnClickListener { finish() }

        completeLater.setOnClickListener {
            finish()
            MainActivity.start(this)
        }

        argus_logo.text = ArgusIconMap.getInstance().get("argus_logo")

        loseWeightLayout.setOnClickListener { presenter.loseWeightClick() }
        buildMuscleLayout.setOnClickListener { presenter.buildMuscleClick() }
        beActiveLayout.setOnClickListener { presenter.beActiveClick() }
    }


    // Lets the presenter drop its reference to this view.
    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }

    // completeLater serves as this screen's next button.
    override fun getNextButton(): View {
        return completeLater
    }

    override fun showActualWeightSetupView() {
        ActualWeightSetupActivity.start(this)
    }

    override fun showLevelsSetupView() {
        LevelsSetup.start(this)
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, DefineGoalActivity::class.java)
            context.startActivity(intent)
        }
    }
}
