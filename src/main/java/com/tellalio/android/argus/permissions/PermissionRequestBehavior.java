/*
 * Holds a fixed set of string resource ids for the dialogs that follow a permission request, plus
 * a flag for whether a rationale dialog comes first. getDefault gives the base values, and each
 * with method returns a new copy in which only its own fields change, so an instance can be
 * shared. PermissionRequestOutcomeListener reads the denied or permanently denied pair to launch
 * DialogActivity, and reads the rationale fields when the system asks for a rationale.
 */
package com.tellalio.android.argus.permissions;

import com.tellalio.android.argus.core.R;

/**
 * Defines behavior in case of different permission grant/denial outcomes.
 */
public final class PermissionRequestBehavior {

    public final int deniedMessageId;
    public final int deniedTitleId;
    public final int permanentlyDeniedMessageId;
    public final int permanentlyDeniedTitleId;

    public final boolean showRationale;
    /**
     * Null unless a withRationale call set it. Whenever showRationale is true this holds a message
     * id, because only withRationale turns the flag on.
     */
    public final Integer rationaleMessageId;
    /**
     * Can stay null even when a rationale is set, through withRationale(int); the listener then
     * shows the dialog without a title.
     */
    public final Integer rationaleTitleId;

    private PermissionRequestBehavior(
        int deniedMessageId,
        int deniedTitleId,
        int permanentlyDeniedMessageId,
        int permanentlyDeniedTitleId,
        boolean showRationale,
        Integer rationaleMessageId,
        Integer rationaleTitleId
    ) {
        this.deniedMessageId = deniedMessageId;
        this.deniedTitleId = deniedTitleId;
        this.permanentlyDeniedMessageId = permanentlyDeniedMessageId;
        this.permanentlyDeniedTitleId = permanentlyDeniedTitleId;
        this.showRationale = showRationale;
        this.rationaleMessageId = rationaleMessageId;
        this.rationaleTitleId = rationaleTitleId;
    }

    /**
     * Returns the default instance of the {@link PermissionRequestBehavior}.
     *
     * @return the default instance of the {@link PermissionRequestBehavior}
     */
    public static PermissionRequestBehavior getDefault() {
        // The permanently denied case reuses the default denied title but has its own message. The
        // rationale is off and both its ids are null. Each call builds a new instance.
        return new PermissionRequestBehavior(
            R.string.permission_denied_default_message,
            R.string.permission_denied_default_title,
            R.string.permission_denied_permanently_default_message,
            R.string.permission_denied_default_title,
            false,
            null,
            null
        );
    }

    /**
     * The parameter shadows the field, so only the denied message changes. For example,
     * getDefault().withDeniedMessage(m) keeps the default denied title and both permanently denied
     * ids.
     */
    public PermissionRequestBehavior withDeniedMessage(int deniedMessageId) {
        return new PermissionRequestBehavior(
            deniedMessageId,
            deniedTitleId,
            permanentlyDeniedMessageId,
            permanentlyDeniedTitleId,
            showRationale,
            rationaleMessageId,
            rationaleTitleId
        );
    }

    public PermissionRequestBehavior withDeniedTitle(int deniedTitleId) {
        return new PermissionRequestBehavior(
            deniedMessageId,
            deniedTitleId,
            permanentlyDeniedMessageId,
            permanentlyDeniedTitleId,
            showRationale,
            rationaleMessageId,
            rationaleTitleId
        );
    }

    public PermissionRequestBehavior withPermanentlyDeniedMessage(int permanentlyDeniedMessageId) {
        return new PermissionRequestBehavior(
            deniedMessageId,
            deniedTitleId,
            permanentlyDeniedMessageId,
            permanentlyDeniedTitleId,
            showRationale,
            rationaleMessageId,
            rationaleTitleId
        );
    }

    public PermissionRequestBehavior withPermanentlyDeniedTitle(int permanentlyDeniedTitleId) {
        return new PermissionRequestBehavior(
            deniedMessageId,
            deniedTitleId,
            permanentlyDeniedMessageId,
            permanentlyDeniedTitleId,
            showRationale,
            rationaleMessageId,
            rationaleTitleId
        );
    }

    /**
     * Sets showRationale to true along with both ids; the other four ids are copied unchanged.
     */
    public PermissionRequestBehavior withRationale(int rationaleMessageId, int rationaleTitleId) {
        return new PermissionRequestBehavior(
            deniedMessageId,
            deniedTitleId,
            permanentlyDeniedMessageId,
            permanentlyDeniedTitleId,
            true,
            rationaleMessageId,
            rationaleTitleId
        );
    }

    public PermissionRequestBehavior withRationale(int rationaleMessageId) {
        return new PermissionRequestBehavior(
            deniedMessageId,
            deniedTitleId,
            permanentlyDeniedMessageId,
            permanentlyDeniedTitleId,
            true,
            rationaleMessageId,
            null
        );
    }

}
