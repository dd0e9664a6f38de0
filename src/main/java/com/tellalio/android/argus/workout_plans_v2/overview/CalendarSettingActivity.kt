/*
 * Shows plan settings as an expandable list with two groups: a Workout Settings group filled from
 * CalendarSettingViewModel, and a fixed last More Options group holding Reset Plan. A child click
 * in any group except the last opens WorkoutPlansOnboarding at a step chosen by the child's
 * position. In the last group, child 0 asks for confirmation, shows a progress dialog and asks the
 * view model to create a schedule; any other child switches to the old plans and closes the
 * screen. Any emission of the schedule id closes the screen too. The view model is reloaded on
 * every resume and cleaned up on destroy.
 */
package com.tellalio.android.argus.workout_plans_v2.overview

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.ExpandableListView

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders

import com.tellalio.android.argus.R
import com.tellalio.android.argus.common.ColorUtils
import com.tellalio.android.argus.common.ToolbarActivity
import com.tellalio.android.argus.utils.DialogUtils
import com.tellalio.android.argus.utils.TintDrawableHelper
import com.tellalio.android.argus.workout_plans_v2.overview.adapter.CalendarSettingAdapter
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlansUIManager
import com.tellalio.android.argus.workoutplans.onboardings.WorkoutPlansOnboarding

class CalendarSettingActivity : ToolbarActivity() {
    private lateinit var adapter: CalendarSettingAdapter
    /**
     * This group is always passed last to the adapter, which lets the click handler find it with
     * groupCount - 1.
     */
    private val defaultGroup = WorkoutSettingGroup("More Options", listOf(WorkoutSetting("Reset Plan", "")))
    private lateinit var dialogUtils: DialogUtils

    lateinit var viewModel: CalendarSettingViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_workout_plan_v2_setting)
        dialogUtils = DialogUtils(this)

        viewModel = ViewModelProviders.of(this).get(CalendarSettingViewModel::class.java)
        // Runs before the adapter is created below. The LiveData observers only receive values
        // once the activity is at least started, which is after onCreate returns.
        setupViewModel(viewModel)

        setupActionBar(getString(R.string.fb_workout_player_calendar_setting_title))

        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.white))

        // Builds the back arrow tinted with the accent blue to match the title text on the white
        // toolbar.
        val drawable = TintDrawableHelper(this).getControlDrawable(null,
                                                                   ContextCompat.getColor(this,
                                                                                          R.color.fitness_buddy_accent_blue),
                                                                   null,
                                                                   R.drawable.abc_ic_ab_back_material)
        toolbar.navigationIcon = drawable

        toolbarTitleView.setTextColor(ContextCompat.getColor(this, R.color.fitness_buddy_accent_blue))
        ColorUtils.setStatusBarColor(this, Color.BLACK, Color.BLACK)

        // Until the settings arrive only this group exists, so groupCount - 1 is 0 and a click in
        // group 0 is handled as the More Options group.
        adapter = CalendarSettingAdapter(this, listOf(defaultGroup))

        val listView = findViewById<ExpandableListView>(R.id.setting_list_view)
        listView.setAdapter(adapter)
        findViewById<ExpandableListView>(R.id.setting_list_view).expandGroup(0)
        findViewById<ExpandableListView>(
                R.id.setting_list_view).setOnChildClickListener(ExpandableListView.OnChildClickListener { parent, v, groupPosition, childPosition, id ->
            if (groupPosition != adapter.groupCount - 1) {
                // Children 0 to 2 open onboarding with 1 and child 3 with 2. Any later child uses
                // the no-argument start.
                when (childPosition) {
                    0, 1, 2 ->{
                        WorkoutPlansOnboarding.start(this, 1)
                    }
                    3 -> {
                        WorkoutPlansOnboarding.start(this, 2)
                    }
                    else -> {
                        WorkoutPlansOnboarding.start(this)
                    }
                }
            } else {
                if (childPosition == 0) {
                    val builder = AlertDialog.Builder(this)
                    with(builder)
                    {
                        setTitle(R.string.are_you_sure)
                        setMessage(R.string.reset_plan)

                        setNegativeButton(getString(R.string.action_cancel)) { dialog, _ ->
                            dialog.cancel()
                        }

                        setPositiveButton(getString(R.string.action_ok)) { dialog, _ ->
                            dialog.dismiss()

                            // This dialog is cleared in the schedule-id observer in
                            // setupViewModel, just before the activity finishes.
                            this@CalendarSettingActivity.dialogUtils.showDialog(this@CalendarSettingActivity, R.string.prepare_schedule)
                            viewModel.createSchedule()
                        }

                        create().show()
                    }
                } else {
                    // The callback shows the workout plans screen and then finishes this one.
                    viewModel.changeToOldPlans {
                        WorkoutPlansUIManager.getInstance().showWorkoutPlans()
                        finish()
                    }
                }
            }
            // Returning false tells the ExpandableListView the click was not consumed.
            false
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.cleanup()
    }

    override fun onResume() {
        super.onResume()
        // This runs on the first resume too, after init was called from onCreate.
        viewModel.reload()
    }
    private fun setupViewModel(viewModel: CalendarSettingViewModel) {
        // init must come before getSettingList and observeUserPlanScheduleIdChanges are read.
        viewModel.init()
        val settingsLiveData = viewModel.getSettingList()

        settingsLiveData.observe(this, androidx.lifecycle.Observer { workoutSettingList ->
            val group = WorkoutSettingGroup("Workout Settings", workoutSettingList)
            // The order matters: the fixed group must stay last for the click handler's groupCount
            // - 1 check.
            adapter.setData(listOf(
                    group, defaultGroup))
            // setData replaces the groups, so both are expanded again after each update.
            findViewById<ExpandableListView>(R.id.setting_list_view).expandGroup(0)
            findViewById<ExpandableListView>(R.id.setting_list_view).expandGroup(1)
            adapter.notifyDataSetChanged()
        })

        // Any emitted value closes the screen, including the one that follows a Reset Plan
        // confirmation.
        viewModel.observeUserPlanScheduleIdChanges().observe(this, androidx.lifecycle.Observer {
            this.dialogUtils.clearDialog()

            finish()
        })
    }

    companion object {

        @JvmOverloads
        fun start(context: Context, vararg intentFlags: Int) {
            val intent = Intent(context, CalendarSettingActivity::class.java)

            for (flag in intentFlags) {
                intent.addFlags(flag)
            }

            context.startActivity(intent)
        }
    }
}
