/*
 * Builds send intents that open a mail app, and composes the support subject line and the footer
 * of device details that callers pass into them. The attachment overload starts from the plain
 * build, adds a recipient when one is given, and only when at least one non-empty path remains
 * switches to ACTION_SEND_MULTIPLE with FileProvider content URIs. The subject and footer helpers
 * take the profile as an argument and read the app context, package info and DeviceInformation
 * themselves.
 */
package com.tellalio.android.argus.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.tellalio.android.argus.api.model.UserProfile;

import java.io.File;
import java.util.ArrayList;

/**
 * Builds the intents that open the user's mail app with a prepared message, for support requests
 * and exported files.
 */
public class SendEmailIntentBuilder {

    private static final String SUBJECT_PREFIX = "Support request";

    /**
     * A message to any recipient the user picks.
     */
    public Intent build(String subject, String message) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        // The MIME type narrows the chooser to apps registered for email messages rather than any
        // app that accepts plain text.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        return intent;
    }

    /**
     * A message to the address (none when empty) with the files attached through the app's
     * FileProvider.
     */
    public Intent build(String subject, String message, String email, String... attachedFilePaths) {
        final Intent intent = build(subject, message);
        if (!TextUtils.isEmpty(email)) {
            // EXTRA_EMAIL expects a String array, so the single address is wrapped in one.
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        }
        final ArrayList<Uri> attachments = new ArrayList<>();
        if (attachedFilePaths != null) {
            final Context context = AppContextProvider.getContext();
            for (String path : attachedFilePaths) {
                if (!TextUtils.isEmpty(path)) {
                    // getUriForFile throws IllegalArgumentException when the file lies outside the
                    // paths configured for that authority.
                    attachments.add(FileProvider.getUriForFile(context, FileUtils.getFileProviderAuthority(), new File(path)));
                }
            }
        }
        if (!attachments.isEmpty()) {
            // The action is switched only when something is attached; EXTRA_STREAM then carries a
            // list, which is the form ACTION_SEND_MULTIPLE expects.
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
            // Without this flag the receiving mail app could not read the content URIs.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return intent;
    }

    /**
     * "Support request - <suffix> - <user's email>", the email left out when unknown.
     */
    public String createSubjectText(String subjectSuffix, UserProfile userProfile) {
        final StringBuilder subject = new StringBuilder(SUBJECT_PREFIX);
        if (!TextUtils.isEmpty(subjectSuffix)) {
            // Example: suffix "Login" and a profile without an email give "Support request -
            // Login"; an empty suffix and no profile leave just "Support request".
            subject.append(" - ").append(subjectSuffix);
        }
        if (userProfile != null && !TextUtils.isEmpty(userProfile.getEmail())) {
            subject.append(" - ").append(userProfile.getEmail());
        }
        return subject.toString();
    }

    /**
     * The details support needs: app version, device, Android version and the user's id.
     */
    public String createEmailMessage(UserProfile userProfile) {
        final Context context = AppContextProvider.getContext();
        String version = "";
        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // If the lookup throws, the catch below logs it, version stays empty and the footer
            // still shows the package name.
            version = info.versionName + " (" + info.versionCode + ")";
        } catch (Exception e) {
            Log.w("SendEmailIntentBuilder", "Could not read the app version", e);
        }
        final DeviceInformation device = DeviceInformation.getInstance();
        // The leading blank lines leave room for the user to write above the dashed separator.
        return "\n\n\n----------\n"
                + "App: " + context.getPackageName() + " " + version + "\n"
                + "Device: " + device.getDeviceName() + " / " + device.getDeviceModel() + " / " + device.getDeviceHardware() + "\n"
                + "Android: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")\n"
                + "User: " + (userProfile != null && userProfile.getId() != null ? userProfile.getId() : "-") + "\n";
    }
}
