/*
 * Shows a dialog with an hour picker and a minute picker and reports the chosen duration in
 * milliseconds. The duration lives in mValue; it is split into hours and minutes when pushed into
 * the pickers, and rebuilt from them whenever either picker changes. mValue is saved and restored
 * with the instance state, and the pickers' own state saving is turned off. As a result, onCreate
 * must restore the value before onCreateView copies it into the freshly inflated pickers. The Done
 * view hands the current value to the listener and closes the dialog.
 */
package com.tellalio.android.argus.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.Log;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/**
 * Dialog with hour and minute pickers for choosing a duration, in milliseconds.
 *
 */
public class DurationPickerDialogFragment extends DialogFragment{

	/**
	 * Bundle key under which mValue survives recreation.
	 */
	private static final String SAVE_INSTANCE_KEY_VALUE = "Value";

	private NumberPicker mHoursNumberPicker;

	private NumberPicker mMinutesNumberPicker;

	private View mRootView;

	private View mDoneActionView;

	// value in ms
	private long mValue;

	private OnDurationSetListener mOnDurationSetListener;

	private static final String LOG_TAG = DurationPickerDialogFragment.class.getName();

	/**
	 * A null initialValue falls back to 1800000 ms, which is 30 minutes and shows as 0 h 30 min.
	 * The pickers do not exist yet, so setValue only stores the number, and onCreateView applies
	 * it later.
	 */
	public static DurationPickerDialogFragment newInstance(final OnDurationSetListener onDurationSetListener, final Long initialValue) {
		DurationPickerDialogFragment dialog = new DurationPickerDialogFragment();
		dialog.setOnDurationSetListener(onDurationSetListener);
		if (initialValue != null) {
			dialog.setValue(initialValue);
		} else {
			// default value 30 min
			dialog.setValue(1800000);
		}
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(savedInstanceState != null) {
			// mValue is the default, so a bundle without the key keeps whatever value the instance
			// already holds.
			mValue = savedInstanceState.getLong(SAVE_INSTANCE_KEY_VALUE, mValue);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The pickers are updated only while the view exists, because setValueIntoPickers skips null
	 * pickers. Seconds below a whole minute stay in mValue until the user moves a picker.
	 */
	public void setValue(long value) {
		mValue = value;

		setValueIntoPickers(mValue);
	}

	public long getValue() {
		return mValue;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Relies on the fragment being shown as a dialog, since the window comes from getDialog().
		Dialog dialog = getDialog();
		Window dialogWindow = dialog.getWindow();

		// The title feature has to be requested before the dialog's content is set, which happens
		// after this method returns.
		dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);

		final boolean attachToRoot = false;
		mRootView = inflater.inflate(R.layout.fragment_dialog_duration_picker, container, attachToRoot);

		mHoursNumberPicker = (NumberPicker) mRootView.findViewById(R.id.number_picker_hours);
		// The pickers don't restore their own state; mValue is the single restored source, and it
		// is reapplied below.
		mHoursNumberPicker.setSaveEnabled(false);
		mMinutesNumberPicker = (NumberPicker) mRootView.findViewById(R.id.number_picker_minutes);
		mMinutesNumberPicker.setSaveEnabled(false);

		mDoneActionView = mRootView.findViewById(R.id.action_done);

		mHoursNumberPicker.setMinValue(0);
		// Hours range from 0 to 299, with wrapping turned off, so scrolling stops at either end.
		mHoursNumberPicker.setMaxValue(299);
		fixThePicker(mHoursNumberPicker);
		mHoursNumberPicker.setWrapSelectorWheel(false);
		mHoursNumberPicker.setOnValueChangedListener(mOnNumberPickerValueChangeListener);

		mMinutesNumberPicker.setMinValue(0);
		mMinutesNumberPicker.setMaxValue(59);
		fixThePicker(mMinutesNumberPicker);
		mMinutesNumberPicker.setOnValueChangedListener(mOnNumberPickerValueChangeListener);

		// Runs after the ranges are set so that the hours and minutes fit the pickers' limits.
		setValueIntoPickers(mValue);

		mDoneActionView.setOnClickListener(mOnDoneActionClickListener);

		return mRootView;
	}

	// Removes the input filters of the picker's internal text field and makes it non-focusable
	private void fixThePicker(NumberPicker picker) {
		try {
			Class<?> myClass = Class.forName(NumberPicker.class.getName());
			Field inputTextField = null;
			inputTextField = myClass.getDeclaredField("mInputText");
			inputTextField.setAccessible(true);
			EditText editText = (EditText) inputTextField.get(picker);
			editText.setFilters(new InputFilter[0]);
			editText.setFocusable(false);
		} catch (Throwable e) {
			Log.e(LOG_TAG, e);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// These are nulled so that setValueIntoPickers and getValueFromPickers skip the views
		// after they are destroyed.
		mRootView = null;
		mMinutesNumberPicker = null;
		mHoursNumberPicker = null;
	}

	private View.OnClickListener mOnDoneActionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (mOnDurationSetListener != null) {
				mOnDurationSetListener.onDurationSet(DurationPickerDialogFragment.this, getValue());
			}
			dismiss();
		}
	};

	private NumberPicker.OnValueChangeListener mOnNumberPickerValueChangeListener = new NumberPicker.OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker picker, int i, int i2) {
			// Each scroll of either picker rebuilds mValue from both pickers.
			mValue = getValueFromPickers();
		}
	};

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putLong(SAVE_INSTANCE_KEY_VALUE, mValue);
	}

	public interface OnDurationSetListener {
		public void onDurationSet(DurationPickerDialogFragment theDialog, long theValue);
	}

	private void setValueIntoPickers(long value) {
		// The value is truncated to whole minutes and then split. For example, 5400000 ms gives 90
		// minutes, which is 1 hour and 30 minutes.
		final int valueMinutes = (int) (value / DateUtils.MINUTE_IN_MILLIS);
		final int hours = (int) TimeUnit.MINUTES.toHours(valueMinutes);
		final int minutes = valueMinutes % 60;

		if (mHoursNumberPicker != null) {
			mHoursNumberPicker.setValue(hours);
		}
		if (mMinutesNumberPicker != null) {
			mMinutesNumberPicker.setValue(minutes);
		}
	}

	/**
	 * Sums both pickers; for example, 2 h and 15 min gives 7200000 + 900000 = 8100000 ms. With no
	 * pickers present, it returns mValue unchanged.
	 */
	private long getValueFromPickers() {
		long _result = 0;

		if (mMinutesNumberPicker != null || mHoursNumberPicker != null) {

			if (mMinutesNumberPicker != null) {
				_result += mMinutesNumberPicker.getValue() * DateUtils.MINUTE_IN_MILLIS;
			}
			if (mHoursNumberPicker != null) {
				_result += TimeUnit.HOURS.toMillis(mHoursNumberPicker.getValue());
			}

		} else {
			_result = mValue;
		}

		return _result;
	}

	public void setOnDurationSetListener(OnDurationSetListener onDurationSetListener) {
		mOnDurationSetListener = onDurationSetListener;
	}
}
