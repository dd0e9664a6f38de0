/*
 * Gives each instance its own user-profile repository and two empty hooks, saveGoal and refresh,
 * that subclasses can override to save or reload a goal.
 */
package com.tellalio.android.argus.profile;

import com.tellalio.android.argus.authentication.UserProfileRepository;
import com.tellalio.android.argus.authentication.UserProfileRepositoryImpl;
import com.tellalio.android.argus.utils.framework.DisposableFragment;

public class GoalBaseFragment extends DisposableFragment {
    protected final UserProfileRepository userProfileRepository = new UserProfileRepositoryImpl();

    public void saveGoal() {
    }

    public void refresh() {
    }
}
