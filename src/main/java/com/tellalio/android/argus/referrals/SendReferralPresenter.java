/*
 * Drives the referral invite screen. On creation it hides the invite button, asks
 * UserProfileRetriever for a profile from the logged or not-logged sources, and loads referral
 * display settings from AZB through SchedulersHelper.ioMaybe(). When AZB returns null or fails,
 * built-in defaults are used instead. The title, subtitle, image and background colour go to the
 * view, and the invite button appears once onRetrieved supplies a profile. Sending an invitation
 * needs both a session and that profile; onDestroy cancels pending work and detaches the view.
 */
package com.tellalio.android.argus.referrals;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import androidx.appcompat.app.AlertDialog;

import com.tellalio.android.SchedulersHelper;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.AuthenticationActivity;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.authentication.UserProfileSources;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.Log;

import io.reactivex.Maybe;
import io.reactivex.disposables.CompositeDisposable;

import java.util.HashMap;
import java.util.Map;

public class SendReferralPresenter implements SendReferralContract.Presenter, UserProfileRetriever.UserRetrieveListener {
    private static final String TAG = "SendReferralPresenter";
    /**
     * Fallback content used when AZB gives no settings; BACKGROUND_COLOR is hex without the
     * leading '#', which parseBackgroundColor adds.
     */
    static class DefaultAzbData {
        public static final String TITLE = "INVITE 3 FRIENDS\nGET 1 MONTH PREMIUM";
        public static final String SUBTITLE = "When three friends use your link to sign up, they will each get one month of Premium.";
        public static final String BACKGROUND_COLOR = "4794be";
        public static final String IMAGE_URL = "http://static.example/assets/ihr/Invite.jpg";
    }

    private final CompositeDisposable disposable = new CompositeDisposable();
    private Context context;
    private SendReferralContract.View view;
    private final UserProfileRetriever retriever;

    /**
     * Stays null until onRetrieved runs, and onSendInvitation does nothing for a logged-in user
     * while it is null.
     */
    private UserProfile userProfile;
    /**
     * Cached so that repeated taps share one link instead of creating a new one each time.
     */
    private Uri generatedLink;

    public SendReferralPresenter(Context context, SendReferralContract.View view) {
        this.context = context;
        this.view = view;
        retriever = new UserProfileRetriever();
    }

    @Override
    public void onCreate() {
        // Kept hidden until a profile is retrieved, so invite cannot be tapped before
        // onSendInvitation has a profile to build a link from.
        view.setInviteButtonVisible(false);

        retriever.setRetrieveListener(this);
        retriever.retrieve(UserProfileSources.LOGGED, UserProfileSources.NOT_LOGGED);
        loadAzbReferralData();
    }

    private void loadAzbReferralData() {
        view.showProgress(true);

        disposable.add(Maybe
                .<Map<String, Object>>create(source -> {
                    Map<String, Object> settings = AZB.getReferralSettings();
                    // A null result from AZB is handled like a failure and replaced with the
                    // default map, so presentAzbData always receives data.
                    if (settings != null) {
                        source.onSuccess(settings);
                    } else {
                        source.onSuccess(createDefaultReferralData());
                    }
                    source.onComplete();
                })
                .compose(SchedulersHelper.ioMaybe())
                .subscribe(this::presentAzbData,
                        throwable -> {
                            Log.e(TAG, "Failed to get AZB settings", throwable);
                            // Errors are logged and the defaults shown, so the progress indicator
                            // is still hidden on failure.
                            presentAzbData(createDefaultReferralData());
                        }));
    }

    private Map<String, Object> createDefaultReferralData() {
        Map<String, Object> result = new HashMap<>();
        result.put("backGroundColor", DefaultAzbData.BACKGROUND_COLOR);
        result.put("imageUrl", DefaultAzbData.IMAGE_URL);
        result.put("subtitle", DefaultAzbData.SUBTITLE);
        result.put("title", DefaultAzbData.TITLE);
        return result;
    }

    /**
     * Each of imageUrl, title and subtitle must map to a non-null value, since toString is called
     * on each.
     */
    private void presentAzbData(Map<String, Object> data) {
        view.showProgress(false);
        view.showInviteData(data.get("imageUrl").toString(),
                data.get("title").toString(),
                data.get("subtitle").toString());
        parseBackgroundColor(data);

    }

    private void parseBackgroundColor(Map<String, Object> data) {
        // Stays 0 if reading or parsing throws; the finally block still hands it to the view
        // before the exception propagates. Example: "4794be" becomes "#4794be" and parses to an
        // opaque colour.
        int color = 0;
        try {
            String bGColor = data.get("backGroundColor").toString();
            color = Color.parseColor(String.format("#%s", bGColor));
        } finally {
            view.setBackgroundColor(color);
        }
    }

    @Override
    public void onDestroy() {
        disposable.clear();
        // The NULL view object lets callbacks that arrive after destruction call the view without
        // touching the destroyed screen.
        context = null;
        view = SendReferralContract.View.NULL;
    }

    @Override
    public void onSendInvitation() {
        // With no session, a non-cancelable dialog offers login through AuthenticationActivity
        // with an overlay, and Cancel only closes it.
        Session session = SessionController.getDefaultSession();
        if (session == null) {
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(R.string.invite_activate_title)
                    .setMessage(R.string.invite_activate_text)
                    .setPositiveButton(R.string.action_log_in, (di, i) -> AuthenticationActivity
                            .start(context, AuthenticationActivity.Params.SHOW_OVERLAY))
                    .setNegativeButton(R.string.action_cancel, (dialog1, id) -> dialog1.cancel())
                    .create();
            dialog.show();
        } else if (userProfile != null) {
            Uri invitationLink = getInvitationLink();
            ReferralsManager.shareReferralLink(invitationLink, context);
        }
    }

    private Uri getInvitationLink() {
        // Built once per presenter from the first profile; a later onRetrieved with a different
        // profile does not change the cached link.
        if (generatedLink == null) {
            generatedLink = ReferralsManager.createReferralLink(userProfile, context);
        }
        return generatedLink;
    }

    @Override
    public void onRetrieved(UserProfile userProfile) {
        this.userProfile = userProfile;
        view.setInviteButtonVisible(true);
    }
}
