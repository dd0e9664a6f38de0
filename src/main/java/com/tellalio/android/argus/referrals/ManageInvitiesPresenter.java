/*
 * Drives the manage-invites screen. On create it hides the premium-expiry and send-invites parts,
 * starts loading the logged-in profile, and requests available credits and referral history; each
 * result goes to the view on success, or a toast is shown on failure. The profile listener reveals
 * the send-invites action. The premium watcher is registered only between onResume and onPause; it
 * stores the latest status and shows its expiry date. Redeeming credits calls the API, re-reads
 * the premium status for the default session, then reloads both lists, and onDestroy cancels
 * tracked requests and swaps the view for ManageInvitiesContract.View.NULL.
 */
package com.tellalio.android.argus.referrals;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.tellalio.android.SchedulersHelper;
import com.tellalio.android.argus.api.ApiFactory;
import com.tellalio.android.argus.api.ReferralsApi;
import com.tellalio.android.argus.api.model.PremiumCredits;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.ReferralHistory;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.PremiumStatusHandler;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.authentication.UserProfileSources;
import com.tellalio.android.argus.utils.ApplicationContextProvider;
import com.tellalio.android.argus.utils.LooperAwareObservable;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

public class ManageInvitiesPresenter implements ManageInvitiesContract.Presenter, PremiumStatusHandler.PremiumWatcher, UserProfileRetriever.UserRetrieveListener {
    /**
     * Holds the rewards, history and redeem subscriptions so onDestroy can cancel them; the status
     * refresh in onPremiumRedeemed is not added here.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private Context context;
    private ReferralsApi api;
    private ManageInvitiesContract.View view;
    private final UserProfileRetriever retriever;
    private UserProfile userProfile;
    /**
     * Referral link built on the first send and reused for later sends, so at most one link is
     * created per presenter.
     */
    private Uri generatedLink;
    /**
     * Last status passed to update; null until the first update arrives, which
     * isUserPremiumFromSubscription treats as not award-based.
     */
    private PremiumStatus premiumStatus;

    public ManageInvitiesPresenter(Context context, ManageInvitiesContract.View view) {
        this.context = context;
        this.view = view;
        retriever = new UserProfileRetriever();
        retriever.setRetrieveListener(this);
    }

    @Override
    public void onCreate() {
        view.setPremiumExpirationVisible(false);
        view.setSendInvitesVisible(false);
        // The send-invites action stays hidden until onRetrieved delivers the profile, since
        // building a link needs the user's id and name.
        retriever.retrieve(UserProfileSources.LOGGED);
        // Must be assigned before the two loads below, which call methods on api.
        api = ApiFactory.getReferralsAPI();
        // Whichever load succeeds first hides the progress again; a failed load only shows a toast
        // and leaves progress visibility unchanged.
        view.showProgressVisible(true);
        loadRewards();
        loadRewardHistory();
    }

    private void loadRewardHistory() {
        // Flattens the data list of every history response emitted and collects the entries back
        // into one list for the view.
        disposables.add(api.getReferralHistory()
                .flatMap((ReferralHistory history) -> Observable.fromIterable(history.data))
                .toList()
                .compose(SchedulersHelper.ioSingle())
                .subscribe((rewards, throwable)->{
                    if (throwable != null) {
                        onNetworkError();
                    } else {
                        view.showProgressVisible(false);
                        view.showRewardHistory(rewards);
                    }
                })
        );
    }

    private void onNetworkError() {
        Toast.makeText(context, "Internet connection is not available!", Toast.LENGTH_SHORT).show();
    }

    private void loadRewards() {
        // Turns the credit count into one "1 month" label per credit: credits = 3 gives range 0..2
        // and the list ["1 month", "1 month", "1 month"], while credits = 0 gives an empty list.
        disposables.add(api.getAvailableCredits()
                .flatMap((PremiumCredits premium) -> Observable.range(0,premium.credits))
                .map((r)->"1 month")
                .toList()
                .compose(SchedulersHelper.ioSingle())
                .subscribe((List<String> rewards, Throwable throwable)->{
                    if (throwable != null) {
                        onNetworkError();
                    } else {
                        view.showProgressVisible(false);
                        view.showCurrentRewards(rewards);
                    }
                })
        );
    }

