/*
 * Lets the user search for a taggable place near the map's current location and returns the chosen
 * place to the caller. The activity is the view half of a presenter pair: it implements
 * PickPlaceScreen, and PickPlacePresenter runs searches and calls back with results. A submitted
 * query goes through searchLocations to presenter.search with the map's coordinates. The presenter
 * then calls setResultsListVisibility and updateList. A tapped row goes through presenter.select
 * back to selectPlace, which sets RESULT_OK with the place and finishes. The presenter also
 * listens to the map, so a location fix starts a search with an empty query.
 */
package com.tellalio.android.argus.check_ins.gps;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tellalio.android.argus.MapContainer;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.TaggablePlace;
import com.tellalio.android.argus.common.ColorUtils;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.KeyboardUtils;
import com.tellalio.android.argus.utils.TintDrawableHelper;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public final class PickPlaceActivity extends AppCompatActivity implements PickPlaceScreen {

    /**
     * The same key carries the place into this activity in start and carries the chosen place back
     * in selectPlace.
     */
    public static final String TAGGED_LOCATION_KEY = "TAGGED_LOCATION_KEY";
    /**
     * Callers match this code in onActivityResult to recognise the result of start.
     */
    public static final int PICK_PLACE_REQUEST_CODE = 1;

    private final PickPlacePresenter presenter = new PickPlacePresenter();
    private MapContainer mapContainer;
    private RecyclerView resultsList;
    private PickPlaceAdapter adapter;
    private SearchView searchView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.tellalio.android.argus.R.layout.activity_pick_place);
        // The map is set up first so that mapContainer exists before any search reads its
        // location; the presenter is registered as the map's location listener.
        setUpMap();
        presenter.attachToScreen(this);
        setUpSearchBox();
        setUpResultList();
    }

    private void setUpSearchBox() {

        int itemColor = ContextCompat.getColor(this, R.color.settings_activity_toolbar_text_color);
        Drawable backDrawable = new TintDrawableHelper(this).getControlDrawable(itemColor, itemColor, null, R.drawable.abc_ic_ab_back_material);

        Toolbar toolbar = findViewById(com.cyvoria.glucosebuddyfree.R.id.main_menu_toolbar);
        toolbar.setNavigationIcon(backDrawable);
        // The back arrow goes through the activity's normal back handling, so it finishes without
        // setting RESULT_OK.
        toolbar.setNavigationOnClickListener(view -> getActivity().onBackPressed());
        toolbar.inflateMenu(com.tellalio.android.argus.R.menu.search_friend_menu);
        // Returning false leaves menu item clicks unconsumed.
        toolbar.setOnMenuItemClickListener(item -> false);

        // The shared layout's progress bar and accept button are not used here.
        findViewById(R.id.activity_with_fragment_progressbar).setVisibility(View.GONE);
        findViewById(R.id.accept_button).setVisibility(View.GONE);
        ColorUtils.setToolbarTextAndIconColors(toolbar, itemColor);
        ColorUtils.setStatusBarColor(this, Color.BLACK);

        MenuItem searchItem = toolbar.getMenu().findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        TextView title = findViewById(com.tellalio.android.argus.core.R.id.activity_with_fragment_toolbar_textview);
        title.setOnClickListener((v)-> openSearchView());
        searchView.setOnQueryTextListener(createQueryListener());
        // The search field opens expanded at once; a tap on the toolbar title opens it again.
        openSearchView();
    }

    @NonNull
    private SearchView.OnQueryTextListener createQueryListener() {
        return new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String query) {
                // An empty submission returns false and starts no search.
                if (query.length() == 0)
                    return false;
                hideKeyboard();
                searchLocations(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(final String newText) {
                // Typing alone never searches; only a submission does.
                return false;
            }
        };
    }

    private void openSearchView() {
        if (searchView != null)
            searchView.setIconified(false);
    }


    private void setUpMap() {
        mapContainer = MapContainer.newInstance();
        mapContainer.setLocationListener(presenter);
        mapContainer.attachMapFragment(getSupportFragmentManager(), true, this);
    }

    private void setUpResultList() {
        resultsList = findViewById(R.id.search_results);
        resultsList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PickPlaceAdapter();
        // A row tap reaches selectPlace only while the presenter has an attached, ready screen.
        adapter.setClickHandler(taggablePlace -> presenter.select(taggablePlace));
        resultsList.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reattaches after onPause detached the presenter.
        presenter.attachToScreen(this);
    }

    @Override
    protected void onPause() {
        // While detached, the presenter drops search results. It is attached again in
        // onCreate, onResume and onMyLocationChange.
        presenter.detachFromScreen();
        super.onPause();
    }

    @Override
    public boolean isReady() {
        // Once the activity is finishing, the presenter treats the screen as not ready and drops
        // results.
        return ContextUtils.isNotFinishing(this);
    }

    public void searchLocations(final String query) {
        // getCoordinates returns null while the map has no location; the presenter then logs the
        // query and ignores it.
        presenter.search(getCoordinates(), query);
    }

    private LatLng getCoordinates() {
        Location userLocation = mapContainer.getLocation();
        return userLocation != null ? presenter.fromLocation(userLocation) : null;
    }

    @Override
    public void updateList(final List<TaggablePlace> taggablePlaces) {
        adapter.reload(taggablePlaces);
    }

    @Override
    public void selectPlace(final TaggablePlace taggablePlace) {
        final Intent data = new Intent();
        // TaggablePlace must be Parcelable for this cast; otherwise it throws a
        // ClassCastException.
        data.putExtra(TAGGED_LOCATION_KEY, (Parcelable) taggablePlace);
        setResult(RESULT_OK, data);
        finish();
    }

    private void hideKeyboard() {
        KeyboardUtils.hideSoftKeyboard(searchView);
    }

    /**
     * The result goes to the fragment's onActivityResult with PICK_PLACE_REQUEST_CODE.
     */
    public static void start(final Fragment fragment, final TaggablePlace taggablePlace) {
        final Intent intent = new Intent(fragment.getActivity(), PickPlaceActivity.class);
        intent.putExtra(TAGGED_LOCATION_KEY, (Parcelable) taggablePlace);
        fragment.startActivityForResult(intent, PICK_PLACE_REQUEST_CODE);
    }

    /**
     * The presenter uses this as the host for dialogs and error handling.
     */
    @Override public FragmentActivity getActivity() {
        return this;
    }

    @Override
    public void setResultsListVisibility(boolean visible) {
        // GONE takes the list out of the layout rather than leaving empty space.
        resultsList.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onMyLocationChange() {
        presenter.attachToScreen(this);
        mapContainer.removeLocationListener();
    }

}
