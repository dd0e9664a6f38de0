package com.tellalio.android.argus.authentication;

import android.net.Uri;

import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.PhotoUploadResponse;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.PhotoUploadRequest;
import com.tellalio.android.argus.utils.Log;

import java.io.File;

public class ProfileUploader {
    private static final String LOG_TAG = "ProfileUploader";

    /**
     * Uploads the user profile synchronously.
     *
     * @param session user session
     * @param userProfileDiff a user profile diff to update
     * @return the response if update is successful, otherwise throws an
     *          APIException
     * @throws APIException if a request fails
     */
    static UserProfile uploadUserProfileSynchronously(Session session,
                                                      UserProfile userProfileDiff)
            throws APIException
    {
        // Extract the avatar and background URI to determine whether any will need to be uploaded.
        String pictureString = userProfileDiff.getPicture();
        // A picture value that is not a file URI, for example a remote href, is sent unchanged.
        Uri avatar = pictureString != null ? Uri.parse(userProfileDiff.getPicture()) : null;
        Uri background = userProfileDiff.getBackground() != null ? Uri.parse(userProfileDiff.getBackground()) : null;

        // Update the avatar if it exists as a file Uri. First perform the
        // photo upload and then query the href of the item and update the
        // userProfileDiff.
        Uri tmpAvatar = null;
        // Only local files are uploaded. An exception from this call aborts the whole update
        // before the profile is sent.
        if (avatar != null && "file".equalsIgnoreCase(avatar.getScheme()))
        {
            // Encapsulate the photo upload into a request object.
            PhotoUploadRequest photoUploadRequest =
                    new PhotoUploadRequest(session, avatar);

            // Perform the request.
            PhotoUploadResponse photoUploadResponse =
                    API.getInstance().callRequest(photoUploadRequest);
            // Without an href, the diff keeps the local file URI and is still sent that way.
            if (photoUploadResponse != null && photoUploadResponse.getHref() != null)
            {
                String href = photoUploadResponse.getHref();
                userProfileDiff.setPicture(href);
                Log.i(LOG_TAG, "Updated user profile avatar uri with \"" + href + "\"");
            }
            // The file is marked for deletion whether or not an href came back.
            tmpAvatar = avatar;
        }

        // Update the background if it exists as a file Uri. First perform the
        // photo upload and then query the href of the item and update the
        // userProfile.
        Uri tmpBackground = null;
        // Same handling as for the avatar. The avatar has already been uploaded if this request
        // fails.
        if (background != null && "file".equalsIgnoreCase(background.getScheme()))
        {
            // Encapsulate the photo upload into a request object.
            PhotoUploadRequest photoUploadRequest =
                    new PhotoUploadRequest(session, background);

            // Perform the request.
            PhotoUploadResponse photoUploadResponse =
                    API.getInstance().callRequest(photoUploadRequest);
            if (photoUploadResponse != null && photoUploadResponse.getHref() != null)
            {
                String href = photoUploadResponse.getHref();
                userProfileDiff.setBackground(href);
                Log.i(LOG_TAG, "Updated user profile background uri with \"" + href + "\"");
            }
            tmpBackground = background;
        }

        // Encapsulate the update user's profile into a request object.
        UpdateUserProfileRequest updateUserProfileRequest =
                new UpdateUserProfileRequest(session,  userProfileDiff);
        // The temp files are deleted only after this call succeeds. If it throws, they stay on
        // disk.
        UserProfile result = API.getInstance().callRequest(updateUserProfileRequest);

        // If an avatar was uploaded, delete the tmp file since it is no longer needed.
        if (tmpAvatar != null)
        {
            try
            {
                // The boolean result of delete is ignored, so a file that cannot be removed is not
                // logged.
                new File(tmpAvatar.getPath()).delete();
            }
            catch (Throwable t)
            {
                // This is not a catastrophic failure, so log it as an error but don't
                // propagate.
                Log.e(LOG_TAG, "Could not delete tmp file!", t);
            }
        }

        // If a background was uploaded, delete the tmp file since it is no longer needed.
        if (tmpBackground != null)
        {
            try
            {
                new File(tmpBackground.getPath()).delete();
            }
            catch (Throwable t)
            {
                // This is not a catastrophic failure, so log it as an error but don't
                // propagate.
                Log.e(LOG_TAG, "Could not delete tmp file!", t);
            }
        }
        return result;
    }
}
