/*
 * Shows the note of the oldest check-in next to the author's avatar, and lets the current user add
 * or edit that note through a dialog. The descriptor's colors go into the bundle in fillData, are
 * read back in onCreate (saved state wins over arguments) and are applied to the views in
 * onCreateView. refresh decides visibility and wires the click handling from the oldest check-in.
 * A saved note comes back through setNote, which hands a copied check-in with the new note and a
 * raised version to the change listener.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments;

import android.net.Uri;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.authentication.AuthenticationActivity;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.check_ins.details.DetailsBackgroundColorResolver;
import com.tellalio.android.argus.check_ins.details.UserDetailsActivity;
import com.tellalio.android.argus.check_ins.details.sections.descriptors.CheckInFragmentsDescriptor;
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader;
import com.tellalio.android.argus.view.HexImageView;

import java.util.List;

public class NoteFragment extends CheckinDetailFragment implements AddNoteDialogFragment.NoteListener {

    public static final String TAG = "NoteFragment";
    /**
     * Bundle keys shared by fillData, onCreate and onSaveInstanceState, so colors chosen by the
     * descriptor survive recreation of the fragment.
     */
    private static final String LEFT_ICON_COLOR_ID = "LEFT_ICON_COLOR_ID";
    private static final String NOTE_TEXT_COLOR_ID = "NOTE_TEXT_COLOR_ID";
    private static final String DIVIDER_COLOR_ID = "DIVIDER_COLOR_ID";
    public static final String CUSTOM_PHOTO = "CUSTOM_PHOTO";

    private int noteTextColorId = R.color.white;
    private int leftIconColorId = R.color.white_50_alpha;
    /**
     * Request code passed to setTargetFragment when the note dialog opens.
     */
    public static final int DIALOG_FRAGMENT = 8343;

    private int dividerColorId = R.color.divider_dark;

    private View root;
    private TextView addNoteCaption;
    private TextView note;
    private HexImageView hexImageView;

    /**
     * Builds arguments that make initCustomPhotoFromArguments load this URL into the avatar
     * instead of the user's profile picture.
     */
    public static Bundle createCustomImageBundle(String customPhotoUrl) {
        Bundle bundle = new Bundle();
        bundle.putString(CUSTOM_PHOTO, customPhotoUrl);
        return bundle;
    }

    /**
     * Used for the avatar when nobody is logged in; skipping sign-in is allowed.
     */
    private View.OnClickListener goToAuthenticationActivity = view -> {
        AuthenticationActivity.start(view.getContext(), AuthenticationActivity.Params.ALLOW_SKIP);
    };

    /**
     * With no check-in the section is hidden. The current user's own check-in always shows, even
     * without a note, so a note can be added. Another user's check-in shows only when its note is
     * non-empty.
     */
    @Override
    public boolean shouldShowFragment() {
        ICheckIn oldestCheckIn = getOldestCheckIn();
        if (oldestCheckIn == null) {
            return false;
        }

        if (CheckInFragmentsDescriptor.isCurrentUser(oldestCheckIn)) {
            return true;
        }

        return !TextUtils.isEmpty(oldestCheckIn.getNote());
    }

    /**
     * Copies the descriptor's three color resource ids into the bundle that onCreate reads later.
     */
    @Override
    public void fillData(Bundle data, CheckInFragmentsDescriptor descriptor) {
        super.fillData(data, descriptor);
        data.putInt(LEFT_ICON_COLOR_ID, descriptor.getLeftIconColorId());
        data.putInt(NOTE_TEXT_COLOR_ID, descriptor.getNoteTextColorId());
        data.putInt(DIVIDER_COLOR_ID, descriptor.getDividerColorId());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // After recreation the values written by onSaveInstanceState are used. On first creation
        // the arguments filled by fillData are used, with the defaults below when a key is
        // missing.
        Bundle bundle = savedInstanceState == null ? args : savedInstanceState;
        leftIconColorId = bundle.getInt(LEFT_ICON_COLOR_ID, R.color.white);
        dividerColorId = bundle.getInt(DIVIDER_COLOR_ID, R.color.divider_dark);
        noteTextColorId = bundle.getInt(NOTE_TEXT_COLOR_ID, R.color.white);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(LEFT_ICON_COLOR_ID, leftIconColorId);
        outState.putInt(NOTE_TEXT_COLOR_ID, noteTextColorId);
        outState.putInt(DIVIDER_COLOR_ID, dividerColorId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_note, container, false);
        hexImageView = root.findViewById(R.id.fragment_note_with_photo_avatar);
        addNoteCaption = root.findViewById(R.id.fragment_note_add_note);
        note = root.findViewById(R.id.fragment_note_with_photo_textview);
        note.setTextColor(ContextCompat.getColor(getActivity(), noteTextColorId));
        addNoteCaption.setTextColor(ContextCompat.getColor(getActivity(), leftIconColorId));
        hexImageView.setOnClickListener(goToUserDetailsActivity);
        initCustomPhotoFromArguments();
        View divider = root.findViewById(R.id.fragment_note_divider);
        divider.setBackgroundColor(ContextCompat.getColor(getActivity(), dividerColorId));
        // Replaces the listener set above: logged-in users open user details, and everyone else
        // goes to the authentication screen.
        hexImageView.setOnClickListener(
                SessionController.isUserLoggedIn() ? goToUserDetailsActivity : goToAuthenticationActivity);
        return root;
    }

    /**
     * A custom photo argument takes precedence. Otherwise the profile picture URL is built from
     * the oldest check-in's user id and sized to the avatar dimension.
     */
    private void initCustomPhotoFromArguments() {
        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey(CUSTOM_PHOTO)) {
            String path = arguments.getString(CUSTOM_PHOTO);
            PicassoImageLoader.cancelCurrentLoadNewImage(path, hexImageView);

        } else {
            Uri url = API.getUserProfilePictureUrl(getOldestCheckIn().getUserId(), getResources().getDimensionPixelSize(R.dimen.avatar_size));
            PicassoImageLoader.buildAvatarRequest(url, hexImageView);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first refresh runs once the view exists, because refresh changes root and its child
        // views.
        refresh(getCheckIns());
    }

    @Override
    public void refresh(List<ICheckIn> checkIns) {
        // Hides the whole section rather than leaving an empty block.
        if (!shouldShowFragment() || getOldestCheckIn() == null) {
            root.setVisibility(View.GONE);
            return;
        }
        root.setVisibility(View.VISIBLE);
        // The add-note caption appears only while the note is empty, as a prompt. The note view is
        // always shown and may hold empty text.
        if (TextUtils.isEmpty(getOldestCheckIn().getNote())) {
            addNoteCaption.setVisibility(View.VISIBLE);
        } else {
            addNoteCaption.setVisibility(View.GONE);
        }
        note.setVisibility(View.VISIBLE);
        note.setText(getOldestCheckIn().getNote());
        // goToUserDetailsActivity reads this user id tag when the avatar is tapped.
        hexImageView.setTag(getOldestCheckIn().getUserId());
        // Only the author's own check-in gets the dialog listener on the whole view and on the
        // caption.
        if (CheckInFragmentsDescriptor.isCurrentUser(getOldestCheckIn())) {
            View v = getView();
            if (v != null) v.setOnClickListener(openDialog);
            addNoteCaption.setOnClickListener(openDialog);
        }
    }

    private View.OnClickListener openDialog = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog targets this fragment, so its result comes back through setNote from the
            // NoteListener interface.
            AddNoteDialogFragment dialog = AddNoteDialogFragment.newInstance(getOldestCheckIn());
            dialog.setTargetFragment(NoteFragment.this, DIALOG_FRAGMENT);
            dialog.show(getFragmentManager(), "AddNoteDialogFragment");
        }
    };

    @Override
    public int getBackgroundColor() {
        // Later checks override earlier ones. The color starts as the toolbar color and turns
        // white when colors are inverted or the type is exactly activity or status. Blood pressure
        // and glucose types then take their own colors whatever came before. For example, a type
        // of GLUCOSE ends on the glucose color. Without inversion, Activity keeps the toolbar
        // color because that comparison is case-sensitive.
        int toolbarColor = DetailsBackgroundColorResolver.getToolbarColor(getActivityDefinition());
        if (DetailsBackgroundColorResolver.shouldColorsBeInverted(getActivityDefinition())
                || getOldestCheckIn().getType().equals("activity")
                || getOldestCheckIn().getType().equals("status")) {
            toolbarColor = Color.WHITE;
        }
        if (getOldestCheckIn().getType().equalsIgnoreCase("bloodpressure")) {
            toolbarColor = ContextCompat.getColor(getActivity(), R.color.bp_color);
        }

        if (getOldestCheckIn().getType().equalsIgnoreCase("glucose")) {
            toolbarColor = ContextCompat.getColor(getActivity(), R.color.gb_glucose_color);
        }

        // Besides being returned, the color is also painted on the fragment's view when that view
        // exists.
        View view = getView();
        if (view != null) {
            view.setBackgroundColor(toolbarColor);
        }
        return toolbarColor;
    }

    @Override
    public void setNote(String note) {
        if (getOldestCheckIn() == null) {
            return;
        }
        // Builds a new CheckIn from the old one's primary and secondary values instead of changing
        // the displayed object. It then raises the new object's version by one and sets the note.
        ICheckIn oldCheckin = getOldestCheckIn();
        CheckIn newCheckin = new CheckIn(oldCheckin.getPrimaryValues(), oldCheckin.getSecondaryValues());
        newCheckin.setVersion(newCheckin.getVersion() + 1);
        newCheckin.setNote(note);

        // With no listener set, the edited check-in is dropped.
        if (onCheckInChanged != null) {
            onCheckInChanged.onUpdateCheckIn(newCheckin);
        }
    }

    private View.OnClickListener goToUserDetailsActivity = view -> {
        // The tag comes from refresh. An empty id sends the user to authentication in a new task
        // instead of to user details. A host that is not an AppCompatActivity makes the tap do
        // nothing.
        String userId = (String) view.getTag();
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) fragmentActivity;
            if (!android.text.TextUtils.isEmpty(userId)) {
                UserDetailsActivity.Companion.start(activity, userId);
            } else {
                AuthenticationActivity.start(activity,
                        AuthenticationActivity.Params.ALLOW_SKIP,
                        AuthenticationActivity.Params.NEW_TASK);
            }
        }
    };

    @Override
    public Editability getEditability() {
        return Editability.INLINE_OR_COMPLETION;
    }

    @Override
    public String getDetailFragmentTag() {
        return TAG;
    }
}
