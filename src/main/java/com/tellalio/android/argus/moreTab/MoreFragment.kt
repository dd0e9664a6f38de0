/*
 * Builds the More tab as a settings-style menu screen on top of ApplicationSettingFragment,
 * supplying its menu entries, layout and click handling. The parent creates the base view, and
 * this class then fills in the version label. The elements list is rebuilt on each access and gets
 * a referral entry only when an enabled provider code is available. Tapping the avatar or
 * background image opens a take-photo dialog, with a mode number telling the two apart.
 */
package com.tellalio.android.argus.moreTab

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.elements.PairMyMeterElement
import com.tellalio.android.argus.main_menu.drawer.ApplicationSettingFragment
import com.tellalio.android.argus.main_menu.elements.DevicesAndAppsMenuElement
import com.tellalio.android.argus.main_menu.elements.GoogleFitMenuElement
import com.tellalio.android.argus.main_menu.elements.MenuElement
import com.tellalio.android.argus.main_menu.elements.PremiumMenuElement
import com.tellalio.android.argus.main_menu.elements.ReferralMenuElement
import com.tellalio.android.argus.main_menu.elements.ReportsMenuElement
import com.tellalio.android.argus.settings.VersionPresenter
import com.tellalio.android.argus.utils.AZB
import com.tellalio.android.argus.utils.azb_models.ProviderCodeData

class MoreFragment : ApplicationSettingFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The parent builds the view, so the layout named by mainView must contain
        // text_view_version for the lookup below.
        val view = super.onCreateView(inflater, container, savedInstanceState)
        val versionTextView = view!!.findViewById<TextView>(R.id.text_view_version)
        VersionPresenter.setVersion(versionTextView)
        return view
    }

    /**
     * As a getter, each read makes a new list and queries the provider code again. With no code or
     * a disabled one the list has five entries; otherwise it has six, with the referral after
     * Google Fit.
     */
    override val elements: MutableList<MenuElement> get() {
        val providerCode: ProviderCodeData? = AZB.getGBProviderCode()
        val dataSet: MutableList<MenuElement> = ArrayList()
        dataSet.add(PremiumMenuElement())
        dataSet.add(GoogleFitMenuElement())
        if (providerCode != null && providerCode.enabled) {
            dataSet.add(ReferralMenuElement(providerCode))
        }
        dataSet.add(ReportsMenuElement())
        dataSet.add(PairMyMeterElement())
        dataSet.add(DevicesAndAppsMenuElement())
        return dataSet
    }

    /**
     * Wires the two header images from the parent to their photo dialogs.
     */
    override fun setOnClickListeners() {
        userIconImageView.setOnClickListener { onUserAvatarClick() }
        userBackgroundImageView.setOnClickListener { onUserBackgroundChangeClick() }
    }

    private fun onUserAvatarClick() {
        val title = getText(R.string.activity_settings_dialog_take_photo_title_add_avatar)
        // 1: avatar photo
        settingsHelper.showTakePhotoDialog(requireActivity(), title, 1)
    }

    private fun onUserBackgroundChangeClick() {
        val title = getText(R.string.activity_settings_dialog_take_photo_title_add_background)
        // 2: background photo
        settingsHelper.showTakePhotoDialog(requireActivity(), title, 2)
    }

    /**
     * Layout resource the parent inflates for this screen.
     */
    override val mainView get() = R.layout.fragment_more

    companion object {
        fun newInstance() = MoreFragment()
    }
}
