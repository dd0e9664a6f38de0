/*
 * Shows an editable text field with an optional error line, title, positive button and negative
 * button, all set through the arguments bundle that newInstance builds. The same view can also be
 * embedded directly when the fragment is not shown as a dialog. A text watcher copies every edit
 * into mEditTextValue. That value is saved under the same key as the initial content, so a
 * recreated fragment reads the saved text in preference to the original argument. Button clicks,
 * editor actions, cancel and dismiss are all forwarded to the Listener, and the host reads the
 * text back through getEditTextValue.
 */
package com.tellalio.android.argus.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.tellalio.android.argus.R;

public class EditTextDialogFragment extends DialogFragment {

	/**
	 * Also reused as the key for the saved edited text in the instance state.
	 */
	public static final String ARGUMENT_EDIT_TEXT_INITIAL_CONTENT = "EDIT TEXT INITIAL CONTENT";
	public static final String ARGUMENT_EDIT_TEXT_HINT = "EDIT TEXT HINT";
	public static final String ARGUMENT_EDIT_TEXT_ERROR = "EDIT TEXT ERROR";
	public static final String ARGUMENT_EDIT_TEXT_INPUT_TYPE = "EDIT TEXT INPUT TYPE";
	public static final String ARGUMENT_TITLE = "TITLE";
	public static final String ARGUMENT_POSITIVE_BUTTON = "POSITIVE BUTTON";
	public static final String ARGUMENT_NEGATIVE_BUTTON = "NEGATIVE BUTTON";

	private DialogInterface.OnClickListener mDialogInterfaceOnClickListener;

	private TextView mErrorTextView;
	private EditText mEditText;

	private CharSequence mEditTextValue;

	private TextWatcher mEditTextWatcher;

	private TextView.OnEditorActionListener mOnEditorActionListener;

	private Listener mFragmentListener;
	
	/**
	 * Null text arguments are left out of the bundle, and readers treat a missing key as null. For
	 * a null button label, this means the button is not created at all.
	 */
	public static EditTextDialogFragment newInstance(CharSequence editTextInitialContent, final CharSequence editTextHint, final CharSequence editTextError,
	                                                 final int editTextInputType,
	                                                 CharSequence title, CharSequence positiveButton,
	                                                 CharSequence negativeButton) {
		Bundle args = new Bundle();
		if (editTextInitialContent != null) {
			args.putCharSequence(ARGUMENT_EDIT_TEXT_INITIAL_CONTENT, editTextInitialContent);
		}
		if(editTextHint != null) {
			args.putCharSequence(ARGUMENT_EDIT_TEXT_HINT, editTextHint);
		}
		if (editTextError != null) {
			args.putCharSequence(ARGUMENT_EDIT_TEXT_ERROR, editTextError);
		}
		args.putInt(ARGUMENT_EDIT_TEXT_INPUT_TYPE, editTextInputType);
		if (title != null) {
			args.putCharSequence(ARGUMENT_TITLE, title);
		}
		if (positiveButton != null) {
			args.putCharSequence(ARGUMENT_POSITIVE_BUTTON, positiveButton);
		}
		if (negativeButton != null) {
			args.putCharSequence(ARGUMENT_NEGATIVE_BUTTON, negativeButton);
		}

		EditTextDialogFragment fragment = new EditTextDialogFragment();
		fragment.setArguments(args);

		return fragment;
	}

	public void setListener(Listener listener) {
		mFragmentListener = listener;
	}
	
	public Listener getListener() {
		return mFragmentListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			// Saved state wins over the arguments, since it holds the text as the user last edited
			// it.
			mEditTextValue = savedInstanceState.getCharSequence(ARGUMENT_EDIT_TEXT_INITIAL_CONTENT);
		} else if (getArguments() != null) {
			mEditTextValue = getArguments().getCharSequence(ARGUMENT_EDIT_TEXT_INITIAL_CONTENT);
		} else {
			mEditTextValue = null;
		}

		// The listeners are created here because onCreateDialog and inflateView attach them, and
		// both run after onCreate.
		mDialogInterfaceOnClickListener = (dialog, which) -> onDialogButtonClick(dialog, which);

		mEditTextWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

			}

			@Override
			public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

			}

			@Override
			public void afterTextChanged(final Editable s) {
				// Stored as a String, so any spans in the edited text are not kept.
				mEditTextValue = s.toString();
			}
		};

		// Any editor action is treated as a click on the positive button
		mOnEditorActionListener = (v, actionId, event) -> {
            // Passes a null dialog. Unlike a button click, this path does not close the dialog by
            // itself, so the listener must dismiss it if needed. Returning true consumes the
            // action.
            onDialogButtonClick(null, AlertDialog.BUTTON_POSITIVE);
            return true;
        };
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View view;
		if (getShowsDialog()) {
			// In dialog mode, the content comes from onCreateDialog through builder.setView rather
			// than from this method.
			view = super.onCreateView(inflater, container, savedInstanceState);
		} else {
			view = inflateView(inflater, container, savedInstanceState);
		}
		return view;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);

		final Bundle arguments = getArguments();
		CharSequence dialogTitle = arguments != null ? arguments.getCharSequence(ARGUMENT_TITLE, null) : null;
		CharSequence positiveButtonTitle = arguments != null ? arguments.getCharSequence(ARGUMENT_POSITIVE_BUTTON, null) : null;
		CharSequence negativeButtonTitle = arguments != null ? arguments.getCharSequence(ARGUMENT_NEGATIVE_BUTTON, null) : null;

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), getTheme());

		// The inflater comes from the builder's context so that the inflated view uses the
		// dialog's theme.
		LayoutInflater inflater = (LayoutInflater) builder.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflateView(inflater, null, savedInstanceState);
		builder.setView(view);

		builder.setTitle(dialogTitle);

		// The button title arguments decide whether each button exists and supply its label.
		if (positiveButtonTitle != null) {
			builder.setPositiveButton(positiveButtonTitle, mDialogInterfaceOnClickListener);
		}
		if (negativeButtonTitle != null) {
			builder.setNegativeButton(negativeButtonTitle, mDialogInterfaceOnClickListener);
		}

		return builder.create();
	}

	/**
	 * Shared by dialog mode and embedded mode. It binds the error line, text, hint, input type and
	 * listeners from the arguments, or from the saved state for the text.
	 */
	private View inflateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View _result = inflater.inflate(R.layout.fragment_dialog_edit_text, container, false);

		mErrorTextView = (TextView) _result.findViewById(R.id.text_view_error);
		final CharSequence errorMessage = getArguments() != null ? getArguments().getCharSequence(ARGUMENT_EDIT_TEXT_ERROR, null) : null;
		mErrorTextView.setText(errorMessage);
		// The error line takes up no space unless an error message was supplied.
		mErrorTextView.setVisibility(errorMessage != null ? View.VISIBLE : View.GONE);

		mEditText = (EditText) _result.findViewById(R.id.edit_text);
		// Stops the EditText from restoring its own text over the value chosen below.
		mEditText.setSaveEnabled(false);
		final Bundle bundleForValue = savedInstanceState != null
				? savedInstanceState : getArguments();
		// The text is set before the watcher is attached, so this initial fill does not trigger
		// afterTextChanged; onCreate has already set mEditTextValue to the same text.
		mEditText.setText(bundleForValue != null ? bundleForValue.getCharSequence(ARGUMENT_EDIT_TEXT_INITIAL_CONTENT, null) : null);
		mEditText.setHint(getArguments() != null ? getArguments().getCharSequence(ARGUMENT_EDIT_TEXT_HINT, null) : null);
		mEditText.addTextChangedListener(mEditTextWatcher);
		mEditText.setOnEditorActionListener(mOnEditorActionListener);
		// A missing input type argument falls back to TYPE_NULL.
		mEditText.setInputType(getArguments() != null ? getArguments().getInt(ARGUMENT_EDIT_TEXT_INPUT_TYPE, InputType.TYPE_NULL) : InputType.TYPE_NULL);

		return _result;
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

		// A null value is not written, so on restore the key is absent and the value reads back as
		// null.
		if(mEditTextValue != null) {
			outState.putCharSequence(ARGUMENT_EDIT_TEXT_INITIAL_CONTENT, mEditTextValue);
		}
	}

	/**
	 * which is the AlertDialog button constant, such as BUTTON_POSITIVE or BUTTON_NEGATIVE. The
	 * host reads the text itself through getEditTextValue.
	 */
	protected void onDialogButtonClick(final DialogInterface dialog, final int which) {
		if(mFragmentListener != null) {
			mFragmentListener.onEditTextDialogFragmentButtonClick(this, which);
		}
	}

	@Override
	public void onCancel(final DialogInterface dialog) {
		super.onCancel(dialog);

		if(mFragmentListener != null) {
			mFragmentListener.onEditTextDialogFragmentCancel(this);
		}
	}

	@Override
	public void onDismiss(final DialogInterface dialog) {
		super.onDismiss(dialog);

		if(mFragmentListener != null) {
			mFragmentListener.onEditTextDialogFragmentDismiss(this);
		}
	}

	public CharSequence getEditTextValue() {
		return mEditTextValue;
	}

	/**
	 * Hosts register through setListener. Every callback is skipped while no listener is set.
	 */
	public interface Listener {
		void onEditTextDialogFragmentButtonClick(EditTextDialogFragment fragment, int which);

		void onEditTextDialogFragmentCancel(EditTextDialogFragment fragment);

		void onEditTextDialogFragmentDismiss(EditTextDialogFragment fragment);
	}
}
