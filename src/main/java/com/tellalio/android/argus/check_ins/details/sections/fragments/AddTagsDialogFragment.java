/*
 * Shows a dialog grid of tags for a check-in, where the user can toggle tags, add custom ones
 * through AddCustomTagActivity and long-press custom ones to delete them, and hands the selected
 * server tags back to a listener. The newInstance/createArguments chain packs the arguments into a
 * Bundle, which onCreate reads. onCreate then merges custom tags saved in a SharedPreferences file
 * named from the listener's type and subtype, and marks the matching tags selected. onAttach must
 * find that listener before onCreate builds the file name. The grid is padded with placeholder
 * elements to fill its last row, and each list edit removes and re-adds them around the change.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Consumer;
import androidx.fragment.app.DialogFragment;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.check_ins.details.TagViewHolder;
import com.tellalio.android.argus.check_ins.details.sections.AddCustomTagActivity;
import com.tellalio.android.argus.utils.TextUtils;
import com.tellalio.android.argus.view.ArrayAdapter;
import com.tellalio.android.argus.view.ExpandableHeightGridView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class AddTagsDialogFragment extends DialogFragment {
    /**
     * Bundle keys used by createArguments to write the arguments and by initFieldsFromArguments to
     * read them back.
     */
    private static final String TAGS_ENTERED_BY_USER_KEY = "TAGS_ENTERED_BY_USER_KEY";
    private static final String TAGS_FOR_CHECKIN_TYPE_KEY = "TAGS_FOR_CHECKIN_TYPE_KEY";
    private static final String TAG_TO_SELECT_KEY = "TAG_TO_SELECT_KEY";

    private static final String TEXT_ID_KEY = "TEXT_ID_KEY";
    private static final String TITLE_TEXT_ID_KEY = "TITLE_TEXT_ID_KEY";

    //For each type of checkin we store a list of previously entered tags in shared preferences
    private static final String MAP_KEY = "MAP_KEY";

    private static final int DEFAULT_TEXT_INFORMATION_ID = R.string.add_tags_fragment_information_food;
    private static final String SELECT_NO_TAGS_VIEW_METADATA_KEY = "SELECT_NO_TAGS_VIEW_METADATA_KEY";

    private static final String USER_CUSTOM_TAG = "USER_CUSTOM_TAG";
    /**
     * onActivityResult only accepts a result that carries this request code.
     */
    private static final int CUSTOM_TAG_REQUEST_CODE = 5981;
    private static final String CUSTOM_TAG_KEY = "CUSTOM_TAG_KEY";

    /**
     * The tags shown in the grid, placeholders included; TagAdapter is built over this same list,
     * and every edit here is followed by notifyDataSetChanged.
     */
    private ArrayList<TagElement> tagsForCheckinType = new ArrayList<>();
    private TagAdapter adapter;

    private int textInformationId;
    private int titleTextId;
    private SharedPreferences mSharedPreferences;
    /**
     * Receiver of the result, taken from the parent fragment or the host context in onAttach and
     * cleared in onDetach; it can be null, and every use checks for that.
     */
    private ReturnValueFromAddTagsDialogFragment parent;

    /**
     * Server tags to preselect; stays null when the arguments have none, and shouldTagBeSelected
     * then treats it as empty.
     */
    private List<String> tagsToSelect;

    private ExpandableHeightGridView expandableHeightGridView;
    private TextView textView;
    private TextView titleView;
    private TextView selectNoTagsView;
    private View doneView;

    /**
     * When non-null, onViewCreated shows the "select no tags" view with this title.
     */
    private SelectNoTagsViewMetadata selectNoTagsViewMetadata;

    public final static int TAG = 12411;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Rebuilt empty, so that after initFieldsFromArguments the list holds exactly the argument
        // tags before any custom tags are inserted.
        tagsForCheckinType = new ArrayList<TagElement>();
        titleTextId = R.string.add_tags_fragment_header;
        ArrayList<String> tagsEnteredByUser = new ArrayList<>();

        initFieldsFromArguments(tagsEnteredByUser);

        // buildPreferencesKey reads parent, so this depends on onAttach having run first; each
        // type/subtype pair gets its own private preferences file.
        mSharedPreferences = getActivity().getSharedPreferences(buildPreferencesKey(), Context.MODE_PRIVATE);
        Set<String> tags = mSharedPreferences.getStringSet(MAP_KEY, new HashSet<>());

        // User-entered tags are merged before the stored ones, and isTagAlreadyInList skips any
        // value already present ignoring case, so a tag found in both sources is added once.
        addCustomTagsFrom(tagsEnteredByUser);

        if (tags.size()>0){
            addCustomTagsFrom(tags);
        }

        //iterate over all tags in the list and set
        //their isSelected to true if the tag is in the list
        for (TagElement t : tagsForCheckinType) {
            // Replaces the false that addTagElement set, so custom tags entered by the user come
            // back selected while stored-only custom tags start unselected.
            t.setSelected(shouldTagBeSelected(t, tagsEnteredByUser));
        }
    }

    /**
     * Fills the given list and the fields from the arguments. Missing lists are skipped, missing
     * ints fall back to the defaults, and without a Bundle only the information text id is set.
     */
    private void initFieldsFromArguments(ArrayList<String> tagsEnteredByUser) {
        Bundle bundle = getArguments();

        if (bundle != null) {
            ArrayList<String> tagsEnteredByUserFromBundle = bundle.getStringArrayList(TAGS_ENTERED_BY_USER_KEY);
            if (tagsEnteredByUserFromBundle != null){
                tagsEnteredByUser.addAll(tagsEnteredByUserFromBundle);
            }
            ArrayList<TagElement> tagsFromBundle = bundle.getParcelableArrayList(TAGS_FOR_CHECKIN_TYPE_KEY);
            if (tagsFromBundle != null){
                tagsForCheckinType.addAll(tagsFromBundle);
            }
            textInformationId = bundle.getInt(TEXT_ID_KEY, DEFAULT_TEXT_INFORMATION_ID);
            titleTextId = bundle.getInt(TITLE_TEXT_ID_KEY, R.string.add_tags_fragment_header);
            tagsToSelect = bundle.getStringArrayList(TAG_TO_SELECT_KEY);
            selectNoTagsViewMetadata = bundle.getParcelable(SELECT_NO_TAGS_VIEW_METADATA_KEY);
        }else{
            textInformationId = DEFAULT_TEXT_INFORMATION_ID;
        }
    }

    /**
     * Returns true when the tag's server tag matches, ignoring case, any entry of tagsToSelect or
     * any user-entered tag.
     */
    private boolean shouldTagBeSelected(TagElement t, ArrayList<String> tagsEnteredByUser) {
        List<String> tagsToSelect = this.tagsToSelect == null ? new ArrayList<>() : this.tagsToSelect;
        String tagValue = t.getServerTag();
        for (String tag  :tagsToSelect) {
            if (tagValue!=null && tagValue.equalsIgnoreCase(tag)){
                return true;
            }
        }
        for (String userEnteredTag : tagsEnteredByUser) {
            if (userEnteredTag.equalsIgnoreCase(tagValue)){
                return true;
            }
        }
        return false;
    }

    /**
     * Adds a custom element for each string whose value no existing element's server tag already
     * has, comparing with case ignored.
     */
    private void addCustomTagsFrom(Collection<String> tagsEnteredByUser) {
        for (String tag : tagsEnteredByUser) {
            if (!isTagAlreadyInList(tag)) {
                addCustomTag(tag);
            }
        }
    }

    private boolean isTagAlreadyInList(String tag) {
        for (TagElement t : tagsForCheckinType) {
            String tagValue = t.getServerTag();
            if (tagValue != null && tagValue.equalsIgnoreCase(tag)) {
                return true;
            }
        }
        return false;
    }

    private void addCustomTag(String tag) {
        TagElement tagElement = new TagElement(tag, USER_CUSTOM_TAG, tag,true);
        addTagElement(tagElement);
    }

    /**
     * Inserts before the final element rather than appending, so the list must already hold at
     * least one element. For example, with A, B, C, adding X gives A, B, X, C, which keeps the
     * last argument tag at the end.
     */
    private void addTagElement(TagElement t) {
        t.setSelected(false);
        tagsForCheckinType.add(tagsForCheckinType.size()-1, t);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Asks for a window without a title bar; the layout supplies its own titleView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View fragment = inflater.inflate(R.layout.dialog_fragment_add_tags, container, false);

        // Keeps references to the views that onViewCreated fills and wires up.
        expandableHeightGridView = (ExpandableHeightGridView) fragment.findViewById(R.id.dialog_fragment_add_tags_expandable_grid_view);
        titleView = (TextView) fragment.findViewById(R.id.titleView);
        doneView = fragment.findViewById(R.id.dialog_fragment_add_tags_done);
        textView = (TextView) fragment.findViewById(R.id.dialog_fragment_add_tags_textview);
        selectNoTagsView = (TextView) fragment.findViewById(R.id.selectNoTagsView);
        // Turns off click sounds on the grid.
        expandableHeightGridView.setSoundEffectsEnabled(false);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A parent fragment that implements the interface is preferred over the host activity.
        if (getParentFragment() instanceof ReturnValueFromAddTagsDialogFragment) {
            this.parent = (ReturnValueFromAddTagsDialogFragment) getParentFragment();
        } else if (context instanceof ReturnValueFromAddTagsDialogFragment) {
            this.parent = (ReturnValueFromAddTagsDialogFragment) context;
        }
    }

    /**
     * The prefix comes from the listener's type and subtype, e.g. type "food" and subtype "lunch"
     * give "food_lunch"; without a listener it is just "_".
     */
    private String buildPreferencesKey() {
        String type = parent == null ? "" : parent.getType();
        String subtype = parent == null ? "" : parent.getSubtype();

        return type + "_" + subtype;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.parent = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles the custom tag typed into AddCustomTagActivity. An empty or absent value adds
        // nothing, though with the extra present the grid is still refreshed.
        if (requestCode == CUSTOM_TAG_REQUEST_CODE
                && resultCode == Activity.RESULT_OK
                && data.hasExtra(CUSTOM_TAG_KEY)) {

            if (!TextUtils.isEmpty(data.getStringExtra(CUSTOM_TAG_KEY))) {
                String customTag = data.getStringExtra(CUSTOM_TAG_KEY);

                // Compares display text ignoring case, so a tag that is already shown is ignored.
                for (TagElement t : tagsForCheckinType) {
                    if (t.getText().equalsIgnoreCase(customTag)){
                        return;
                    }
                }

                // Removes all place holders.
                removePlaceHolders();

                TagElement tagElement = new TagElement(
                        customTag,
                        USER_CUSTOM_TAG,
                        customTag,
                        true);

                // A freshly added custom tag starts selected, unlike the ones rebuilt in onCreate.
                tagElement.setSelected(true);

                // Copy the stored set; the instance returned by SharedPreferences must not be modified
                Set<String> currentTags = new HashSet<>(mSharedPreferences.getStringSet(MAP_KEY, new HashSet<>()));
                currentTags.add(customTag);
                // Saving the tag here makes it come back in onCreate the next time the dialog
                // opens for the same type and subtype.
                mSharedPreferences.edit().putStringSet(MAP_KEY, currentTags).apply();

                // Like addTagElement, inserts before the current last element.
                tagsForCheckinType.add(tagsForCheckinType.size()-1, tagElement);

                // Adds place holders again
                addPlaceholders();
            }

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (selectNoTagsViewMetadata != null){
            selectNoTagsView.setVisibility(View.VISIBLE);
            selectNoTagsView.setText(selectNoTagsViewMetadata.getTitle());
            // Reports an empty selection and then dismisses.
            selectNoTagsView.setOnClickListener(v -> {

                if (parent != null && adapter != null) {
                    parent.updateSelectedTags(new ArrayList<>());
                }

                // The guard keeps dismiss from being called when the fragment is not resumed and
                // visible.
                if (isResumed() && isVisible()) {
                    dismiss();
                }
            });
        }

        String informationString = getString(textInformationId);
        // An empty information string hides the text view instead of leaving a blank gap.
        if (informationString.isEmpty()){
            textView.setVisibility(View.GONE);
        }else{
            textView.setText(informationString);
        }
        titleView.setText(titleTextId);
        // Padding has to be added before the adapter is built so the first layout already shows
        // complete rows.
        addPlaceholders();

        adapter = new TagAdapter(getActivity(), tagsForCheckinType,
                        tag -> {
                            // Elements with empty text do nothing when clicked. An element whose
                            // icon name is "other" opens the custom-tag screen, whose result
                            // returns to onActivityResult; any other element toggles its
                            // selection.
                            if(tag.getText().length() > 0) {
                                if (Objects.equals(tag.getIconName(), "other")) {
                                    AddCustomTagActivity.start(AddTagsDialogFragment.this);
                                } else {
                                    tag.setSelected(!tag.isSelected());
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        },
                        tag -> {
                            // Only custom tags, whose icon name is USER_CUSTOM_TAG, can be deleted
                            // by a long press.
                            if (tag.getIconName().equals(USER_CUSTOM_TAG)){
                                showDeleteConfirmationPopup(tag);
                            }
                        });
        expandableHeightGridView.setAdapter(adapter);

        doneView.setOnClickListener(v -> {
            // Collects the server tags of the selected elements in grid order and passes them to
            // the listener.
            if (parent != null && adapter != null) {
                ArrayList<String> tagsList = new ArrayList<String>();
                for (int i = 0; i < adapter.getCount(); i++) {
                    TagElement t = adapter.getItem(i);
                    if (t.isSelected()) {
                        tagsList.add(t.getServerTag());
                    }
                }

                parent.updateSelectedTags(tagsList);
            }

            if (isResumed() && isVisible()) {
                dismiss();
            }
        });
    }

    /**
     * Asks for confirmation before deleting. The dialog cannot be cancelled by touching outside
     * it, so only the two buttons close it.
     */
    private void showDeleteConfirmationPopup(TagElement tagElement) {
        Context context = requireContext();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.dialog_tag_delete_title));

        builder.setMessage(getString(R.string.dialog_tag_delete_message_format, tagElement.getText()));

        builder.setPositiveButton(R.string.action_delete, (dialog, which) -> {
            //remove tag element from all elements
            //and from the tags stored in shared preferences

            tagsForCheckinType.remove(tagElement);

            Set<String> currentTags = new HashSet<>(mSharedPreferences.getStringSet(MAP_KEY, new HashSet<>()));
            // The stored set is keyed by display text, which is the same string as the server tag
            // for custom tags.
            currentTags.remove(tagElement.getText());
            mSharedPreferences.edit().putStringSet(MAP_KEY, currentTags).apply();

            // Deleting one tag changes the row fill, so the padding is rebuilt from scratch rather
            // than adjusted.
            removePlaceHolders();
            addPlaceholders();

            adapter.notifyDataSetChanged();

            dialog.dismiss();
        });

        builder.setNegativeButton(R.string.action_cancel, (dialog, which) -> dialog.dismiss());
        builder.setCancelable(false);

        builder.show();
    }

    /**
     * Adds place holder elements.
     */
    private void addPlaceholders() {
        // Pads the list up to a multiple of the column count. For example, with 3 columns and 7
        // tags the remainder is 1, so 2 placeholders are added to make 9; a list that is already a
        // multiple gets none.
        int requestedColumnNumber = getResources().getInteger(R.integer.add_tags_dialog_fragment_requested_column_number);
        int remainder = tagsForCheckinType.size() % requestedColumnNumber;
        if (remainder == 0) {
            return;
        }

        int placeHolderNo = requestedColumnNumber - remainder;

        for (int i = 0; i < placeHolderNo; ++i) {
            tagsForCheckinType.add(new TagElement());
        }
    }

    /**
     * Removes place holder elements.
     */
    private void removePlaceHolders() {
        // Uses the iterator's own remove so elements can be deleted during the loop without a
        // ConcurrentModificationException.
        Iterator<TagElement> iterator = tagsForCheckinType.iterator();
        while (iterator.hasNext()) {
            TagElement t = iterator.next();
            if (t.isPlaceHolder()) {
                iterator.remove();
            }
        }
    }

    /**
     * Wraps the single string in a one-element list and delegates.
     */
    public static AddTagsDialogFragment newInstance (List<String> tagsEnteredByUser,
                                                     List<TagElement> tagsFromCheckinType,
                                                     int textInformationId,
                                                     String tagsToSelectIfNoTagsFound){
        ArrayList<String> tagsToSelectList = new ArrayList<>();
        tagsToSelectList.add(tagsToSelectIfNoTagsFound);
        return newInstance(tagsEnteredByUser, tagsFromCheckinType, textInformationId, tagsToSelectList);
    }

    public static AddTagsDialogFragment newInstance (List<String> tagsEnteredByUser,
                                                     List<TagElement> tagsFromCheckinType,
                                                     int textInformationId,
                                                     List<String> tagsToSelectIfNoTagsFound) {
        AddTagsDialogFragment fragment = new AddTagsDialogFragment();
        Bundle bundle = createArguments(tagsEnteredByUser, tagsFromCheckinType, textInformationId, tagsToSelectIfNoTagsFound);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static AddTagsDialogFragment newInstance (List<String> tagsEnteredByUser,
                                                     List<TagElement> tagsFromCheckinType,
                                                     int textInformationId,
                                                     int titleTextId,
                                                     List<String> tagsToSelectIfNoTagsFound,
                                                     SelectNoTagsViewMetadata selectNoTagsViewMetadata){
        AddTagsDialogFragment fragment = new AddTagsDialogFragment();
        Bundle bundle = createArguments(tagsEnteredByUser, tagsFromCheckinType, textInformationId, titleTextId, tagsToSelectIfNoTagsFound, selectNoTagsViewMetadata);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Without tagsToSelect the argument stays absent, so only user-entered tags are preselected.
     */
    public static AddTagsDialogFragment newInstance (List<String> tagsEnteredByUser,
                                                     List<TagElement> tagsFromCheckinType,
                                                     int textInformationId) {
        AddTagsDialogFragment fragment = new AddTagsDialogFragment();
        Bundle bundle = createArguments(tagsEnteredByUser, tagsFromCheckinType, textInformationId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Each createArguments overload builds on the smaller one and adds its own keys, so every
     * Bundle carries both tag lists and the information text id.
     */
    private static Bundle createArguments(List<String> tagsEnteredByUser,
                                          List<TagElement> tagsFromCheckinType,
                                          int textInformationId){
        Bundle bundle = createArguments(tagsEnteredByUser, tagsFromCheckinType);
        bundle.putInt(TEXT_ID_KEY, textInformationId);
        return bundle;
    }

    private static Bundle createArguments(List<String> tagsEnteredByUser,
                                          List<TagElement> tagsFromCheckinType,
                                          int textInformationId,
                                          List<String> tagsToSelect){
        Bundle bundle = createArguments(tagsEnteredByUser, tagsFromCheckinType, textInformationId);
        putTagsToSelect(tagsToSelect, bundle);
        return bundle;
    }

    private static Bundle createArguments(List<String> tagsEnteredByUser,
                                          List<TagElement> tagsFromCheckinType,
                                          int textInformationId,
                                          int titleTextId,
                                          List<String> tagsToSelect){
        Bundle bundle = createArguments(tagsEnteredByUser, tagsFromCheckinType, textInformationId);
        putTagsToSelect(tagsToSelect, bundle);
        bundle.putInt(TITLE_TEXT_ID_KEY, titleTextId);
        return bundle;
    }

    private static Bundle createArguments(List<String> tagsEnteredByUser,
                                          List<TagElement> tagsFromCheckinType,
                                          int textInformationId,
                                          int titleTextId,
                                          List<String> tagsToSelect,
                                          SelectNoTagsViewMetadata selectNoTagsViewMetadata){
        Bundle bundle = createArguments(tagsEnteredByUser, tagsFromCheckinType, textInformationId, titleTextId, tagsToSelect);
        bundle.putParcelable(SELECT_NO_TAGS_VIEW_METADATA_KEY, selectNoTagsViewMetadata);
        return bundle;
    }

    private static Bundle createArguments(List<String> tagsEnteredByUser, List<TagElement> tagsFromCheckinType){
        Bundle bundle = new Bundle();
        // Both lists are copied into ArrayLists because Bundle's put methods take ArrayList.
        bundle.putStringArrayList(TAGS_ENTERED_BY_USER_KEY, new ArrayList<>(tagsEnteredByUser));
        bundle.putParcelableArrayList(TAGS_FOR_CHECKIN_TYPE_KEY, new ArrayList<>(tagsFromCheckinType));
        return bundle;
    }

    private static void putTagsToSelect(List<String> tagsToSelect, Bundle bundle) {
        bundle.putStringArrayList(TAG_TO_SELECT_KEY, new ArrayList<>(tagsToSelect));
    }

    /**
     * Adapts TagElements to grid cells. It forwards a click or long press on a selectable cell to
     * the consumers supplied by onViewCreated.
     */
    private class TagAdapter extends ArrayAdapter<TagElement> {

        private static final int LAYOUT_ID = R.layout.fragment_add_tags_element;

        final Consumer<TagElement> onClick;
        final Consumer<TagElement> onLongClick;

        final View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked view's tag holds the item position as a decimal string; a view
                // without one is ignored.
                String s = (String) v.getTag();
                if (s != null) {
                    TagElement item = getItem(Integer.parseInt(s));
                    onClick.accept(item);
                }
            }
        };

        final View.OnLongClickListener longClick = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Unlike click, this parses the tag without a null check, so a view given this
                // listener must carry a position tag.
                String s = (String) v.getTag();
                TagElement item = getItem(Integer.parseInt(s));
                onLongClick.accept(item);
                return true;
            }
        };

        public TagAdapter(Context c, List<TagElement> objects,
                          Consumer<TagElement> onClick,
                          Consumer<TagElement> onLongClick) {
            super(c, LAYOUT_ID, objects);
            this.onClick = onClick;
            this.onLongClick = onLongClick;
        }

        /**
         * Inflates a new cell only when there is no view to reuse, storing its TagViewHolder in
         * the view tag for getView to read back.
         */
        private View getConvertView(View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater
                        .from(getContext())
                        .inflate(LAYOUT_ID, parent, false);
                convertView.setTag(new TagViewHolder(convertView));
            }

            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TagElement item = getItem(position);
            View view = getConvertView(convertView, parent);
            TagViewHolder holder = (TagViewHolder) view.getTag();
            holder.fill(item);
            // Listeners are attached only to selectable elements, with the position passed so the
            // holder can tag the view that the click listeners read.
            if (getItem(position).isSelectable()) {
                holder.attachOnClickListener(click, longClick, position);
            }

            return view;
        }
    }


    /**
     * Implemented by whoever opens the dialog. The type and subtype name the preferences file for
     * stored custom tags, and updateSelectedTags receives the chosen server tags, or an empty list
     * from the "select no tags" view.
     */
    public interface ReturnValueFromAddTagsDialogFragment {
        void updateSelectedTags(List<String> selectedTags);
        String getType();
        String getSubtype();
    }
}
