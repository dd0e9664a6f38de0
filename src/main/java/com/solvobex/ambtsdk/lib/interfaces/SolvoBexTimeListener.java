/*
 * Callbacks for reading a SolvoBexTime and for updating it, each with its own error callback
 * carrying an int operation code.
 */
package com.solvobex.ambtsdk.lib.interfaces;

import com.solvobex.ambtsdk.lib.model.SolvoBexTime;

public interface SolvoBexTimeListener {

    void onSolvoBexTime(SolvoBexTime solvoBexTime);

    void onSolvoBexTimeError(int operation);

    void onSolvoBexTimeUpdated();

    void onSolvoBexTimeUpdatedError(int operation);
}
