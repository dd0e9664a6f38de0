/*
 * Onboarding screen that collects a date of birth typed as digits. It shows the date in an
 * MM/DD/YYYY mask with placeholder letters and stores it through IHRPreferences before moving on.
 * A TextWatcher rewrites the field on each edit and sets two shared flags, isValid and notfilled,
 * which nextPressed reads to decide whether to save, stay silent or show a toast. Remote
 * onboarding settings from AZB decide whether a skip button is shown; skipping saves an empty
 * date. The next screen comes from the onBoardingViews list in the intent, or is
 * GenderSetUpActivity when no list was given.
 */
package com.tellalio.android.argus.heartrate_setup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.common.ColorUtils;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.preferences.IHRPreferences;
import com.tellalio.android.argus.preferences.IHRPreferencesImpl;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.Asserts;
import com.tellalio.android.argus.utils.UiUtils;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.XMLTypefaceTextView;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * The set up of date of birth for the HR version.
 * 
 */

public class DOBSetUpActivity extends OnBoardingBaseActivity{
	
	private static String LOG_TAG = "DOBSetUpActivity";
	@BindView(R.id.dob) protected EditText dateOfBirth;
	@BindView(com.cyvoria.glucosebuddyfree.R.id.nextbtn) protected XMLTypefaceTextView nextBtn;
	@BindView(com.cyvoria.glucosebuddyfree.R.id.skip) protected TextView skipBtn;
    @BindView(com.cyvoria.glucosebuddyfree.R.id.nextBtnView) protected LinearLayout nextBtnView;
    @BindView(com.cyvoria.glucosebuddyfree.R.id.toolbar_back_arrow) protected CenteredCustomFontView arrow;
    private ArrayList<String> onBoardingViews;
    private static final String SKIP_BIRTHDAY = "SkipBirthday";
	private AppEventsLogger mEventsLogger;
	private static final String AA_ONBOARDING_BIRTHDAY = "AA_Onboarding - Birthday";
	private static final String KEY_RETURN = "Return";
    /**
     * Set when skip is tapped, so repeated taps do not save and navigate twice; onResume resets
     * it, so skipping works again after returning to this screen.
     */
    private boolean isClicked;
    private IHRPreferences preferencesService = new IHRPreferencesImpl();
    /**
     * isValid ends true only when the field holds eight digits that pass the checks; notfilled
     * makes nextPressed return without action while the date is partial or flagged.
     */
    private boolean isValid = true;
    private boolean notfilled = false;

	@Override
	protected void onResume() {
		super.onResume();
		isClicked = false;
	}

