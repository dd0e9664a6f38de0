/*
 * Base for fragments that supply a page title; setting a title does nothing unless a subclass
 * overrides it.
 */
package com.tellalio.android.argus.main_menu;

import com.tellalio.android.argus.utils.framework.DisposableFragment;

public abstract class TitledFragment extends DisposableFragment {

    public abstract CharSequence getPageTitle();
    public void setPageTitle(CharSequence pageTitle)
    {
        // do nothing
    }
}
