/*
 * Shows the tags chosen for a check-in inside a ViewSwitcher that flips between a caption panel
 * (tag icon, caption text, action label) when the tag list is empty and a FlowLayout of tag chips
 * when it is not. onViewCreated must run before initTagging, because it builds the presenter used
 * for drawing. One of the two initTagging overloads then stores the type, subtype, bundle and
 * listener, styles the caption and draws the bundle's server tags. Tapping the view opens
 * AddTagsDialogFragment as a child fragment, and its result comes back through updateSelectedTags,
 * which writes the ids into the bundle, redraws and reports the bundle to the listener.
 */
package com.tellalio.android.argus.check_ins

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ViewSwitcher
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.CheckInSocialDataBundle
import com.tellalio.android.argus.check_ins.details.CompletionFragment
import com.tellalio.android.argus.check_ins.details.sections.TagPresenter
import com.tellalio.android.argus.check_ins.details.sections.fragments.AddTagsDialogFragment
import com.tellalio.android.argus.check_ins.details.sections.fragments.TagElement
import com.tellalio.android.argus.check_ins.details.sections.fragments.TagListFactory
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.view.CenteredCustomFontView
import org.apmem.tools.layouts.FlowLayout

class TagsFragment : Fragment(), AddTagsDialogFragment.ReturnValueFromAddTagsDialogFragment {

    companion object {
        fun newInstance() : TagsFragment = TagsFragment()
    }

    /**
     * Created in onViewCreated, so drawing a non-empty tag list before that point throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var tagPresenter: TagPresenter
    private var tagFlowLayout: FlowLayout? = null
    private var checkInType: String? = null
    private var checkInSubtype: String? = null
    /**
     * Only the six-argument initTagging sets this. The five-argument overload keeps the earlier
     * value, which is false by default, and that value decides how the empty-state caption is laid
     * out.
     */
    private var changeLayout = false

    /**
     * Set by initTagging and read again in updateSelectedTags, so the dialog result must not
     * arrive before initTagging has run.
     */
    lateinit var checkinSocialBundle: CheckInSocialDataBundle
    /**
     * Defaults to the NULL listener object, so a result that arrives before initTagging goes there
     * instead of to a null reference.
     */
    var listener: CompletionFragment.CompletionFragmentResultListener =
        CompletionFragment.CompletionFragmentResultListener.NULL
    private var tagViewSwitcher : ViewSwitcher? = null
    /**
     * Index of the caption panel among the switcher's children, worked out in initTagging. It
     * falls back to 0 only when the switcher itself is missing.
     */
    private var tagCaptionViewPosition : Int = 0
    private var tagFlowViewPosition : Int = 0

    /**
     * These overrides can only come from the dialog callback interface, since Fragment has no
     * getType. They return the values stored by initTagging, or null before it runs.
     */
    override fun getType() : String? = checkInType

