/*
 * Abstract base for main-menu entries: subclasses supply the caption, drawable name, enabled
 * state, text colour, deep link and click action, and by default the image icon is null and
 * useImageIcon is false. The public executeOnClick briefly locks the tapped view, then hands off
 * to the protected executeOnClick.
 */
package com.tellalio.android.argus.main_menu.elements;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import com.tellalio.android.ProviderCodeSetUpActivity;
import com.tellalio.android.argus.utils.UiUtils;

public abstract class MenuElement extends ProviderCodeSetUpActivity {

    protected static final int COLOR_DEFAULT = -1;

    public void executeOnClick(Activity activity, View clickedView) {
        // The lock is taken before the action starts, so it is already in place while the action
        // runs.
        temporaryLockView(clickedView);
        executeOnClick(activity);
    }

    public void temporaryLockView(View clickedView) {
        // Adding subscription to compositeDisposable, in order to it be unsubscribe when down
        disposeOnDestroy(UiUtils.temporaryLockView(clickedView));
    }

    protected abstract void executeOnClick(Activity activity);

    public abstract CharSequence getCaption(Context context);

    public abstract String getDrawableName();

    public abstract boolean isEnabled();

    public abstract int textColor();

    public abstract Uri deepLinkUri();

    public Drawable iconImage(Context context) {
        return null;
    }

    public boolean useImageIcon() {
        return false;
    }
}
