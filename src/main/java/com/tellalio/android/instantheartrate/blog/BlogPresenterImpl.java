/*
 * Loads up to five articles tagged Heart Health from the blog API, caches them, and shows or hides
 * them on a BlogView according to a stored visibility preference. Loading starts in the
 * constructor and again whenever the default session changes or a premium status is reported; once
 * the cache is filled, these calls only redisplay it. The first article opens for anyone, while
 * the others open only for premium users, and everyone else gets the premium window. onDestroy
 * must be called to cancel requests and stop session callbacks.
 */
package com.tellalio.android.instantheartrate.blog;

import android.content.Context;
import android.net.Uri;

import com.tellalio.android.FullScreenWebViewActivity;
import com.tellalio.android.argus.BuildConfig;
import com.tellalio.android.argus.api.ApiProvider;
import com.tellalio.android.argus.api.BlogApi;
import com.tellalio.android.argus.api.model.Article;
import com.tellalio.android.argus.api.model.BlogResponse;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.events.FBLogEventsHelper;
import com.tellalio.android.argus.utils.Observer;
import com.tellalio.android.instantheartrate.IhrSharedPreferencesHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class BlogPresenterImpl implements BlogPresenter {

    private static final int ARTICLES_LIMIT = 5;
    private static final String BLOG_TAG = "Heart Health";
    private final CompositeDisposable subscriptions = new CompositeDisposable();
    private BlogView view;
    private final FBLogEventsHelper eventLogger;
    private Context context;
    /**
     * Drives the crowns in the list and is updated by onPremiumStatusDataChanged. Click gating
     * instead reads the profile again through userIsPremium.
     */
    private boolean isPremium;
    /**
     * While this list is non-null, getArticles redisplays it instead of calling the API.
     */
    private List<Article> cachedArticles;

    private final Observer<Session> sessionObserver;

    public BlogPresenterImpl(BlogView view, Context context) {
        this.view = view;
        this.context = context;
        eventLogger = new FBLogEventsHelper(context);
        setupPremiumStatus();
        // Runs before sessionObserver is registered, so the first load comes from here and not
        // from a session change.
        onMenuVisibilityChanged();

        sessionObserver = (source, arg) -> getArticles();
        SessionController.addDefaultSessionChangeObserver(sessionObserver);
    }

    private void setupPremiumStatus() {
        isPremium = userIsPremium();
    }

    private void getArticles() {

        if (cachedArticles != null) {
            view.showArticles(cachedArticles, isPremium);
            return;
        }

        DisposableSingleObserver<BlogResponse> o = new DisposableSingleObserver<BlogResponse>() {
            @Override
            public void onSuccess(BlogResponse value) {
                cachedArticles = value.pages;
                view.showArticles(cachedArticles, isPremium);
            }

            @Override
            public void onError(Throwable e) {
                // On failure nothing is shown or retried. A later session or premium change
                // triggers another attempt while the cache is still empty.
                e.printStackTrace();
            }
        };
        BlogApi BLOG_API = ApiProvider.INSTANCE.getBLOG_API();
        subscriptions.add(
                BLOG_API.getArticles(BLOG_TAG, ARTICLES_LIMIT)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(o));
    }

    @Override
    public void onDestroy() {
        // Clearing the disposables first keeps a pending onSuccess from calling the view after it
        // is nulled.
        subscriptions.clear();
        view = null;
        context = null;
        SessionController.deleteDefaultSessionChangeObserver(sessionObserver);
    }

    @Override
    public void onArticleClicked(Article article, int position) {
        if (position == 0) { // first article is always shown
            showArticleArticle(article);
            return;
        }

        // Only clicks past the first article are logged, whether or not the user turns out to be
        // premium.
        eventLogger.logBlogArticleOpened(article);

        if (userIsPremium()) {
            showArticleArticle(article);
        } else {
            view.showPremiumWindow();
        }
    }

    public boolean userIsPremium() {
        PremiumStatus premiumStatus = UserProfile.Companion.getPremiumStatus();
        return PremiumStatus.isPremium(premiumStatus);
    }

    private void showArticleArticle(Article article) {
        // Articles without permalinks do nothing. Only the first permalink is used, appended to
        // TELLALIO_HOME.
        if (!article.permalinks.isEmpty()) {
            String articlePath = article.permalinks.get(0);
            FullScreenWebViewActivity
                    .start(Uri.parse(BuildConfig.TELLALIO_HOME + articlePath), true);
        }
    }

    @Override
    public void onShowMoreHealthArticles() {
        FullScreenWebViewActivity.start(BuildConfig.BLOG_ADDRESS, true);
    }

    @Override
    public boolean onHideMenu() {
        // Persists the hidden state so that later visibility checks keep the section hidden, and
        // returns true to mark the menu item as handled.
        IhrSharedPreferencesHelper.setBlogSectionVisible(false, context);
        view.hide();
        return true;
    }

    @Override
    public void onMenuVisibilityChanged() {
        boolean visible = IhrSharedPreferencesHelper.isBlogSectionVisible(context);
        if (visible) {
            getArticles();
        } else {
            view.hide();
        }
    }

    @Override
    public void onPremiumStatusDataChanged(PremiumStatus arg) {
        // Updates the crown flag and redraws, using the cache if it is filled.
        isPremium = arg.isPremium();
        getArticles();
    }
}
