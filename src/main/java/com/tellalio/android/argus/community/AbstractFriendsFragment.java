/*
 * Base screen for finding friends. It shows a list whose header row launches the email
 * friend-request deep link, plus a toolbar with a back arrow, a search field and an accept button.
 * Views are looked up in onCreateView and wired in onViewCreated, which depends on those fields
 * already being set. Subclasses decide what typing, saving and checkbox visibility do, what the
 * search hint says and whether search opens at once. As the download callback, the fragment shows
 * the progress bar when a load starts and hides it when the load succeeds.
 */
package com.tellalio.android.argus.community;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentActivity;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.common.ColorUtils;
import com.tellalio.android.argus.community.twoline.UserPointerTwoLineListAdapter;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity;
import com.tellalio.android.argus.main_menu.TitledFragment;

public abstract class AbstractFriendsFragment extends TitledFragment implements UserPointerListFragment.OnDataDownloaded {

    public static final String TAG = "AbstractFriendsFragment";

    /**
     * Created in onViewCreated only when the list and the activity are both present, so subclasses
     * must allow for it being null before then.
     */
    protected UserPointerTwoLineListAdapter adapter;
    protected ListView listView;
    private TextView textView;
    private ProgressBar progressBar;
    private Toolbar toolbar;
    private SearchView searchView;
    private View acceptButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance and its fields survive configuration changes, but the views are still
        // rebuilt, which is why onCreateView assigns every view field again.
        setRetainInstance(true);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_friend_finder, container, false);

        listView = rootView.findViewById(R.id.fragment_friend_finder_listview);
        // header
        ViewGroup headerView = (ViewGroup) inflater.inflate(R.layout.friend_finder_header, listView, false);
        TextView inviteToAppTitle = (TextView) headerView.findViewById(R.id.friend_finder_header_textview_bottom);
        inviteToAppTitle.setText(getString(R.string.invite_to_app, getString(R.string.app_name)));
        ImageView headerIcon = (ImageView) headerView.findViewById(R.id.friend_finder_header_icon);
        if (headerIcon != null) {
            Drawable emailFriendRequestIcon = ResourcesCompat.getDrawable(inflater.getContext().getResources(), R.drawable.icon_email_mask, inflater.getContext().getTheme());
            if (emailFriendRequestIcon != null) {
                // SRC_IN keeps the mask's alpha shape and replaces all of its color with this
                // fixed ARGB value.
                emailFriendRequestIcon.setColorFilter(0xFF9FA3AF, PorterDuff.Mode.SRC_IN);
            }
            headerIcon.setImageDrawable(emailFriendRequestIcon);
        }
        headerView.setOnClickListener(v -> sendFriendRequest());
        // A non-selectable header does not act as a list item, but the click listener set on the
        // view itself still fires. The header takes ListView position 0, so list positions run one
        // ahead of adapter positions.
        listView.addHeaderView(headerView, null, false);

        textView = rootView.findViewById(com.tellalio.android.argus.core.R.id.activity_with_fragment_toolbar_textview);
        progressBar = rootView.findViewById(R.id.activity_with_fragment_progressbar);
        toolbar = rootView.findViewById(com.cyvoria.glucosebuddyfree.R.id.main_menu_toolbar);
        acceptButton = rootView.findViewById(R.id.accept_button);

        return rootView;
    }

    /**
     * requireActivity throws IllegalStateException if the fragment is detached; it is only reached
     * from a header click while the view exists.
     */
    private void sendFriendRequest() {
        FragmentActivity context = requireActivity();
        ParseDeepLinkActivity.launchDeepLinkActivity(context, DeepLinkUtils.URI_EMAIL_FRIEND_REQUEST);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FragmentActivity context = requireActivity();
        // The spinner is tinted to the toolbar text color and stays hidden until onStartDownload
        // makes it visible.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.settings_activity_toolbar_text_color), PorterDuff.Mode.SRC_ATOP);
        progressBar.setVisibility(View.GONE);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(view1 -> getActivity().onBackPressed());
        textView.setText(getString(R.string.find_friends));
        textView.setOnClickListener(v -> openSearchView());

        // search view
        toolbar.inflateMenu(R.menu.search_friend_menu);
        // Returning false leaves menu clicks unconsumed, so the search item's action view handles
        // them.
        toolbar.setOnMenuItemClickListener(menuItem -> false);

        MenuItem searchItem = toolbar.getMenu().findItem(R.id.action_search);
        if (searchItem != null && searchItem.getIcon() != null) {
            searchItem.setIcon(changeDrawableTint(searchItem.getIcon(), Color.WHITE));
        }

        // The cast assumes the menu's search item declares an appcompat SearchView as its action
        // view.
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setQueryHint(getSearchCaption());
        // The font tag colors the hint, and this call replaces the plain hint set on the line
        // above.
        searchView.setQueryHint(Html.fromHtml("<font color = #b0b3b4>" + getSearchCaption() + "</font>"));

        // search_src_text is the appcompat id of the SearchView's inner text field, used here to
        // recolor its hint and typed text.
        SearchView.SearchAutoComplete searchTextView = searchView.findViewById(R.id.search_src_text);

        searchTextView.setHintTextColor(ContextCompat.getColor(context, R.color.settings_activity_toolbar_text_color));
        searchTextView.setTextColor(ContextCompat.getColor(context, R.color.settings_activity_toolbar_text_color));

        // Lifting the width cap lets the expanded search field fill the toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        CaloriesManager.showSearchViewCursor(searchView, context);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every edit, including clearing the field to an empty string, passes the whole
                // current text to the subclass; returning false keeps SearchView's default
                // handling.
                onNewSearch(newText);
                return false;
            }
        });
        // Use correct colors for text and icons
        ColorUtils.setToolbarTextAndIconColors(toolbar, ContextCompat.getColor(context, R.color.settings_activity_toolbar_text_color));

        acceptButton.setOnClickListener(v -> onSave());
        // Any value other than VISIBLE, including INVISIBLE, hides the button with GONE, so it
        // takes no space when rows have no checkboxes.
        acceptButton.setVisibility(getCheckboxVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);

        if (listView != null && getActivity() != null) {
            ColorStateList primaryColor = ColorStateList.valueOf(0xFF283154);

            ColorStateList secondaryColor = ColorStateList.valueOf(0xFF7F8A8F);
            // The adapter gets the same checkbox visibility as the accept button, so the rows and
            // the button stay consistent.
            adapter = new UserPointerTwoLineListAdapter(getActivity(), primaryColor,  getString(R.string.tap_to_see_details), secondaryColor, getCheckboxVisibility());
            listView.setAdapter(adapter);
            // Reporting success with a count of 0 only hides the progress bar; the empty title
            // from getPageTitle is not used here.
            onDataDownloadedSuccess(getPageTitle(), 0);
        }

        if (showKeyboardOnStart()) {
            openSearchView();
        }
    }

    /**
     * The tint applies to the wrapped drawable, so callers must use the returned object and not
     * the original.
     */
    public Drawable changeDrawableTint(Drawable drawable, int newColor) {
        Drawable wrapDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrapDrawable, ColorStateList.valueOf(newColor));
        return wrapDrawable;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Because the instance is retained, the reference to the destroyed list is dropped here;
        // onViewCreated checks for null before using it.
        listView = null;
    }

    private void openSearchView() {
        // Expands the field and focuses it; searchView is null until onViewCreated has run.
        if (searchView != null)
            searchView.setIconified(false);
    }

    @Override
    public void onDataDownloadedSuccess(String fragmentName, int count) {
        // Download callbacks can arrive when no view exists, so the progress bar is checked for
        // null first.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStartDownload(String fragmentName) {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getPageTitle() {
        return "";
    }

    @Override
    public void setPageTitle(CharSequence pageTitle) {
        //This fragment does not have titles
    }

    protected abstract void onNewSearch(String newText);

    public abstract void onSave();
    public abstract int getCheckboxVisibility();

    public abstract String getSearchCaption();

    protected abstract boolean showKeyboardOnStart();
}
