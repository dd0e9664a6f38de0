/*
 * Hosts the totals screen and forwards its lifecycle and button clicks to a presenter, which calls
 * back through the screen interface to update the date text, the load button and the spinner. The
 * presenter is made in onCreate, so it exists before onCreateView hands it the list and asks for a
 * first refresh. The view fields are set in onCreateView before presenter.onCreateView runs,
 * because that refresh writes to them.
 */
package com.tellalio.android.argus.insights.totals;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.tellalio.android.argus.R;

public class TotalInsightsFragment extends Fragment implements TotalInsightsScreen {
    private TextView includesDataSince;
    private Button loadMoreData;
    private TotalInsightsPresenter presenter;
    private View spinner;

    public TotalInsightsFragment() {
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter binds the sync service inside its onCreate, and skips binding if the
        // fragment has no activity at that point.
        presenter = new TotalInsightsPresenter(this);
        presenter.onCreate();
    }

    @Override
    public void onDestroy() {
        // Runs before super so the presenter can still reach the activity to unbind the service.
        presenter.onDestroy();

        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_total_insights, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.totals_list);

        presenter.setUpList(recyclerView);

        loadMoreData = view.findViewById(R.id.btn_load_all_data);
        loadMoreData.setOnClickListener(new View.OnClickListener() {



            @Override
            public void onClick(View v) {
                presenter.loadAllData();

            }
        });

        includesDataSince = view.findViewById(R.id.txt_includes_data);
        spinner = view.findViewById(R.id.spinner);

        // Must follow every view lookup above, since the refresh it triggers sets the date text,
        // button caption, enabled state and spinner.
        presenter.onCreateView();

        return view;
    }


    @Override
    public void setIncludesDataSince(String dataSince) {
        // The string resource is a format pattern taking the date text as its argument, either a
        // formatted date or "?" when no check-in is known.
        String includesDataSince = String.format(getString(R.string.includes_data_since), dataSince);
        this.includesDataSince.setText(includesDataSince);
    }

    @Override
    public void setLoadButtonEnabled(boolean enabled) {
        loadMoreData.setEnabled(enabled);
    }

    @Override
    public void setLoadButtonCaption(int captionId) {
        String textToShow = getString(captionId);
        loadMoreData.setText(textToShow);
    }

    @Override
    public void showSpinner(boolean show) {
        // Spinner and load button take turns: while loading, the button is removed and the spinner
        // shown, and the reverse otherwise.
        int spinnerState = show ? View.VISIBLE : View.GONE;
        int buttonState = show ? View.GONE : View.VISIBLE;
        spinner.setVisibility(spinnerState);
        loadMoreData.setVisibility(buttonState);
    }
}
