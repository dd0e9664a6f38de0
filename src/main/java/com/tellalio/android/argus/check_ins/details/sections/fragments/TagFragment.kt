/*
 * Shows the tags of the oldest check-in as chips in a flow layout and lets the user change them
 * through AddTagsDialogFragment. fillData writes the descriptor's values into a bundle, and
 * onCreate reads them back under the same keys, from saved state first and from the arguments
 * otherwise. onCreate also loads the candidate tags for the check-in type and colours a
 * TagPresenter by that type. onViewCreated wires the click listeners and calls refresh, which
 * turns tag ids into TagElements for the presenter. The dialog reports its choice through
 * updateSelectedTags, which sends a new CheckIn with the chosen tags to onCheckInChanged.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.check_ins.details.DetailsBackgroundColorResolver
import com.tellalio.android.argus.check_ins.details.sections.TagPresenter
import com.tellalio.android.argus.check_ins.details.sections.descriptors.CheckInFragmentsDescriptor
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.preferences.IHRPreferences
import com.tellalio.android.argus.preferences.IHRPreferencesImpl
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.instantheartrate.IhrSharedPreferencesHelper

import org.apmem.tools.layouts.FlowLayout

class TagFragment : CheckinDetailFragment(), AddTagsDialogFragment.ReturnValueFromAddTagsDialogFragment {

    /**
     * Candidate tags for the check-in's type. refresh uses them to resolve tag ids, and open
     * passes them to the dialog.
     */
    private var mArrayTagList: ArrayList<TagElement>? = null

    private lateinit var prefs: IHRPreferences
    /**
     * Fallback text resource used when neither the saved state nor the arguments hold TEXT_ID.
     */
    private val DEFAULT_TEXT_INFORMATION_ID = R.string.common_empty_text

    private var textInformationId = DEFAULT_TEXT_INFORMATION_ID
    /**
     * Colour resource id, white by default, for the add-tags text and the icon in onViewCreated.
     */
    private var leftIconColorId = 0
    private var dividerColorId = 0
    /**
     * When non-null, open passes this to the four-argument AddTagsDialogFragment.newInstance
     * overload.
     */
    private var tagToSelect: String? = null
    private var tagPresenter: TagPresenter? = null

    /**
     * Bundle keys shared by fillData, onSaveInstanceState and onCreate. A writer and a reader must
     * use the same key or the default value is read.
     */
    companion object {
        const val OVAL_DRAWABLE_COLOR_ID = "OVAL_DRAWABLE_COLOR_ID"
        const val TEXT_ID = "TEXT_ID_KEY"
        const val TAG_TEXT_COLOR_ID = "TAG_TEXT_COLOR_ID"
        const val TAG: String = "TagFragment"
        const val LEFT_ICON_COLOR_ID = "LEFT_ICON_COLOR_ID"
        const val DIVIDER_COLOR_ID = "DIVIDER_COLOR_ID"
        const val TAG_TO_SELECT_KEY = "TAG_TO_SELECT_KEY"
    }

    /**
     * Always true, so refresh hides the section only when oldestCheckIn is null.
     */
    override fun shouldShowFragment(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state wins over the fragment arguments. onSaveInstanceState writes the same four
        // keys, so values survive recreation. If both bundles are null, the `!!` below throws.
        val arguments = savedInstanceState ?: arguments
        prefs = IHRPreferencesImpl()

        val helper: TagListFactory = TagListFactory.getInstance()
        // Requires oldestCheckIn to be set before onCreate; the `!!` throws otherwise.
        mArrayTagList = helper.getTagsByType(oldestCheckIn!!.type)

        textInformationId = arguments!!.getInt(TEXT_ID, DEFAULT_TEXT_INFORMATION_ID)
        leftIconColorId = arguments.getInt(LEFT_ICON_COLOR_ID, R.color.white)
        dividerColorId = arguments.getInt(DIVIDER_COLOR_ID, R.color.white)
        tagToSelect = arguments.getString(TAG_TO_SELECT_KEY, null)

        //Initialize TagPresenter
        if(activity != null){
            val ovalDrawableColor = ContextCompat.getColor(activity!!, R.color.white)
            val textColor = ContextCompat.getColor(activity!!, R.color.white)

            tagPresenter = TagPresenter(activity!!)

            tagPresenter!!.setTagTextColor(textColor)
            tagPresenter!!.setTagOvalAndIconColor(ovalDrawableColor)
        }

        tagPresenter = TagPresenter(activity!!);

        // Colours follow the type, compared ignoring case. Weight uses divider_dark,
        // bloodpressure, glucose and heartrate use white, and any other type uses
        // food_details_tag_text_color. For example, "HeartRate" gets white text, oval and
        // background.
        val context: Context = requireContext()
        if (oldestCheckIn!!.type.equals("weight", ignoreCase = true)) {
            tagPresenter!!.setTagTextColor(ContextCompat.getColor(context, R.color.divider_dark))
            tagPresenter!!.setTagOvalAndIconColor(ContextCompat.getColor(context, R.color.divider_dark))
            tagPresenter!!.setBackgroundOvalColor(ContextCompat.getColor(context, R.color.divider_dark))
        } else if (oldestCheckIn!!.type.equals("bloodpressure", ignoreCase = true)
                || oldestCheckIn!!.type.equals("glucose", ignoreCase = true)
                || oldestCheckIn!!.type.equals("heartrate", ignoreCase = true)) {
            tagPresenter!!.setTagTextColor(ContextCompat.getColor(context, R.color.white))
            tagPresenter!!.setTagOvalAndIconColor(ContextCompat.getColor(context, R.color.white))
            tagPresenter!!.setBackgroundOvalColor(ContextCompat.getColor(context, R.color.white))
        } else {
            tagPresenter!!.setTagTextColor(ContextCompat.getColor(context, R.color.food_details_tag_text_color))
            tagPresenter!!.setTagOvalAndIconColor(ContextCompat.getColor(context, R.color.food_details_tag_text_color))
            tagPresenter!!.setBackgroundOvalColor(ContextCompat.getColor(context, R.color.food_details_tag_text_color))
        }

        //Open the tags dialog right after a heart rate measurement.
        if (prefs.isMeasurementTaken) {
            // The dialog opens on creation only when the measurement flag is set, the type is
            // heartrate and the helper reports the tag menu as visible. The flag is cleared only
            // in that case, so for other types it stays set.
            if (oldestCheckIn!!.type.equals("heartrate", ignoreCase = true) && IhrSharedPreferencesHelper.isDisplayTagMenuVisible(activity)) {
                open()
                prefs.isMeasurementTaken = false
            }
        }

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(TEXT_ID, textInformationId)
        outState.putInt(LEFT_ICON_COLOR_ID, leftIconColorId)
        outState.putInt(DIVIDER_COLOR_ID, dividerColorId)
        outState.putString(TAG_TO_SELECT_KEY, tagToSelect)
    }

    /**
     * Hides the whole root when there is no oldest check-in. Otherwise it shows the root and
     * rebuilds the chips from the check-in's current tag ids.
     */
    override fun refresh(checkIns: List<ICheckIn>) {
        if (!shouldShowFragment() || oldestCheckIn == null) {
            val  root  = requireView().findViewById<LinearLayout>(R.id.root)
            root.visibility = View.GONE
            return
        }

        val  root  = requireView().findViewById<LinearLayout>(R.id.root)
        root.visibility = View.VISIBLE

        //Hide or show the text view to add tags depending if it exists or no tags
        if (oldestCheckIn!!.tags != null && !oldestCheckIn!!.tags.isEmpty()) {
            requireView().findViewById<TextView>(R.id.fragment_tag_add_tags).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.fragment_tag_add_tags).visibility = View.VISIBLE
        }

        val tagsFromCheckIn = ArrayList<TagElement>()

        if (oldestCheckIn!!.tags != null) {
            // Ids are resolved in order, and duplicates are kept. An id not in mArrayTagList
            // becomes a selected placeholder whose first and third fields are the id itself, so an
            // unknown id "x" still shows as a chip.
            for (tagId in oldestCheckIn!!.tags) {
                var tag = findInInputListOrNull(tagId)
                if (tag == null) {
                    // This happens when the custom tag is not present in the list provided to AddTagsDialogFragment
                    // Just show this tag with some reasonable defaults
                    tag = TagElement(
                            tagId,
                            "USER_CUSTOM_TAG",
                            tagId,
                            true // it's from user, thus it's userTag
                    )
                    tag.isSelected = true
                }
                tagsFromCheckIn.add(tag)
            }
        }

        // The presenter receives the resolved list and fills the flow layout with it.
        tagPresenter!!.updateTagsInViewGroup(requireView().findViewById<FlowLayout>(R.id.fragment_tag_gridview), tagsFromCheckIn)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tag, container, false)
    }

    /**
     * Starts from the toolbar colour. Without inversion, types "activity" and "status"
     * (case-sensitive) turn white; with inversion, every type turns white. Bloodpressure and
     * glucose, compared ignoring case, then override the result. For example, "Glucose" with
     * inversion goes white, then gb_glucose_color. The chosen colour is also applied to the view
     * when the view exists.
     */
    override fun getBackgroundColor(): Int {
        var color = DetailsBackgroundColorResolver.getToolbarColor(activityDefinition)
        if (oldestCheckIn == null) {
            return color
        }

        color = if (!DetailsBackgroundColorResolver.shouldColorsBeInverted(activityDefinition)) {

            if ("activity" == oldestCheckIn!!.type) {
                Color.WHITE
            } else if ("status" == oldestCheckIn!!.type) {
                Color.WHITE
            } else color
        } else Color.WHITE

        if (oldestCheckIn!!.type.equals("bloodpressure", ignoreCase = true)) {
            color = ContextCompat.getColor(activity!!, R.color.bp_color)
        }
        if (oldestCheckIn!!.type.equals("glucose", ignoreCase = true)) {
            color = ContextCompat.getColor(activity!!, R.color.gb_glucose_color)
        }

        if (view != null) {
            view!!.setBackgroundColor(color)
        }

        return color
    }

    /**
     * Opens the dialog only when the descriptor reports that the check-in belongs to the current
     * user. For anyone else, taps do nothing.
     */
    private val openDialog = View.OnClickListener {
        if (CheckInFragmentsDescriptor.isCurrentUser(oldestCheckIn)) {
            //Launch dialog
            open()
        }
    }

    /**
     * Returns the first element with a matching serverTag. It returns null when the list is null
     * or nothing matches.
     */
    private fun findInInputListOrNull(serverTag: String): TagElement? =
             mArrayTagList?.firstOrNull { it.serverTag == serverTag }

    override fun getType(): String {
        return if (oldestCheckIn != null) oldestCheckIn!!.type else ""
    }

    /**
     * Gives an empty string when there is no oldest check-in.
     */
    override fun getSubtype(): String? {
        return if (oldestCheckIn != null) oldestCheckIn!!.subtype else ""
    }

    /**
     * Colours the prompt and the icon from leftIconColorId and the divider from dividerColorId, so
     * onCreate must have read those ids first. Both the root and the prompt open the dialog.
     * checkIns must be non-null here, or the `!!` throws before the first refresh.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //Text View to add tags
        requireView().findViewById<TextView>(R.id.fragment_tag_add_tags).setTextColor(ContextCompat.getColor(activity!!, leftIconColorId))

        //Custom View Icon
        val centeredCustomFontView = requireView().findViewById<LinearLayout>(R.id.root).findViewById<View>(R.id.fragment_tag_icon) as CenteredCustomFontView
        centeredCustomFontView
                .setTextColor(ContextCompat.getColor(activity!!, leftIconColorId))
        centeredCustomFontView
                .text = ArgusIconMap.getInstance().get("USER_CUSTOM_TAG")
        //Root view layout
        requireView().findViewById<LinearLayout>(R.id.root)
                .setOnClickListener(openDialog)
        //TextView
        requireView().findViewById<TextView>(R.id.fragment_tag_add_tags)
                .setOnClickListener(openDialog)
        //View divider
        view.findViewById<View>(R.id.fragment_tag_divider)
                .setBackgroundColor(resources.getColor(dividerColorId))

        val checkIns = checkIns!!
        refresh(checkIns)
    }

    private fun open() {
        // Copies the current tag ids into a new list for the dialog. The list is empty when there
        // is no check-in or no tags.
        val selectedTagIds = ArrayList<String>()
        if (oldestCheckIn != null && oldestCheckIn!!.tags != null) {
            selectedTagIds.addAll(oldestCheckIn!!.tags)
        }

        val dialog = if (tagToSelect != null) AddTagsDialogFragment.newInstance(selectedTagIds, mArrayTagList, textInformationId, tagToSelect!!) else AddTagsDialogFragment.newInstance(selectedTagIds, mArrayTagList, textInformationId)
        // Shown through childFragmentManager under a fixed tag; the chosen tags come back through
        // updateSelectedTags.
        dialog.show(childFragmentManager, "AddTagsDialogFragment")
    }

    /**
     * Does nothing when there is no oldest check-in. Otherwise it builds a CheckIn from the oldest
     * one's primary and secondary values and raises that new object's own version by one. It then
     * replaces the tags with serverTags and hands the object to onCheckInChanged, if one is set.
     */
    override fun updateSelectedTags(serverTags: List<String>) {
        if (oldestCheckIn != null) {
            val checkIn = CheckIn(oldestCheckIn!!.primaryValues, oldestCheckIn!!.secondaryValues)
            checkIn.version = checkIn.version + 1
            checkIn.tags = serverTags
            onCheckInChanged?.onUpdateCheckIn(checkIn)
        }
    }

    override fun getDetailFragmentTag(): String {
        return TAG
    }

    /**
     * Declares this section as editable inline or on completion.
     */
    override fun getEditability(): Editability = Editability.INLINE_OR_COMPLETION

    /**
     * Writes the descriptor's colour ids, dialog text id and tag to select into the bundle under
     * the companion keys. onCreate reads TEXT_ID, LEFT_ICON_COLOR_ID, DIVIDER_COLOR_ID and
     * TAG_TO_SELECT_KEY back from it.
     */
    override fun fillData(bundle: Bundle, detailDescriptor: CheckInFragmentsDescriptor) {
        super.fillData(bundle, detailDescriptor)

        bundle.putInt(OVAL_DRAWABLE_COLOR_ID, detailDescriptor.ovalAndTagColorId)
        bundle.putInt(LEFT_ICON_COLOR_ID, detailDescriptor.leftIconColorId)
        bundle.putInt(DIVIDER_COLOR_ID, detailDescriptor.dividerColorId)
        bundle.putInt(TEXT_ID, detailDescriptor.tagDialogTextId)
        bundle.putInt(TAG_TEXT_COLOR_ID, detailDescriptor.tagTextColorId)
        bundle.putString(TAG_TO_SELECT_KEY, detailDescriptor.tagToSelect)

    }
}
