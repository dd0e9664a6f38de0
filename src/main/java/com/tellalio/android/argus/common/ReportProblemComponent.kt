/*
 * Shows a bottom-anchored support dialog over a given activity, with rows for a knowledge base, a
 * suggestion form, a bug report and cancel. The component implements the presenter's Screen, so
 * the presenter reaches the host activity through getActivity. The check-ins handed to report go
 * to the presenter only when the bug-report row is tapped. Each other row either opens an activity
 * or just closes the dialog.
 */
package com.tellalio.android.argus.common

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.rate.KnowledgeBaseActivity
import com.tellalio.android.argus.rate.SuggestionActivity
import com.tellalio.android.argus.rate.TechnicalSupportPresenter
import com.tellalio.android.argus.view.CenteredCustomFontView

class ReportProblemComponent(private val activity: Activity) : TechnicalSupportPresenter.Screen {

    override fun getActivity(): Activity = activity

    /**
     * One presenter per component, so repeated report calls share it.
     */
    val technicalSupportPresenter = TechnicalSupportPresenter()

    fun report(checkIns: List<ICheckIn>) {

        val view = activity.layoutInflater.inflate(R.layout.custom_dialog_technical_support, null)
        val dialog = Dialog(activity, R.style.MaterialDialogSheet)
        dialog.setContentView(view)
        dialog.setCancelable(true)
        // Full width, wrapped height and bottom gravity make the dialog appear as a sheet rising
        // from the bottom edge.
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window!!.setGravity(Gravity.BOTTOM)

        dialog.show()


        // The icon views are looked up only after show(), and each gets its text from the shared
        // icon map by key.
        val knowledgeBaseIcon = dialog.findViewById<CenteredCustomFontView>(R.id.knowledgeBaseIcon)
        val suggestionIcon = dialog.findViewById<CenteredCustomFontView>(com.cyvoria.glucosebuddyfree.R.id.suggestionIcon)
        val reportBugIcon = dialog.findViewById<CenteredCustomFontView>(R.id.reportBugIcon)
        val cancelIcon = dialog.findViewById<CenteredCustomFontView>(com.cyvoria.glucosebuddyfree.R.id.cancelIcon)

        knowledgeBaseIcon.setText(ArgusIconMap.getInstance().get("knowledge_base"))
        suggestionIcon.setText(ArgusIconMap.getInstance().get("technical_suggestion"))
        reportBugIcon.setText(ArgusIconMap.getInstance().get("report_bug"))
        cancelIcon.setText(ArgusIconMap.getInstance().get("cancel"))

        // Each navigation row starts its activity and then dismisses the dialog, so the sheet does
        // not stay open over the flow it started.
        dialog.findViewById<View>(R.id.knowledgeBase).setOnClickListener {
            val intent = Intent(activity, KnowledgeBaseActivity::class.java)
            activity.startActivity(intent)
            dialog.dismiss()
        }
        dialog.findViewById<View>(R.id.giveSuggestion).setOnClickListener {
            val intent = Intent(activity, SuggestionActivity::class.java)
            activity.startActivity(intent)
            dialog.dismiss()

        }
        dialog.findViewById<View>(R.id.reportBug).setOnClickListener {
            // This component is passed as the screen, together with the check-ins that were given
            // to report.
            technicalSupportPresenter.open(this, checkIns)
            dialog.dismiss()

        }
        dialog.findViewById<View>(R.id.dialogButtonCancel).setOnClickListener { dialog.dismiss() }
    }
}
