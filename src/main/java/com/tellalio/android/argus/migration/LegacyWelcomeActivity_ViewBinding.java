/*
 * Assigns LegacyWelcomeActivity's two button fields by looking up their ids in a source view, and
 * clears them again in unbind. The one-argument constructor uses the window's decor view as the
 * source. ButterKnife's findRequiredView throws when an id is missing. unbind works once; a second
 * call throws because target has already been nulled.
 */
package com.tellalio.android.argus.migration;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;

public class LegacyWelcomeActivity_ViewBinding implements Unbinder {

    private LegacyWelcomeActivity target;

    public LegacyWelcomeActivity_ViewBinding(LegacyWelcomeActivity activity) {
        this(activity, activity.getWindow().getDecorView());
    }

    public LegacyWelcomeActivity_ViewBinding(LegacyWelcomeActivity target, View source) {
        this.target = target;
        target.haveAccountButton = Utils.findRequiredView(source, R.id.welcome_have_account, "field 'haveAccountButton'");
        target.noAccountButton = Utils.findRequiredView(source, R.id.welcome_no_account, "field 'noAccountButton'");
    }

    @Override
    public void unbind() {
        LegacyWelcomeActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;


        target.haveAccountButton = null;
        target.noAccountButton = null;

    }
}