    override fun getSubtype(): String? = checkInSubtype

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_tags, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The presenter needs a Context, which is why it is built here rather than at
        // construction.
        tagPresenter = TagPresenter(requireContext())
        tagFlowLayout = view.findViewById(R.id.completion_tag_gridview)
        tagViewSwitcher = view.findViewById(R.id.tag_completion_view_switcher)
    }

    /**
     * Full-layout variant. When changeLayout is true it relabels the action label "Add" and hides
     * the icon, and both the label and the root view open the dialog.
     */
    fun initTagging(
        checkInType: String, checkinSubtype: String?, changeLayout: Boolean,
        checkInSocialDataBundle: CheckInSocialDataBundle,
        listener: CompletionFragment.CompletionFragmentResultListener, saveText : Int
    ) {
        this.checkInType = checkInType
        this.checkInSubtype = checkinSubtype
        this.listener = listener
        this.changeLayout = changeLayout
        checkinSocialBundle = checkInSocialDataBundle
        val tagTextView = view?.findViewById<TextView>(R.id.completion_activity_tag_textview)
        tagTextView?.text = "Tags"
        tagFlowLayout = view?.findViewById(R.id.completion_tag_gridview)
        tagViewSwitcher = view?.findViewById(R.id.tag_completion_view_switcher)
        tagTextView?.typeface = Typeface.createFromAsset(activity?.assets, "fonts/roboto_medium.ttf")
        // activity!! throws if the fragment is not attached when initTagging is called.
        tagTextView?.setTextColor(ContextCompat.getColor(activity!!, R.color.text_color))
        view?.visibility = View.VISIBLE
        val tagIcon = view?.findViewById<CenteredCustomFontView>(R.id.completion_activity_tag_icon)
        tagIcon?.text = ArgusIconMap.getInstance().get("USER_CUSTOM_TAG")
        if (changeLayout) {
            requireView().findViewById<TextView>(R.id.item_checkin_form_action_label).text = "Add"
            tagIcon?.visibility = View.GONE
        }
        // indexOfChild returns -1 when the view is not a direct child of the switcher; the ?: 0
        // fallback covers only a null switcher.
        tagCaptionViewPosition = tagViewSwitcher?.indexOfChild(requireView().findViewById<ConstraintLayout>(R.id.tagView)) ?: 0
        tagFlowViewPosition = tagViewSwitcher?.indexOfChild(tagFlowLayout) ?: 0
        insertTagViewsIntoLayout(checkInSocialDataBundle.serverTags)
        // The bundle's tags are read when the view is clicked, not when the listener is
        // registered, so the dialog preselects whatever updateSelectedTags last stored.
        val openAddTagsDialogListener = View.OnClickListener {
            val tags = TagListFactory.getInstance().getTagsByType(checkInType)
            val selected = checkInSocialDataBundle.serverTags
            AddTagsDialogFragment.newInstance(selected, tags, saveText).show(childFragmentManager, "AddTagsDialogFragment")
        }
        requireView().findViewById<TextView>(R.id.item_checkin_form_action_label).setOnClickListener(openAddTagsDialogListener)
        view?.setOnClickListener(openAddTagsDialogListener)
    }

    /**
     * Compact variant. It hides the action label, takes the caption from a string resource, leaves
     * changeLayout untouched, and only the root view opens the dialog.
     */
    fun initTagging(
        checkInType: String, checkinSubtype: String?,
        checkInSocialDataBundle: CheckInSocialDataBundle,
        listener: CompletionFragment.CompletionFragmentResultListener, saveText: Int
    ) {
        this.checkInType = checkInType
        this.checkInSubtype = checkinSubtype
        this.listener = listener
        checkinSocialBundle = checkInSocialDataBundle
        view?.findViewById<TextView>(R.id.completion_activity_tag_textview)?.text = getString(R.string.Add_tagging)
        tagFlowLayout = view?.findViewById(R.id.completion_tag_gridview)
        tagViewSwitcher = view?.findViewById(R.id.tag_completion_view_switcher)
        tagCaptionViewPosition = tagViewSwitcher?.indexOfChild(requireView().findViewById<ConstraintLayout>(R.id.tagView)) ?: 0
        tagFlowViewPosition = tagViewSwitcher?.indexOfChild(tagFlowLayout) ?: 0
        view?.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.item_checkin_form_action_label).visibility = View.GONE
        val tagIcon = view?.findViewById<CenteredCustomFontView>(R.id.completion_activity_tag_icon)
        tagIcon?.text = ArgusIconMap.getInstance().get("USER_CUSTOM_TAG")
        insertTagViewsIntoLayout(checkInSocialDataBundle.serverTags)
        view?.setOnClickListener {
            val tags = TagListFactory.getInstance().getTagsByType(checkInType)
            val selected = checkInSocialDataBundle.serverTags
            AddTagsDialogFragment.newInstance(selected, tags, saveText).show(childFragmentManager, "AddTagsDialogFragment")
        }
    }

    /**
     * A null list leaves the views exactly as they were. An empty list shows the caption panel,
     * and any other list shows the chips in the flow layout.
     */
    private fun insertTagViewsIntoLayout(serverTags: List<String>?) {
        if (serverTags == null) {
            return
        }
        if (serverTags.isEmpty()) {
            tagViewSwitcher?.displayedChild = tagCaptionViewPosition
            // With changeLayout true the empty state shows the "Add" label and hides the icon.
            // Otherwise it hides the label and shows the icon, and the caption text is shown in
            // both cases.
            if (changeLayout) {
                requireView().findViewById<TextView>(R.id.item_checkin_form_action_label)
                    .visibility = View.VISIBLE
                requireView().findViewById<CenteredCustomFontView>(R.id.completion_activity_tag_icon)
                    .visibility = View.GONE
                requireView().findViewById<TextView>(R.id.completion_activity_tag_textview).visibility = View.VISIBLE

                requireView().findViewById<TextView>(R.id.completion_activity_tag_textview).typeface =
                    Typeface.createFromAsset(activity?.assets, "fonts/roboto_medium.ttf")
                requireView().findViewById<TextView>(R.id.completion_activity_tag_textview)
                    ?.setTextColor(ContextCompat.getColor(activity!!, R.color.text_color))
            } else {
                requireView().findViewById<TextView>(R.id.item_checkin_form_action_label).visibility = View.GONE
                requireView().findViewById<CenteredCustomFontView>(R.id.completion_activity_tag_icon).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.completion_activity_tag_textview).visibility = View.VISIBLE
            }
            return
        }
        // The catalogue for the current check-in type is looked up on every redraw, so each chip
        // reflects the current catalogue entry.
        val tags = TagListFactory.getInstance().getTagsByType(checkInType)
        val adaptedTags: MutableList<TagElement> = mutableListOf()
        tagViewSwitcher?.displayedChild = tagFlowViewPosition
        // Example: with serverTags ["Vegan", "myTag"] and a catalogue holding "vegan", the first
        // tag maps to that catalogue element. The second becomes a custom element whose name and
        // server tag are both "myTag". The caption views are hidden again on each pass, which
        // leaves the same end state.
        for (serverTag in serverTags) {
            var tagElement: TagElement? = findTagElementByServerTag(tags, serverTag)
            // Tags unknown for this check-in type are shown as selected custom tags
            if (tagElement == null) {
                tagElement = TagElement(serverTag, "USER_CUSTOM_TAG", serverTag, true)
                tagElement.isSelected = true
            }
            adaptedTags.add(tagElement)
            requireView().findViewById<TextView>(R.id.item_checkin_form_action_label).visibility = View.GONE
            requireView().findViewById<CenteredCustomFontView>(R.id.completion_activity_tag_icon).visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.completion_activity_tag_textview).visibility = View.GONE
        }
        // The presenter colors are set before updateTagsInViewGroup, and all three use the same
        // color resource.
        tagPresenter.setTagTextColor(resources.getColor(R.color.food_details_tag_text_color))
        tagPresenter.setTagOvalAndIconColor(resources.getColor(R.color.food_details_tag_text_color))
        tagPresenter.setBackgroundOvalColor(resources.getColor(R.color.food_details_tag_text_color))
        // tagFlowLayout!! throws if the inflated layout has no view with that id.
        tagPresenter.updateTagsInViewGroup(tagFlowLayout!!, adaptedTags)
    }

    /**
     * Matching ignores case, and when several catalogue entries match, the first one wins.
     */
    private fun findTagElementByServerTag(
        tags: MutableList<TagElement>,
        serverName: String
    ): TagElement? {
        return tags.firstOrNull { serverName.equals(it.serverTag, ignoreCase = true) }
    }

    /**
     * The bundle is updated first, so both the redraw and the listener see the new ids, and so
     * does the next opening of the dialog.
     */
    override fun updateSelectedTags(ids: List<String>) {
        checkinSocialBundle.setServerTags(ids)
        insertTagViewsIntoLayout(ids)
        listener.onCompletionFragmentSuccess(checkinSocialBundle)
    }
}
