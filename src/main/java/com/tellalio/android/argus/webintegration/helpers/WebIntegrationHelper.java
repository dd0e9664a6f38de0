package com.tellalio.android.argus.webintegration.helpers;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.WebView;

import com.tellalio.android.argus.utils.Log;

/**
 * A collections of generic methods, used by web integration fragments.
 *
*/
public class WebIntegrationHelper {

    private static final String TAG = "WebIntegrationHelper";
    private static final String COPY_LABEL = "simpleText";
    private static final String SHOW_SUCCESS_JS_CODE = "javascript:window.tellalio.toastr.success('%s');";
    private static final String JS_OPEN_CREATE_GROUP = "javascript:document.getElementById('createNewGroup').click();";
    private static final String JS_NEW_CHALLENGE = "javascript:document.getElementById('createNewChallenge').click();";
    private static final String JS_FINISH_INVITING = "javascript:document.getElementById('challenges.inviteButton').click();";

    /**
     * Copies specific to a clipboard data and execute callback when it's done.
     * @param context an {@link Context}.
     * @param data a {@link String}, represents a data is copying.
     * @param onCopyAction a {@link Runnable}, called after, when data is copied.
     */
    public static void copyToClipboard(Context context, String data, Runnable onCopyAction) {
        Log.d(TAG, "Message copied: " + data);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(COPY_LABEL, data);
        clipboard.setPrimaryClip(clip);
        onCopyAction.run();
    }

    /**
     * Immediately displays a success message with text from string resource
     * @param context an {@link Context}.
     * @param strResource a string resource's id.
     * @param webView a {@link WebView}. A message will be showed via javascript on this view.
     */
    public static void showSuccessMessage(Context context, int strResource, WebView webView) {
        String text = context.getString(strResource).replace("\\", "\\\\").replace("'", "\\'");
        webView.loadUrl(String.format(SHOW_SUCCESS_JS_CODE, text));
    }

    /**
     * Opens a javascript dialog, allows create a new workout group
     * @param webView a {@link WebView}. A JS code is dispatching via this webView.
     */
    public static void openCreateGroupPopup(WebView webView) {
        webView.loadUrl(JS_OPEN_CREATE_GROUP);
    }

    /**
     * Executes JS code on site, to open a page with creating a new challenge.
     * @param webView a {@link WebView}. A JS code is dispatching via this webView.
     */
    public static void openNewChallenge(WebView webView) {
        webView.loadUrl(JS_NEW_CHALLENGE);
    }

    /**
     * Call finish action when user adds participants to a new challenge
     * @param webView a {@link WebView}. A JS code is dispatching via this webView.
     */
    public static void finishInvitingFriends(WebView webView) {
        webView.loadUrl(JS_FINISH_INVITING);
    }
}
