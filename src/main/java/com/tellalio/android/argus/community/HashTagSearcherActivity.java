/*
 * Hosts a news feed fragment filtered by one hashtag, with a toolbar search box that suggests
 * hashtags from the API. The intent carries the fragment type and the starting hashtag, and
 * onCreate builds the toolbar, search view, suggestion list and fragment, then expands the search
 * box. Each text change sends a search request and fills the hidden suggestion list. The activity
 * passes itself to the suggestion adapter as the click listener. Tapping a suggestion sets the
 * fragment's tag, reloads its data, and hides the list and keyboard.
 */
package com.tellalio.android.argus.community;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentTransaction;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.UserPointer;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.SearchHashTagsRequest;
import com.tellalio.android.argus.common.ColorUtils;
import com.tellalio.android.argus.newsfeed.DiscoverFragment;
import com.tellalio.android.argus.newsfeed.NewsFeedFragmentAbstract;
import com.tellalio.android.argus.newsfeed.NewsFeedsFragment;
import com.tellalio.android.argus.newsfeed.SmallAvatarListAdapter;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.KeyboardUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.exceptions.ExceptionHandlerResolver;

import java.util.ArrayList;
import java.util.List;

public class HashTagSearcherActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String LOG_TAG = "HashTagSearcherActivity";
    public static final String FRAGMENT_TYPE = "FRAGMENT_TYPE";
    public static final String FILTER_HASH_TAG = "FILTER_HASH_TAG";
    private ListView listview;
    private Toolbar toolbar;
    private SmallAvatarListAdapter adapter;
    private NewsFeedFragmentAbstract fragment;
    private SearchView searchView;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start this screen; options go straight to
     * ContextUtils.startActivity.
     */
    public static void start(Context context, String fragmentType, String filterHashTag, Bundle options) {
        Intent intent = new Intent(context, HashTagSearcherActivity.class);
        intent.putExtra(FRAGMENT_TYPE, fragmentType);
        intent.putExtra(FILTER_HASH_TAG, filterHashTag);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ContextUtils.startActivity(context, intent, options);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hashtag_searcher);
        listview = (ListView) findViewById(R.id.hash_tag_searcher_listview);
        toolbar = (Toolbar) findViewById(R.id.activity_hashtag_searcher_toolbar);
        // initViews must run before openSearchView because searchView is only assigned in
        // searchViewInit; otherwise the null check in openSearchView would skip expanding it.
        initViews();
        openSearchView();
        ColorUtils.setStatusBarColor(
                this,
                Color.BLACK,
                Color.WHITE
        );
        ColorUtils.setToolbarTextAndIconColors(
                toolbar,
                ContextCompat.getColor(this, R.color.settings_activity_toolbar_text_color)
        );
    }

    /**
     * searchViewInit needs the menu that toolbarInit inflates. Its initial setQuery fires
     * onQueryTextChange, which starts a search and makes the list visible; listViewInit runs
     * afterwards, so the list still starts hidden.
     */
    private void initViews() {
        toolbarInit();
        searchViewInit();
        listViewInit();
        initFragment();
        initBackArrow();
    }

    private void listViewInit() {
        adapter = new SmallAvatarListAdapter(this, this);
        listview.setAdapter(adapter);
        // Stays hidden until the user edits the query; onClick hides it again after a pick.
        listview.setVisibility(View.GONE);
    }

    private void toolbarInit() {
        toolbar.inflateMenu(R.menu.search_friend_menu);
        // Returning false leaves menu clicks unhandled here; the search item works through its
        // action view.
        toolbar.setOnMenuItemClickListener(menuItem -> false);
    }

    private void searchViewInit() {
        MenuItem searchItem = toolbar.getMenu().findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setQueryHint("Search by #hashtag");
        // Kept unfocusable, and focus is moved to the list below, so the screen does not open with
        // the text field holding focus.
        searchView.setFocusable(false);
        searchView.setFocusableInTouchMode(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every change sends a new request with no delay or cancel, so each response that
                // arrives replaces the list contents.
                handleHashTags(newText);
                listview.setVisibility(View.VISIBLE);
                return true;
            }
        });
        String filterHashTag = getIntent().getStringExtra(FILTER_HASH_TAG);
        // Pre-fills the box with the intent's hashtag; submit is false, so onQueryTextSubmit is
        // not called.
        searchView.setQuery("#" + filterHashTag, false);
        searchView.clearFocus();
        listview.requestFocus();
    }

    private void initFragment() {
        // This local string shadows the field; the field is reached as this.fragment.
        String fragment = getIntent().getStringExtra(FRAGMENT_TYPE);
        String tag = getIntent().getStringExtra(FILTER_HASH_TAG);
        this.fragment = getFragment(fragment);
        // getFragment returns null for an unknown type; then nothing is added, and the success
        // callback drops every suggestion because it requires a fragment.
        if (this.fragment != null) {
            this.fragment.setTag(tag);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.activity_hashtag_searcher_container, this.fragment);
            // Commits even if state was already saved, accepting that the transaction may be lost
            // on restore.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    private void openSearchView() {
        if (searchView != null) {
            // setIconified(false) expands the search view; the clearFocus and requestFocus that
            // follow move focus off its text field.
            searchView.setIconified(false);
            searchView.clearFocus();
            listview.requestFocus();
        }
    }

    private void initBackArrow() {
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    private void handleHashTags(String value) {
        // Only the first '#' is removed: '#run' gives 'run', and 'a#b' gives 'ab'.
        String search = value.replaceFirst("#", "");

        API.getInstance().asyncCallRequest(new SearchHashTagsRequest(search), new API.OnAPIAsyncResponse<List<String>>() {
            @Override
            public void onAPIRequestSuccess(APIRequest<List<String>> request, List<String> response) {
                // The response may come after the activity finishes or the fragment detaches; it
                // is then dropped.
                if (adapter != null && fragment != null && !isFinishing() && !fragment.isDetached()) {
                    ArrayList<UserPointer> userPointers = new ArrayList<>();
                    for (String hashTag : response) {
                        // Each hashtag becomes a UserPointer with an empty id and a '#'-prefixed
                        // name, so 'run' is shown as '#run' in the avatar list.
                        userPointers.add(new UserPointer("", "#" + hashTag));
                    }
                    adapter.swapData(userPointers);
                }
            }

            @Override
            public void onAPIRequestFailure(APIRequest<List<String>> request, APIException e) {
                ExceptionHandlerResolver.resolveApiFailure(HashTagSearcherActivity.this, request, e, null);
                Log.w(LOG_TAG, "Error occurred while retrieving search hashtags from the API", e);
            }
        });
    }

    private NewsFeedFragmentAbstract getFragment(String fragmentType) {
        // NAME values are compared ignoring case; any other value, including null, yields null.
        if (DiscoverFragment.NAME.equalsIgnoreCase(fragmentType)) {
            return new DiscoverFragment();
        } else if (NewsFeedsFragment.NAME.equalsIgnoreCase(fragmentType)) {
            return new NewsFeedsFragment();
        }
        return null;
    }

    @Override
    public void onClick(View view) {
        // The row holder is stored as the view tag; its text is a hashtag such as '#run'.
        SmallAvatarListAdapter.Holder holder = (SmallAvatarListAdapter.Holder) view.getTag();
        String text = holder.getTextView().getText().toString();
        searchView.setQuery(text, false);
        // '#run' becomes 'run', the same form initFragment gives the fragment as its tag.
        String param = text.replaceFirst("#", "");
        this.fragment.setTag(param);
        fragment.downloadData();
        KeyboardUtils.hideSoftKeyboard(searchView);
        listview.setVisibility(View.GONE);
        searchView.clearFocus();
    }
}
