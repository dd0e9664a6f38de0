/*
 * Shows the given months as a single-choice list and finishes with the tapped month as its result.
 * startForResult packs the months and an optional preselected month into the intent. onCreate
 * reads them back, labels each with toFormattedString and turns a tap into setResult. Callers
 * recognise the answer by REQUEST_CODE and read it with MonthAndYear.fromIntent.
 */
package com.tellalio.android.argus.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the months given to it and returns the one tapped ({@link MonthAndYear#fromIntent}).
 */
public class MonthPickerActivity extends AppCompatActivity {

    /**
     * Callers compare the request code in onActivityResult against this to pick out the picker's
     * result.
     */
    public static final int REQUEST_CODE = 0x4d50;

    private static final String EXTRA_MONTHS = "months";
    private static final String EXTRA_SELECTED = "selected";

    /**
     * @param months   the months to choose from
     * @param selected the month to show as chosen, or null
     */
    public static void startForResult(Activity activity, List<MonthAndYear> months, MonthAndYear selected) {
        Intent intent = new Intent(activity, MonthPickerActivity.class);
        // Copied into an ArrayList so the extra is Serializable whatever List implementation the
        // caller passed.
        intent.putExtra(EXTRA_MONTHS, new ArrayList<>(months));
        intent.putExtra(EXTRA_SELECTED, selected);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loop below needs this extra, which startForResult always sets.
        final List<MonthAndYear> months = (List<MonthAndYear>) getIntent().getSerializableExtra(EXTRA_MONTHS);
        MonthAndYear selected = (MonthAndYear) getIntent().getSerializableExtra(EXTRA_SELECTED);

        List<String> labels = new ArrayList<>();
        for (MonthAndYear month : months) {
            labels.add(month.toFormattedString());
        }
        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, labels));
        // The contains check stops a selected month that is missing from the list from reaching
        // setItemChecked as index -1.
        if (selected != null && months.contains(selected)) {
            list.setItemChecked(months.indexOf(selected), true);
        }
        // Leaving without a tap finishes with RESULT_CANCELED and no data, so fromIntent then
        // returns null.
        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent result = new Intent();
            // Position indexes months directly because the labels were built from it in the same
            // order.
            result.putExtra(MonthAndYear.EXTRA_MONTH_AND_YEAR, months.get(position));
            setResult(RESULT_OK, result);
            finish();
        });
        setContentView(list);
    }
}
