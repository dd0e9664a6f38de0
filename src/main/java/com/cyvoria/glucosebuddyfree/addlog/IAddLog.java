package com.cyvoria.glucosebuddyfree.addlog;

/**
 * A tab of AddLogTabActivity that can be saved. Save runs validate on every tab first, and then
 * save on every tab only if all of them passed; a failing tab leaves its text in errorMessage.
 */
public interface IAddLog {

	boolean validate();

	/** Queues the tab's log in the screen's batch, or does nothing when the tab is empty. */
	void save();
}
