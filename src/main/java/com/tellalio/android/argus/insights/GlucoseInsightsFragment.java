/*
 * Hosts three child graphs (blood sugar, bolus insulin and basal insulin) and switches between an
 * empty-state image and the graph container. After onViewCreated binds the views with ButterKnife,
 * the reload control asks for confirmation, then clears check-in sync state and posts a sync
 * request on the event bus. refresh() finds each child graph by id in the child fragment manager
 * and refreshes it through the Refreshable type, skipping any that are absent. showPlaceHolder
 * records which graphs have reported in, using three flags that only it reads and writes.
 */
package com.tellalio.android.argus.insights;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.TellalioEventBus;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.glucose_chart.BasalInsulinBarGraphFragment;
import com.tellalio.android.argus.glucose_chart.BloodSugarGraphContract;
import com.tellalio.android.argus.glucose_chart.BloodSugarGraphFragment;
import com.tellalio.android.argus.glucose_chart.BolusInsulinBarGraphFragment;
import com.tellalio.android.argus.utils.DialogUtils;

public class GlucoseInsightsFragment extends Fragment {

    /**
     * All three flags start false. Only showPlaceHolder sets them, and it clears all three
     * together once every one is true.
     */
    private boolean bloodSugarDataSet, basalInsulinDataSet , bolusInsulinDataSet = false;

    @BindView(R.id.emptyView)
    protected ImageView emptyView;

    @BindView(R.id.insightGraphView)
    protected LinearLayout insightGraphView;

    @BindView(R.id.action_reload_data)
    protected View reloadAllData;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_glucose_insights, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        // The callback passed to the dialog does the work: it clears sync state, posts the sync
        // event, then shows a toast.
        reloadAllData.setOnClickListener(v -> new DialogUtils(getActivity()).showAlertDialog("Reload all data?", "App will sync all data from server",
                getActivity(), () -> {
                    // Sync state is cleared before the sync event is posted, so the request is
                    // raised only after the clear has been done.
                    com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI.clearSync(getActivity());
                    TellalioEventBus.checkinSyncRequired(getActivity());
                    Toast.makeText(getActivity(), "Syncing...", Toast.LENGTH_LONG).show();

                }, getString(R.string.action_ok), getString(R.string.action_cancel)));
    }

    public  void refresh() {
        // getChildFragmentManager throws IllegalStateException on a fragment that is not attached,
        // so a refresh before attach or after detach does nothing.
        if(isAdded()) {
            // findFragmentById returns null when no child has this id, and casting null succeeds,
            // so refreshGraph gets null and skips it.
            final BloodSugarGraphFragment bloodSugarGraphFragment = (BloodSugarGraphFragment)
                    getChildFragmentManager().findFragmentById(R.id.blood_sugar_graph);
            refreshGraph(bloodSugarGraphFragment);

            final BolusInsulinBarGraphFragment bolusFragment = (BolusInsulinBarGraphFragment)
                    getChildFragmentManager().findFragmentById(R.id.bolus_insulin_graph);
            refreshGraph(bolusFragment);

            final BasalInsulinBarGraphFragment basalInsulinBarGraphFragment = (BasalInsulinBarGraphFragment)
                    getChildFragmentManager().findFragmentById(R.id.basal_insulin_graph);
            refreshGraph(basalInsulinBarGraphFragment);
        }
    }

    /**
     * All three graph fragments are handled through this one Refreshable type. The null check
     * makes a missing child a no-op.
     */
    private void refreshGraph(com.tellalio.android.argus.glucose_chart.Refreshable view) {
        if (view != null) {
            view.refresh();
        }
    }

    public static GlucoseInsightsFragment newInstance() {
        return new GlucoseInsightsFragment();
    }

    /**
     * Names are matched case-insensitively, and a null name throws NullPointerException. Example:
     * "BloodSugarFragment" the first time sets its flag, hides emptyView and shows the graphs.
     * Repeating that name changes nothing. Once "BasalInsulinFragment" and "BolusInsulinFragment"
     * have also arrived, the final check shows emptyView again, hides the graphs and resets all
     * flags. An unknown name only reaches that final check.
     */
    public void showPlaceHolder(String fragmentName){

        if(fragmentName.equalsIgnoreCase("BloodSugarFragment")){
            if (!bloodSugarDataSet){
                bloodSugarDataSet = true;
                emptyView.setVisibility(View.GONE);
                insightGraphView.setVisibility(View.VISIBLE);
            }
        }
        if(fragmentName.equalsIgnoreCase("BasalInsulinFragment")){
            if (!basalInsulinDataSet){
                basalInsulinDataSet = true;
                emptyView.setVisibility(View.GONE);
                insightGraphView.setVisibility(View.VISIBLE);

            }
        }
        if(fragmentName.equalsIgnoreCase("BolusInsulinFragment")){
            if (!bolusInsulinDataSet){
                bolusInsulinDataSet = true;
                emptyView.setVisibility(View.GONE);
                insightGraphView.setVisibility(View.VISIBLE);
            }
        }
        // This block runs only on the call that sets the third flag, because every path that sets
        // a flag is checked here before returning.
        if (bloodSugarDataSet && basalInsulinDataSet && bolusInsulinDataSet ){
            emptyView.setVisibility(View.VISIBLE);
            insightGraphView.setVisibility(View.GONE);

            bloodSugarDataSet = false;
            basalInsulinDataSet = false;
            bolusInsulinDataSet = false;
        }

    }

}
