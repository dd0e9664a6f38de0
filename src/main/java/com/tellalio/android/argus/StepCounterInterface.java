package com.tellalio.android.argus;

import javax.annotation.Nullable;

/**
 * Basic interface common to all step counter implementations
 *
 */
public interface StepCounterInterface {

	/**
	 * Listener notified when the step count changes
	 *
	 */
	public interface OnStepCounterInterfaceChangedListener {
		/**
		 * Receives the counter that reported the change, so one listener can serve several
		 * counters.
		 */
		void onStepCounterInterfaceChanged(StepCounterInterface counter, long delta, long timestamp);
	}

	/**
	 * Start recording.
	 */
	public void start();

	/**
	 * Start recording with a listener for value change
	 *
	 * @param listener a listener which will be notified when value changes. This can be {@code null} if no notifications on updates are needed.
	 */
	public void start(@Nullable OnStepCounterInterfaceChangedListener listener);

	/**
	 * Stop recording
	 */
	public void stop();

	/**
	 * Force get new step count
	 */
	public void forceTrigger();

	/**
	 * Get name of called step counter
	 */
	public String getName();

}
