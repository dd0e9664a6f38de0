/*
 * Loads the user profile for the post-purchase screen and hands it to the view. onCreate starts
 * the retrieval, and the retriever reports back through onRetrieved. That callback asks for the
 * avatar only for a non-null profile but always asks for the animation.
 */
package com.tellalio.android.argus.post_premium_purchase;

import android.content.Context;

import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;

public class PostPremiumPresenter implements PostPremiumContract.Presenter, UserProfileRetriever.UserRetrieveListener {

    private static final String TAG = "PostPremiumPresenter";

    private final UserProfileRetriever retriever;
    private Context context;
    private PostPremiumContract.View view;

    public PostPremiumPresenter(Context context, PostPremiumContract.View view) {
        this.context = context;
        this.view = view;
        this.retriever = new UserProfileRetriever();
        this.retriever.setRetrieveListener(this);
    }

    @Override
    public void onCreate() {
        retriever.retrieveFromProfileRepository();
    }

    @Override
    public void onDestroy() {
        context = null;
        view = null;
    }

    @Override
    public void onRetrieved(UserProfile userProfile) {
        if(userProfile!=null){
            view.loadAvater(userProfile);
        }
        // Called even for a null profile; the view then starts no animation.
        view.loadAnimation(userProfile);
    }
}
