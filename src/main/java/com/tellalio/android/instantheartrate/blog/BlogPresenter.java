package com.tellalio.android.instantheartrate.blog;

import com.tellalio.android.argus.api.model.Article;
import com.tellalio.android.argus.api.model.PremiumStatus;

/**
 * Loads the blog articles for {@link BlogView} and handles its clicks and menu.
 */
public interface BlogPresenter {

    void onDestroy();

    void onArticleClicked(Article article, int position);

    void onShowMoreHealthArticles();

    boolean onHideMenu();

    void onMenuVisibilityChanged();

    void onPremiumStatusDataChanged(PremiumStatus arg);
}
