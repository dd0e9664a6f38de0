/*
 * Hosts the blood sugar graph fragment full screen, with zoom buttons, a medication picker and
 * min, average and max statistics. onCreate sets up the toolbar colours and finds the fragment
 * declared in the layout. It then wires the zoom listener and subscribes to the fragment's
 * medication names and current-viewport statistics, and only after that checks the week button.
 * Medication and stats emissions update the picker and text views, and picker and zoom choices are
 * pushed back into the fragment. onDestroy disposes both subscriptions.
 */
package com.tellalio.android.argus.glucose_chart;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.common.ColorUtils;
import com.tellalio.android.argus.common.ToolbarActivity;
import com.tellalio.android.argus.glucose.GlucoseConverter;
import com.tellalio.android.argus.glucose_chart.model.GlucoseStats;
import com.tellalio.android.argus.glucose_chart.model.MedNamesInfo;

import hell.layouts.CheckablesGroup;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

public class BloodSugarFullscreenActivity extends ToolbarActivity {
    @BindView(R.id.filter_zoom_buttons)
    protected CheckablesGroup zoomLevel;
    @BindView(R.id.med_names_spinner)
    protected Spinner medNamesSpinner;
    @BindView(R.id.med_names_spinner_placeholder)
    protected View noMedsPlaceholder;

    @BindView(R.id.glucose_stats_min)
    protected TextView glucoseStatsMin;
    @BindView(R.id.glucose_stats_avg)
    protected TextView glucoseStatsAvg;
    @BindView(R.id.glucose_stats_max)
    protected TextView glucoseStatsMax;

    /**
     * Holds the medication-name and stats subscriptions so onDestroy can dispose them together.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_pressure_graph);
        ButterKnife.bind(this);

        setupActionBar("Blood Sugar");
        Toolbar toolbar = (Toolbar) findViewById(com.cyvoria.glucosebuddyfree.R.id.toolbar);
        ColorUtils.setStatusBarColor(this, Color.BLACK, Color.BLACK);
        ColorUtils.setToolbarTextAndIconColors(toolbar, ContextCompat.getColor(this, R.color.colorPrimary));

        // The fragment is declared in the layout, so it already exists once setContentView
        // returns.
        BloodSugarGraphFragment fragment =
                (BloodSugarGraphFragment) getSupportFragmentManager().findFragmentById(R.id.blood_sugar_graph);
        fragment.setTitleVisible(false);

        setupZoomLevelPicker(fragment);
        setupMedNameSubscription(fragment);
        setupStatsSubscription(fragment);
        // This runs after setupZoomLevelPicker, so if the group notifies its listener for this
        // check, the fragment receives WEEK as its starting zoom.
        zoomLevel.check(R.id.blood_sugar_graph_filter_week);
    }

    private void setupStatsSubscription(BloodSugarGraphFragment fragment) {
        // Each emission reformats the three stats views. Errors are only printed.
        disposables.add(fragment.getStatsFromCurrentViewport()
                .subscribe(
                        this::formatStats,
                        Throwable::printStackTrace
                )
        );
    }

    private void formatStats(GlucoseStats glucoseStats) {
        // With no data, each format string gets "-" in place of a number.
        if(glucoseStats.noData()) {
            glucoseStatsMin.setText(getString(R.string.glucose_stats_min_format, "-"));
            glucoseStatsAvg.setText(getString(R.string.glucose_stats_avg_format, "-"));
            glucoseStatsMax.setText(getString(R.string.glucose_stats_max_format, "-"));

        } else {
            String min = GlucoseConverter.formatGlucose(glucoseStats.min);
            String max = GlucoseConverter.formatGlucose(glucoseStats.max);
            // Min and max are read directly from the stats, and the average is computed by
            // average().
            String avg = GlucoseConverter.formatGlucose(glucoseStats.average());

            glucoseStatsMin.setText(getString(R.string.glucose_stats_min_format, min));
            glucoseStatsAvg.setText(getString(R.string.glucose_stats_avg_format, avg));
            glucoseStatsMax.setText(getString(R.string.glucose_stats_max_format, max));
        }
    }

    private void setupMedNameSubscription(BloodSugarGraphFragment fragment) {
        // Every emission rebuilds the picker, replacing its adapter and selection listener.
        disposables.add(fragment.getMedNames()
                .subscribe(
                        med -> setupMedNamePicker(med, fragment),
                        e -> e.printStackTrace()
                )
        );
    }

    private void setupMedNamePicker(MedNamesInfo medNames, BloodSugarGraphContract.View fragment) {
        List<String> names = medNames.names;
        medNamesSpinner.setAdapter(new ArrayAdapter<>(this, R.layout.item_med_name, R.id.med_name_text, names));
        // The selection starts on the most frequent medication name, found by its position in the
        // list.
        medNamesSpinner.setSelection(names.indexOf(medNames.mostPopularMedName));
        medNamesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes the same names list that backs the adapter, so the name
                // passed on is the one displayed.
                fragment.setCurrentMed(names.get(i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });
        // The placeholder shows only when there are no medication names to pick.
        noMedsPlaceholder.setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void setupZoomLevelPicker(BloodSugarGraphFragment fragment) {
        zoomLevel.setOnItemCheckedChangeListener((group, id) -> {
            // Only the three filter button ids change the zoom level. Any other id is ignored.
            switch (id) {
                case R.id.blood_sugar_graph_filter_week:
                    fragment.setZoomLevel(ZoomLevel.WEEK);
                    break;
                case R.id.blood_sugar_graph_filter_month:
                    fragment.setZoomLevel(ZoomLevel.MONTH);
                    break;
                case R.id.blood_sugar_graph_filter_quarter:
                    fragment.setZoomLevel(ZoomLevel.QUARTER);
                    break;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing here stops fragment emissions from reaching this activity's views after it is
        // destroyed.
        disposables.clear();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, BloodSugarFullscreenActivity.class);
        context.startActivity(intent);
    }
}