    @Override
    public void onDestroy() {
        // clear disposes pending loads so their callbacks never reach the view, and leaves the
        // container usable.
        disposables.clear();
        // Callbacks still arriving afterwards, such as the status refresh after redeeming, then
        // reach View.NULL instead of the destroyed screen.
        view = ManageInvitiesContract.View.NULL;
        context = null;
    }

    @Override
    public void onResume() {
        // Status changes reach update only while the screen is resumed.
        PremiumStatusHandler.addPremiumObserver(this);
    }

    @Override
    public void onPause() {
        PremiumStatusHandler.removePremiumObserver(this);
    }

    @Override
    public void onSendInvites() {
        // Does nothing until the profile has been retrieved.
        if (userProfile != null) {
            Uri uri = getInvitationLink();
            ReferralsManager.shareReferralLink(uri, context);
        }
    }

    private Uri getInvitationLink() {
        if (generatedLink == null) {
            generatedLink = ReferralsManager.createReferralLink(userProfile,
                    ApplicationContextProvider.getApplicationContext());
        }
        return generatedLink;
    }

    @Override
    public void onActivateEarnedPremium() {
        // Only a status that is premium and not award-based shows the message; award-based premium
        // and non-premium both go on to redeem.
        if (PremiumStatus.isPremium(premiumStatus) && isUserPremiumFromSubscription()) {
            view.showAlreadyPremiumMessage();
        } else {
            view.showProgressVisible(true);
            disposables.add(api.redeemReferrals()
                    .compose(SchedulersHelper.ioCompletable())
                    .subscribe(()->onPremiumRedeemed(), (throwable)->onRedeemFailure())
            );
        }
    }

    private boolean isUserPremiumFromSubscription() {
        // True when no status is known or the status is not award-based; onActivateEarnedPremium
        // combines it with isPremium.
        return premiumStatus == null || !PremiumStatus.isPremiumFromAward(premiumStatus);
    }

    private void onRedeemFailure() {
        view.showProgressVisible(false);
        Toast.makeText(context, "Failed to redeem premium!", Toast.LENGTH_SHORT).show();
    }

    private void onPremiumRedeemed() {
        PremiumStatusHandler handler = new PremiumStatusHandler();
        // A fresh handler re-reads the status for the default session so the shown expiry reflects
        // the redemption; a failure here is reported like a failed redeem.
        handler.checkAndSetUserStatus(SessionController.getDefaultSession()).subscribe((PremiumStatus premiumStatus, Throwable throwable)->{
            if (throwable != null) {
                onRedeemFailure();
            } else {
                view.showProgressVisible(false);
                onPremiumRefreshed(premiumStatus);
            }
        });
    }

    private void onPremiumRefreshed(PremiumStatus premiumStatus) {
        if (premiumStatus != null) {
            // Passes a null observable because the call does not come from the watcher; both lists
            // are then reloaded so they show the state after redeeming.
            update(null, premiumStatus);
            loadRewards();
            loadRewardHistory();
        }
    }

    @Override
    public void update(LooperAwareObservable<PremiumStatus> observable, PremiumStatus data) {
        this.premiumStatus = data;
        view.showProgressVisible(false);
        // Expiry is visible only for a premium status; null and non-premium both hide it.
        if (data == null) {
            view.setPremiumExpirationVisible(false);
        } else if (PremiumStatus.isPremium(data)) {
            view.setPremiumExpirationVisible(true);
            view.showPremiumExpirationDate(data.getExpirationDate());
        } else {
            view.setPremiumExpirationVisible(false);
        }
    }

    @Override
    public void onRetrieved(UserProfile userProfile) {
        // Keeps the profile for link creation in getInvitationLink.
        this.userProfile = userProfile;
        view.setSendInvitesVisible(true);
    }
}