	/**
	 * Each flag is added with addFlags, so several flags combine; no extras are put in, so the
	 * started screen falls back to GenderSetUpActivity as its next step.
	 */
	public static void start(Context context, Integer... flags)
	{
		Asserts.assertNotNull("context", context);
		Intent intent = new Intent(context, DOBSetUpActivity.class);
		for(Integer flag: flags) {
			intent.addFlags(flag);
		}
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dob_setup);
		ButterKnife.bind(this);

		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			// Read with an unchecked cast; the list stays null when there are no extras, and both
			// next and skip test for that.
			onBoardingViews = (ArrayList<String>) bundle.get(ON_BOARDING_ACTIVITIES);
		}

		initBackArrow();
		UiUtils.changeDrawableBackground(nextBtnView, this, R.color.buttonColor);
		FacebookSdk.sdkInitialize(getApplicationContext());
		 mEventsLogger = AppEventsLogger.newLogger(DOBSetUpActivity.this);

		HashMap onBoardingSkip = AZB.getOnBoardingSkip();

		// Without the "onboarding-age-gender-skip" entry the skip button keeps its layout
		// visibility; with it, the button shows only when SkipBirthday is "1", and a missing
		// SkipBirthday counts as "0".
		if (onBoardingSkip != null) {
			if ( onBoardingSkip.containsKey("onboarding-age-gender-skip")) {
				HashMap hashMap = (HashMap) onBoardingSkip.get("onboarding-age-gender-skip");
				String skip = "0";
				if (hashMap.containsKey(SKIP_BIRTHDAY)) {
					skip = hashMap.get(SKIP_BIRTHDAY).toString();
				}

				if (skip.equalsIgnoreCase("1")) {
					skipBtn.setVisibility(View.VISIBLE);
				} else {
					skipBtn.setVisibility(View.GONE);
				}
			}

			// The variant value is logged through a separate AppEventsLogger under its own event
			// name.
			if ( onBoardingSkip.containsKey("variant")) {
				final Bundle trackAction = new Bundle();
				AppEventsLogger logger = AppEventsLogger.newLogger(this);
				trackAction.putString("variant", onBoardingSkip.get("variant").toString());
				logger.logEvent("Aazbvariant - onboarding-age-gender-skip", trackAction);
			}
		}


        ColorUtils.setStatusBarColor(this, Color.BLACK, Color.WHITE);
		dateOfBirth.setFocusable(true);
		// Enter or D-pad center on key down acts like the next button and consumes the key; other
		// keys pass through.
		dateOfBirth.setOnKeyListener((view, keyCode, keyEvent) -> {
			if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN) &&
					((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER))) {
				nextPressed();
				return true;
			}
			return false;
		});
		showDefaultKeyBoard();

		dateOfBirth.addTextChangedListener(dateWatcher);

		nextBtnView.setOnClickListener(view -> nextPressed());

		skipBtn.setOnClickListener(view -> {
						if(!isClicked) {
							// Skipping stores an empty date and logs Return "0", where a saved
							// date logs "1".
							preferencesService.setDateOfBirthValue("");
							Bundle eventParameters = new Bundle();
							eventParameters.putString(KEY_RETURN, "0");
							mEventsLogger.logEvent(AA_ONBOARDING_BIRTHDAY, eventParameters);
							if (onBoardingViews != null) {
								moveToNextIntent(LOG_TAG, onBoardingViews);
							} else {
								GenderSetUpActivity.start(DOBSetUpActivity.this);
							}
							isClicked = true;
						}
		});
	}
	
    /**
     * Requests the keyboard both through the window's soft input mode and directly for the date
     * field, so it is open when the screen appears.
     */
    private void showDefaultKeyBoard(){
    	 getWindow().setSoftInputMode(
                 WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    	 InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
    	 imm.showSoftInput(dateOfBirth, InputMethodManager.SHOW_IMPLICIT);
    }
	
	private void nextPressed() {

		// Partial or flagged input returns here with no toast; the toast below appears when the
		// field is still empty and no edit has set notfilled.
		if(notfilled)
			return;

		if ((dateOfBirth.getText().toString().length() > 0 ) && isValid){
			preferencesService.setDateOfBirthValue(dateOfBirth.getText().toString());
			Bundle eventParameters = new Bundle();
			eventParameters.putString(KEY_RETURN, "1");
			mEventsLogger.logEvent(AA_ONBOARDING_BIRTHDAY, eventParameters);
			if(onBoardingViews != null){
				moveToNextIntent(LOG_TAG, onBoardingViews);
			}else {
				GenderSetUpActivity.start(DOBSetUpActivity.this);
			}
		} else {
			Toast.makeText(DOBSetUpActivity.this, R.string.set_dob,
                    Toast.LENGTH_LONG).show();
		}
	}
	private TextWatcher dateWatcher = new TextWatcher() {
		String toastMsg = "";
		// Last text this watcher wrote, mask included, such as "05/DD/YYYY".
		private String current = "";
		private String mmddyyyy = "MMDDYYYY";

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// The setText calls below trigger this method again with the text just written; this
			// comparison stops that re-entry.
			if (!s.toString().equals(current)) {
				String clean = s.toString().replaceAll("[^\\d.]", "");
				String cleanC = current.replaceAll("[^\\d.]", "");
				int curserPos = clean.length();

				int cl = curserPos;
				// sel becomes the digit count plus one slash for each completed group before the
				// year: 1 digit gives 1, 2 give 3, 4 or more give the count plus 2, so the cursor
				// lands just after the last typed digit.
				int sel = curserPos;
				for (int i = 2; i <= cl && i < 6; i += 2) {
					++sel;
				}
				// Unchanged digits mean a separator or placeholder was deleted, e.g. backspace on
				// the slash of "05/DD/YYYY"; the mask is redrawn and the cursor steps back to 2
				// instead of a digit being lost.
				if (clean.equals(cleanC)) {
					--sel;
					isValid = true;
				}
				// Each group is checked once it is complete: month 1 to 12, day 1 to 31 with no
				// per-month limit, and year from 1 to the current year.
				if (clean.length() <= 8) {
					notfilled = true;
					isValid = true;
					if (clean.length() >= 2) {
						int month = Integer.parseInt(clean.substring(0, 2));
						if (month > 12 || month == 0) {
							toastMsg = getString(R.string.invalid_month);
							isValid = false;

						} else {
							toastMsg = "";
							isValid = true;
						}
					}
					if (clean.length() >= 4){
						int day = Integer.parseInt(clean.substring(2, 4));

						if (day > 31 || day == 0) {
							isValid = false;
							toastMsg = getString(R.string.invalid_date);
						} else {
							isValid = true;
							toastMsg = "";
						}
					}
					if (clean.length() >= 8 ) {
						Calendar cal = Calendar.getInstance();
						int year = cal.get(Calendar.YEAR);
						int myear = Integer.parseInt(clean.substring(4, 8));

						if (myear > year || myear == 0) {
							isValid = false;
							toastMsg = getString(R.string.invalid_year);
						} else {
							isValid = true;
							toastMsg = "";
						}

					}
					if (clean.length() <= 1) {
						notfilled = true;
						isValid = false;
					}

					// Pads the digits with the remaining placeholders, e.g. "05" becomes
					// "05DDYYYY", so the text is eight characters here and any placeholder left
					// marks the date as incomplete.
					clean = clean + mmddyyyy.substring(clean.length());

					if (clean.contains("M") || clean.contains("D") || clean.contains("Y"))
					{
						isValid = false;
					}

				} else {
					// More than eight digits: the parsed groups set the error message, then the
					// previous text is restored below, so the extra digits are dropped.
					notfilled = false;
					int day  = Integer.parseInt(clean.substring(2,4));
					int month  = Integer.parseInt(clean.substring(0,2));
					int	year = Integer.parseInt(clean.substring(4,8));

					boolean monthOk = true;

					if (month > 12 || month == 0) {
						isValid = false;
						toastMsg = getString(R.string.invalid_month);
						monthOk = false;
					}
					if (year > Calendar.getInstance().get(Calendar.YEAR) || year == 0) {
						isValid = false;
						toastMsg = getString(R.string.invalid_year);
						monthOk = false;
					}

					if (day  > 31 || day == 0) {
						isValid = false;
						toastMsg = getString(R.string.invalid_date);
						monthOk = false;
					}
					if (monthOk) {
						isValid = true;
						toastMsg = "";
					}

					// more than 8 digits: restore the previous text
					if (clean.length() > 8) {
						clean = current;

						dateOfBirth.setText(current);
						dateOfBirth.setSelection(clean.length());

						if (isValid == false && toastMsg.length() > 0) {
							 dateOfBirth.setError(toastMsg);
						}
                        else {
                            dateOfBirth.setError(null);
                        }
						return;
					}

					clean = String.format("%02d%02d%02d", month, day, year);

				}

				// E.g. typing "0" into an empty field shows "0M/DD/YYYY" with the cursor at 1;
				// typing "5" next gives "05DDYYYY", shown as "05/DD/YYYY" with the cursor at 3.
				if (clean.length() == 8) {
					clean = String.format("%s/%s/%s", clean.substring(0, 2),
							clean.substring(2, 4), clean.substring(4, 8));
				}

				// Only the decrement above can push sel below zero; the selection is also capped
				// at the text length.
				sel = (sel < 0) ? 0 : sel;
				current = clean;

				dateOfBirth.setText(current);
				dateOfBirth.setSelection((sel < current.length()) ? sel
						: current.length());

				// Any incomplete or invalid state sets notfilled so nextPressed ignores it; an
				// error is attached only when a check produced a message, so a merely partial date
				// shows none.
				if (isValid == false || toastMsg.length() > 0) {
					notfilled = true;
					if (toastMsg.length() > 0)
						 dateOfBirth.setError(toastMsg);
				} else {
					notfilled = false;
                    dateOfBirth.setError(null);
				}

			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
		}
	};

	private void initBackArrow()
	{
		// Shows the left-arrow glyph from MaterialDesignIconMap; tapping it finishes this
		// activity.
		arrow.setText(MaterialDesignIconMap.getInstance().get("arrow_left").toString());
		arrow.setOnClickListener(view -> {
			finish();
		});
	}

}
