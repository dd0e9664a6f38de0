/*
 * Takes a screenshot of the current activity and shares it, with an optional streak message,
 * through the system share chooser. Once storage permission is obtained, the decor view is
 * captured to a bitmap and the status bar is cropped off. The bitmap is saved through
 * FileDirectory, and the resulting Uri is placed in a share intent. The image is attached only in
 * group mode; otherwise only text and subject are shared.
 */
package com.tellalio.android.argus.calories.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.Window;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.files.FileDirectory;
import com.tellalio.android.argus.files.FileDirectoryImpl;
import com.tellalio.android.argus.permissions.IfNotGrantedThen;
import com.tellalio.android.argus.permissions.Permissions;
import com.tellalio.android.argus.permissions.PermissionsHandler;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.ShareIntentBuilder;

public class ShareDetails {

    /**
     * Timestamp pattern handed to FileDirectory when the screenshot is saved.
     */
    private final static String DATE_PATTERN = "yyyyMMdd_HHmmss";

    private final FileDirectory fileDirectory;

    public ShareDetails() {
        // Files go to the app-specific external Pictures directory, resolved from the application
        // context rather than the calling activity.
        this.fileDirectory = new FileDirectoryImpl(AppContextProvider.getContext(), AppContextProvider.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES));
    }

    public void shareWithPermissions(int streakCount, Activity activity, String shareTitle, String afterCompletionMsg, boolean isGroupMode) {
        // The screenshot and share run only inside the granted callback. If permission is refused,
        // nothing happens, including no capture.
        PermissionsHandler.withContextOf(activity).tryToObtain(Permissions.Preset.EXTERNAL_STORAGE, () -> shareIt(takeScreenshot(activity), streakCount, activity, shareTitle, afterCompletionMsg, isGroupMode), IfNotGrantedThen.DO_NOTHING);
    }

    public Uri takeScreenshot(Activity activity) {
        Bitmap screenShot = getCurrentViewAsBitmap(activity);

        if (screenShot != null) {
            return fileDirectory.compressBitmapAndSave(screenShot, DATE_PATTERN);
        }

        // Null when no bitmap was produced. shareIt still builds an intent with this null Uri.
        return null;
    }

    public Bitmap getCurrentViewAsBitmap(Activity activity) {
        View rootView = activity.getWindow().getDecorView();
        rootView.setDrawingCacheEnabled(true);
        rootView.buildDrawingCache();
        Bitmap fullBitmap = rootView.getDrawingCache();

        // Crop the status bar
        final Rect rect = new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        int statusBarHeight = rect.top;
        final Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        // Drops the top statusBarHeight rows and sizes the crop to the display. Example: a
        // 1080x1920 display with a 72-pixel status bar yields a 1080x1848 bitmap starting at y =
        // 72. Bitmap.createBitmap throws if this region is larger than the captured bitmap.
        Bitmap screenShot = Bitmap.createBitmap(fullBitmap, 0, statusBarHeight, point.x, point.y - statusBarHeight);

        // The drawing cache is released only after the crop has been taken from it.
        rootView.destroyDrawingCache();

        return screenShot;
    }

    public Intent buildSharingIntent(Uri imageUri, int streakCount, Context context, String shareTitle, String afterCompletionMsg, boolean isGroupMode) {

        // A zero streak keeps the caller's message. A streak of 1 uses the singular string, and
        // every other non-zero value, including negatives, uses the plural one.
        if (streakCount != 0) {
            afterCompletionMsg = streakCount == 1 ? context.getString(R.string.streak_msg, streakCount) : context.getString(R.string.streaks_msg, streakCount);
        }

        // Only group mode attaches imageUri. In the other branch the captured image is not
        // attached.
        return isGroupMode ?
                new ShareIntentBuilder()
                        .setMessage(afterCompletionMsg)
                        .setImageUri(imageUri)
                        .setSubject(shareTitle)
                        .build() : new ShareIntentBuilder()
                .setMessage(afterCompletionMsg)
                .setSubject(shareTitle)
                .build();
    }

    public void shareIt(Uri imageUri, int streakCount, Context context, String shareTitle, String afterCompletionMsg, boolean isGroupMode) {
        Intent shareIntent = buildSharingIntent(imageUri, streakCount, context, shareTitle, afterCompletionMsg, isGroupMode);
        // Wrapping the intent in a chooser shows the share-via caption as its title.
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.sharing_share_via_caption)));
    }
}
