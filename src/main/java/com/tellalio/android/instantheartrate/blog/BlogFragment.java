/*
 * Shows a horizontal strip of blog articles and acts as the view that BlogPresenterImpl drives;
 * the fragment creates the presenter once its layout is bound. Clicks on the show-more button, the
 * settings menu and each article cell are forwarded to the presenter. Premium status updates
 * arriving through update, and a local broadcast asking for the section's visibility to be
 * rechecked, go to the presenter as well. The presenter calls back into showArticles, hide and
 * showPremiumWindow, and onDestroyView releases the presenter and the broadcast receiver.
 */
package com.tellalio.android.instantheartrate.blog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.Article;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity;
import com.tellalio.android.argus.utils.LooperAwareObservable;
import com.tellalio.android.argus.utils.Observer;
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader;

import java.util.List;

public class BlogFragment extends Fragment implements BlogView, Observer<PremiumStatus> {

    private static final String PREMIUM_DEEP_LINK = "com.cyvoria.glucosebuddyfree://asset/purchase";
    /**
     * Action name used both for the local IntentFilter and for the check inside the receiver.
     */
    private static final String HEART_ARTICLES_VISIBILITY = "heartArticlesVisibilty";
    private BlogPresenter presenter;

    @BindView(R.id.fragment_blog_rv_panel)
    protected RecyclerView recyclerView;
    @BindView(R.id.fragment_blog_root)
    protected View root;
    @BindView(R.id.fragment_blog_show_more)
    protected View showMoreButton;
    @BindView(R.id.fragment_blog_setting)
    protected View settings;

    /**
     * Forwards only the visibility action, and only while the presenter field is set.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (HEART_ARTICLES_VISIBILITY.equals(intent.getAction()) && presenter != null) {
                presenter.onMenuVisibilityChanged();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_blog_articles, container, false);
        // Fills the @BindView fields from the inflated layout before onViewCreated runs.
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity activity = requireActivity();
        // The constructor reads the visibility preference and may show articles or hide the root
        // straight away, so the views must already be bound here.
        presenter = new BlogPresenterImpl(this, activity);
        showMoreButton.setOnClickListener(v -> presenter.onShowMoreHealthArticles());
        settings.setOnClickListener(v -> showMenu());
        LocalBroadcastManager.getInstance(activity)
                .registerReceiver(receiver, new IntentFilter(HEART_ARTICLES_VISIBILITY));
    }

    private void showMenu() {
        PopupMenu popupMenu = new PopupMenu(requireActivity(), settings);
        // Any item in the menu hides the section, and the listener returns whatever onHideMenu
        // returns.
        popupMenu.setOnMenuItemClickListener(item -> presenter.onHideMenu());
        popupMenu.inflate(R.menu.blog_menu);
        popupMenu.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.onDestroy();
        }
        // Matches the registration in onViewCreated so the receiver does not outlive the view.
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(receiver);
    }

    @Override
    public void showArticles(List<Article> articles, boolean premium) {
        root.setVisibility(View.VISIBLE);
        // Each call installs a new layout manager and adapter, so redisplaying cached articles
        // after a premium change redraws the whole list with the new crown flags.
        recyclerView.setLayoutManager(
                new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(new BlogItemAdapter(getActivity(), articles, premium));

        recyclerView.setNestedScrollingEnabled(true);

        recyclerView.setHasFixedSize(true);
        // Asks parent views not to intercept the current touch stream, which keeps horizontal
        // swipes inside the list.
        recyclerView.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void showPremiumWindow() {
        Uri uri = Uri.parse(PREMIUM_DEEP_LINK);
        // Opens the purchase screen through the app's deep link handler.
        ParseDeepLinkActivity.launchDeepLinkActivity(requireActivity(), uri);
    }

    @Override
    public void hide() {
        root.setVisibility(View.GONE);
    }

    /**
     * Binds each Article to a cell. A cell click goes to the enclosing fragment's presenter with
     * its position, and the presenter decides between opening the article and showing the premium
     * window.
     */
    protected class BlogItemAdapter extends RecyclerView.Adapter<BlogItemViewHolder> {

        private final FragmentActivity activity;
        private final List<Article> articles;
        private final boolean isPremium;

        public BlogItemAdapter(FragmentActivity activity, List<Article> articles, boolean premium) {
            this.activity = activity;
            this.articles = articles;
            isPremium = premium;
        }

        @Override
        public BlogItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(activity)
                    .inflate(R.layout.item_blog_cell, parent, false);
            return new BlogItemViewHolder(root);
        }

        @Override
        public void onBindViewHolder(BlogItemViewHolder holder, int position) {
            Article article = articles.get(position);
            holder.articleTitle.setText(article.title);
            holder.root.setOnClickListener(v -> presenter.onArticleClicked(article, position));
            holder.premium.setVisibility(showArticleCrown(position) ? View.VISIBLE : View.GONE);
            PicassoImageLoader
                    .loadBlogImage(article.thumbnailImage, holder.articleImage, getActivity());
        }

        private boolean showArticleCrown(int position) {
            // The first cell never shows a crown. For a non-premium user with five articles,
            // positions 1 to 4 show it; for a premium user none do.
            return !isPremium && position != 0;
        }

        @Override
        public int getItemCount() {
            return articles.size();
        }
    }

    public static BlogFragment newInstance() {
        // Sets an empty argument Bundle that nothing here reads.
        Bundle args = new Bundle();
        BlogFragment fragment = new BlogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void update(LooperAwareObservable<PremiumStatus> source, PremiumStatus arg) {
        // Ignored until the presenter exists. Otherwise the new status updates the crowns and
        // redisplays the articles.
        if (presenter != null) {
            presenter.onPremiumStatusDataChanged(arg);
        }
    }
}
