/*
 * Dialog for entering or editing a note. It is created either with a check-in, whose note prefills
 * the field, or with a plain note string. The arguments are read once in onCreate and then
 * cleared. OK passes the text to a NoteListener, taken from the target fragment on attach or set
 * with setListener, and then dismisses; Cancel only dismisses. btnClicked records whether a button
 * closed the dialog, so onDetach forces the keyboard hidden only when the dialog was closed
 * another way.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.core.R;
import com.tellalio.android.argus.utils.KeyboardUtils;

public class AddNoteDialogFragment extends DialogFragment {
    public static final String CHECK_IN_KEY = "CHECK_IN_KEY";
    private View cancel, ok;
    private EditText editText;
    private NoteListener listener;
    private ICheckIn checkIn;
    private String note;

    /**
     * Set by both buttons so onDetach can skip its forced keyboard hide.
     */
    private boolean btnClicked = false;

    public static AddNoteDialogFragment newInstance(ICheckIn checkIn) {
        AddNoteDialogFragment addNoteDialogFragment = new AddNoteDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(CHECK_IN_KEY, checkIn);
        addNoteDialogFragment.setArguments(args);
        return addNoteDialogFragment;
    }

    public static AddNoteDialogFragment newInstance(String note) {
        AddNoteDialogFragment addNoteDialogFragment = new AddNoteDialogFragment();
        Bundle args = new Bundle();
        args.putString("Notes", note);
        addNoteDialogFragment.setArguments(args);
        return addNoteDialogFragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each factory fills only one of the two keys, so the other field reads null.
        checkIn = getArguments().getParcelable(CHECK_IN_KEY);
        note = getArguments().getString("Notes");
        // After clearing, a recreated instance finds neither key, and both fields come back null.
        getArguments().clear();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable final Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature must be requested before content is added to the window. Here that
        // happens before onCreateView supplies the layout.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_add_note, container, false);

        cancel = view.findViewById(R.id.dialog_fragment_add_tags_cancel);
        ok = view.findViewById(R.id.dialog_fragment_add_tags_ok);

        editText = (EditText) view.findViewById(R.id.dialog_fragment_add_note_edittext);
        editText.requestFocus();

        // A check-in overrides any note string, and a null check-in note becomes an empty string.
        if (checkIn != null) {
            note = checkIn.getNote() == null ? "" : checkIn.getNote();
        }
        editText.setText(note);

        SpannableString hint = new SpannableString(getResources().getString(R.string.dialog_fragment_add_note_edittext_hint));
        // Both spans cover the whole hint: the text is drawn at 0.8 of the normal size in the hint
        // color.
        hint.setSpan(new RelativeSizeSpan(0.8f), 0, hint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        hint.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.hint_color)), 0, hint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setHint(hint);

        return view;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The listener is replaced only when the target fragment implements NoteListener.
        // Otherwise a listener given through setListener is kept.
        if (getTargetFragment() instanceof NoteListener) {
            listener = (NoteListener) getTargetFragment();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        // Both button handlers already hide the keyboard through the EditText, so the forced hide
        // is needed only for other ways of closing.
        if(!btnClicked) {
            KeyboardUtils.hideForcefully(getActivity ());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (editText != null) {
            KeyboardUtils.showSoftKeyboard(editText);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (editText != null) {
            KeyboardUtils.hideSoftKeyboard(editText);
        }
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        cancel.setOnClickListener(cancelView -> {
            btnClicked = true;
            if (editText != null) {
                KeyboardUtils.hideSoftKeyboard(editText);
            }
            dismiss();
        });

        ok.setOnClickListener(cancelView -> {
            btnClicked = true;
            // Without a listener, the typed text is dropped and the dialog still closes.
            if (listener != null && editText != null && editText.getText() != null) {
                listener.setNote(editText.getText().toString());
            }
            if (editText != null) {
                KeyboardUtils.hideSoftKeyboard(editText);
            }
            dismiss();
        });
        // Places the cursor after the prefilled note.
        editText.setSelection(editText.getText().length());
    }

    /**
     * onDetach clears this value, and a NoteListener target fragment overrides it if attach
     * happens after this call.
     */
    public void setListener(NoteListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the full edited text from the EditText, which may be empty.
     */
    public interface NoteListener {
        void setNote(String note);
    }
}
