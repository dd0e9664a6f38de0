/*
 * Callback that picker dialogs call with the chosen Date, or on cancel.
 */
package com.cyvoria.glucosebuddyfree.common;

import java.util.Date;

public interface IDatePicker{

	void DatePicker_onSet(Date date);

	void DatePicker_onCancel();

	
}
