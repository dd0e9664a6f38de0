/*
 * Accepts a friend request from an app-scheme link whose authority is "friendRequest". handleUri
 * takes a token and a user id from fixed positions near the end of the link's slash-separated
 * text. It posts an "accepted" decision through the shared API singleton and returns true so the
 * link counts as consumed. The reply arrives later in FriendAcceptingResponse, which opens the
 * user's details screen on success or passes the failure to the app's exception resolver. The
 * context must be a FragmentActivity because that callback starts screens from it and reports
 * errors against it.
 */
package com.tellalio.android.argus.deeplink.handlers.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.FriendRequestDecisionRequest;
import com.tellalio.android.argus.check_ins.details.UserDetailsActivity;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.handlers.UriHandler;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.exceptions.ExceptionHandlerResolver;

/**
 * Handler for accepting friend requests from "friendRequest" URIs.
 */
public class FriendAcceptingUriHandler extends UriHandler {

    private static final String LOG_TAG = "FriendAcceptingUriHandler";

    @Override
    public boolean handleUri(Context context, @NonNull Uri uri, Bundle additionalData) {
        // The base handler runs first, before any check, even for links this handler ignores.
        super.handleUri(context, uri, additionalData);
        if (DeepLinkUtils.isAppScheme(uri) && "friendRequest".equalsIgnoreCase(uri.getAuthority())) {
            if(!(context instanceof FragmentActivity)) {
                Log.w(LOG_TAG, "FriendAcceptingUriHandler executed with wrong context! Executed with: " + context.getClass().getSimpleName() + " " + context);
                // Returns true even though nothing is sent, so the link is treated as consumed and
                // no later handler sees it.
                return true;
            }
            FragmentActivity fragmentActivity = (FragmentActivity) context;

            String acceptToken = String.valueOf(extractAcceptToken(uri.toString()));
            String userId = String.valueOf(extractUserId(uri.toString()));

            if (!TextUtils.isEmpty(acceptToken) && !TextUtils.isEmpty(userId)){
                FriendRequestDecisionRequest request = new FriendRequestDecisionRequest(acceptToken, "accepted");
                API.getInstance().asyncCallRequest(request, new FriendAcceptingResponse(fragmentActivity, userId, additionalData));
            }

            //stops other handlers
            return true;
        }
        return false;
    }

    private String extractAcceptToken(String uri){
        if (TextUtils.isEmpty(uri)){
            return "";
        }
        String[] splitUri = uri.split("/");

        if (splitUri.length < 2){
            return null;
        }
        return splitUri[splitUri.length - 2];
    }

    /**
     * Uses the same split but takes the third-to-last piece, which is "42" in the example above.
     * With fewer than three pieces it returns null.
     */
    private String extractUserId(String uri){
        if (TextUtils.isEmpty(uri)){
            return "";
        }
        String[] splitUri = uri.split("/");

        if (splitUri.length < 3){
            return null;
        }
        return splitUri[splitUri.length - 3];
    }

    /**
     * Callback that keeps what the success path needs: the activity to launch from, the accepted
     * user's id, and the caller's bundle, which is used as activity start options.
     */
    private class FriendAcceptingResponse implements API.OnAPIAsyncResponse<Boolean>{

        private FragmentActivity fragmentActivity;
        private String userId;
        private Bundle options;

        public FriendAcceptingResponse(FragmentActivity fragmentActivity, String userId, Bundle options){
            this.fragmentActivity = fragmentActivity;
            this.userId = userId;
            this.options = options;
        }

        @Override
        public void onAPIRequestSuccess(APIRequest<Boolean> request, Boolean result) {
            // The request completes asynchronously, so the activity may already be finishing; in
            // that case no screen is started.
            if (ContextUtils.isNotFinishing(fragmentActivity)){
                Intent intent = new Intent(fragmentActivity, UserDetailsActivity.class);
                intent.putExtra("USER_ID_KEY", userId);
                ActivityCompat.startActivity(fragmentActivity, intent, options);
            }
        }

        @Override
        public void onAPIRequestFailure(APIRequest<Boolean> request, APIException exception) {
            Log.w(LOG_TAG, "Error while attempting to post an answer to a friend request to the API", exception);
            // Hands the user-facing handling of the failure to the shared resolver, together with
            // the activity and the failed request.
            ExceptionHandlerResolver.resolveApiFailure(fragmentActivity, request, exception, null);
        }
    }
}
