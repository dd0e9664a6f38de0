/*
 * What BlogPresenter drives: show articles with the premium flag, open the premium window, or hide
 * the strip.
 */
package com.tellalio.android.instantheartrate.blog;

import com.tellalio.android.argus.api.model.Article;

import java.util.List;

/**
 * The heart-health blog strip.
 */
public interface BlogView {

    void showArticles(List<Article> articles, boolean premium);

    void showPremiumWindow();

    void hide();
}
