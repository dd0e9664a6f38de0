/*
 * Lets the user create a medicine, or edit one passed in the start intent, by choosing a name, an
 * insulin type from a horizontal chip list and a unit from a radio group. In edit mode onCreate
 * prefills the form by setting selected_position and checking a radio button. HorizontalAdapter
 * reads selected_position when binding and writes the chosen label into insulin_Type, which Done
 * copies into the medicine. Done checks the name and hands the medicine to addMedicine, which
 * sends it through MedicineService and closes the screen on success.
 */
package com.tellalio.android.argus.addmulticheckin.medicine;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.common.ColorUtils;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.medicines.MedicineService;
import com.tellalio.android.argus.medicines.model.Medicine;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.TintDrawableHelper;
import com.tellalio.android.argus.utils.UiUtils;
import com.tellalio.android.argus.utils.framework.DisposableActivity;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.FillingView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class AddMedicineActivity extends DisposableActivity {

    private static final String LOG_TAG = AddMedicineActivity.class.getSimpleName();

    @BindView(R.id.radio_button_units)
    protected RadioButton radioUnits;
    @BindView(R.id.radio_button_mg)
    protected RadioButton radioMg;
    @BindView(R.id.radio_button_pills)
    protected RadioButton radioPills;
    @BindView(R.id.radio_button_puffs)
    protected RadioButton radioPuffs;
    @BindView(R.id.radio_button_suppositories)
    protected RadioButton radioSuppositories;
    @BindView(R.id.radio_group)
    protected RadioGroup radioGroup;
    @BindView(R.id.toolbar_done)
    protected CenteredCustomFontView done;
    @BindView(com.cyvoria.glucosebuddyfree.R.id.medicineName)
    protected EditText medicineName;
    @BindView(com.tellalio.android.argus.core.R.id.activity_with_fragment_toolbar_textview)
    protected TextView title;

    private RecyclerView recyclerView;
    private FillingView mToolbar;
    private HorizontalAdapter horizontalAdapter;
    /**
     * Index into insulinType of the highlighted chip. It is shared by the edit-mode prefill and
     * the adapter, and stays 0 ("None") unless the prefill matches another type.
     */
    private int selected_position = 0;
    /**
     * Value saved as the medicine's insulin type. The adapter overwrites it with the selected
     * row's label each time that row binds, so it is null only until the first bind.
     */
    private String insulin_Type;
    /**
     * The order fixes the indices the prefill uses: 0 None, 1 Bolus, 2 Basal.
     */
    private final List<String> insulinType = new ArrayList<>();
    /**
     * Set when the start intent carries a medicine, so that Done updates that medicine instead of
     * building a new one.
     */
    private boolean isEditMode = false;
    private final MedicineService medicineService = new MedicineService.Default();

    ArrayList<Medicine> medicines;

    /**
     * Opens the screen in add mode. With no "MedicineData" extra, onCreate leaves isEditMode
     * false.
     */
    public static void start(final Context context) {
        Intent intent = new Intent(context, AddMedicineActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Opens the screen in edit mode for the given medicine.
     *
     * @param context
     * @param medicine the medicine to edit
     */
    public static void start(final Context context, Medicine medicine) {
        Intent intent = new Intent(context, AddMedicineActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The medicine travels as a one-element list under "MedicineData", the key onCreate reads
        // to enter edit mode.
        intent.putParcelableArrayListExtra("MedicineData", new ArrayList<>(Collections.singletonList(medicine)));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set before setContentView so the inflated views use it. ButterKnife.bind
        // comes after, so the bound ids already exist in the content.
        setTheme(R.style.Argus);
        setContentView(R.layout.activity_add_medicine);
        ButterKnife.bind(this);

        mToolbar = findViewById(com.cyvoria.glucosebuddyfree.R.id.main_menu_toolbars);
        mToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.menu_color));
        recyclerView = findViewById(R.id.horizontal_recycler_view);

        ColorUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.blue_color), ContextCompat.getColor(this, R.color.blue_color));
        initBackArrow();
        setRadioButtonDrawables(new TintDrawableHelper(this));
        setRadioButtonText();

        insulinType.add("None");
        insulinType.add("Bolus");
        insulinType.add("Basal");

        if (getIntent() != null) {
            ArrayList<Medicine> parcelableArrayListExtra = getIntent().getParcelableArrayListExtra("MedicineData");

            if (parcelableArrayListExtra != null) {
                isEditMode = true;
                title.setText(R.string.edit_medicine);

                medicines = getIntent().getParcelableArrayListExtra("MedicineData");

                // Only the first medicine in the list is used.
                if (medicines != null && medicines.size() > 0) {
                    Medicine medicine1 = medicines.get(0);

                    medicineName.setText(medicine1.name);
                    // Matching ignores case, so a stored "basal" selects index 2, and any other
                    // value leaves selected_position at 0. When the selected row binds, its label
                    // replaces insulin_Type, so "basal" is saved back as "Basal".
                    if (medicine1.insulin_type != null) {
                        insulin_Type = medicine1.insulin_type;

                        if ("none".equalsIgnoreCase(insulin_Type)) {
                            selected_position = 0;
                        } else if ("bolus".equalsIgnoreCase(insulin_Type)) {
                            selected_position = 1;
                        } else if ("basal".equalsIgnoreCase(insulin_Type)) {
                            selected_position = 2;
                        }
                    } else {
                        selected_position = 0;
                    }

                    // A unit that matches none of the five labels checks no button here.
                    String units = medicine1.units;
                    if ("units".equalsIgnoreCase(units)) {
                        radioUnits.setChecked(true);
                    } else if ("mg".equalsIgnoreCase(units)) {
                        radioMg.setChecked(true);
                    } else if ("pills".equalsIgnoreCase(units)) {
                        radioPills.setChecked(true);
                    } else if ("puffs".equalsIgnoreCase(units)) {
                        radioPuffs.setChecked(true);
                    } else if ("suppositories".equalsIgnoreCase(units)) {
                        radioSuppositories.setChecked(true);
                    }
                }
            }
        }

        // Both paths copy the form into a Medicine before checking the name. An empty name puts an
        // error on the field and sends nothing.
        done.setOnClickListener(view -> {
            if (isEditMode) {
                if (medicines != null && medicines.size() > 0) {
                    // The parcelled medicine is changed in place and keeps its id and type; only
                    // name, insulin type and units are replaced.
                    Medicine medicine1 = medicines.get(0);
                    medicine1.name = medicineName.getText().toString();
                    medicine1.insulin_type = insulin_Type;
                    RadioButton radioButton = findViewById(radioGroup.getCheckedRadioButtonId());
                    // The button text is the plain label set by setRadioButton, so the saved unit
                    // is one of the lowercase strings the prefill compares against.
                    medicine1.units = radioButton.getText().toString();

                    if (medicine1.name.length() == 0) {
                        medicineName.setError("Please fill this field.");
                        medicineName.setFocusable(true);
                    } else {
                        addMedicine(medicine1);
                    }
                }
            } else {
                Medicine medicine = new Medicine();

                medicine.name = medicineName.getText().toString();
                medicine.insulin_type = insulin_Type;
                RadioButton radioButton = findViewById(radioGroup.getCheckedRadioButtonId());
                medicine.units = radioButton.getText().toString();
                // A new medicine gets a random UUID as its id and the fixed type "medicine".
                String uuid = UUID.randomUUID().toString();
                medicine.id = uuid;
                medicine.type = "medicine";

                if (medicine.name.length() == 0) {
                    medicineName.setError("Please fill this field.");
                    medicineName.setFocusable(true);
                } else {
                    addMedicine(medicine);
                }
            }
        });

        // The adapter and its horizontal layout manager are created once per activity instance,
        // and setAdapter then attaches the adapter.
        if (horizontalAdapter == null) {
            horizontalAdapter = new HorizontalAdapter(insulinType);
            RecyclerView.LayoutManager horizontalLayoutManager = new LinearLayoutManager(AddMedicineActivity.this, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(horizontalLayoutManager);
        }
        recyclerView.setAdapter(horizontalAdapter);
    }

    /**
     * Saves the medicine and closes the screen once the request succeeds.
     *
     * @param medicine1 the medicine to save
     */
    private void addMedicine(Medicine medicine1) {
        ProgressDialog progressDialog = new ProgressDialog(AddMedicineActivity.this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.show();

        // The subscription is disposed on destroy, so leaving the screen before the reply means
        // finish is never called. A failure is logged and shown to the user, and the screen stays open.
        disposeOnDestroy(medicineService.requestAddMedicine(medicine1)
                .subscribe(result -> {
                    // The dialog is dismissed only if it is still showing; each callback does this
                    // before it finishes or warns.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    finish();
                }, throwable -> {
                    Log.e(LOG_TAG, "On API request success thrown exception!", throwable);
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(AddMedicineActivity.this, "Could not save the medicine.", Toast.LENGTH_SHORT).show();
                }));
    }

    /**
     * Replaces each button's built-in indicator with a tinted radio drawable shown at the end of
     * its text. Five drawables are fetched because a Drawable instance holds the state and bounds
     * of the one view it is attached to, so each button needs its own.
     */
    private void setRadioButtonDrawables(TintDrawableHelper drawableHelper) {
        Drawable radio1 = drawableHelper.getControlDrawable(null, null, null, R.drawable.abc_btn_radio_material);
        Drawable radio2 = drawableHelper.getControlDrawable(null, null, null, R.drawable.abc_btn_radio_material);
        Drawable radio3 = drawableHelper.getControlDrawable(null, null, null, R.drawable.abc_btn_radio_material);
        Drawable radio4 = drawableHelper.getControlDrawable(null, null, null, R.drawable.abc_btn_radio_material);
        Drawable radio5 = drawableHelper.getControlDrawable(null, null, null, R.drawable.abc_btn_radio_material);

        // The button drawable is cleared first so the default indicator does not show beside the
        // compound one.
        radioUnits.setButtonDrawable(null);
        radioMg.setButtonDrawable(null);
        radioPills.setButtonDrawable(null);
        radioPuffs.setButtonDrawable(null);
        radioSuppositories.setButtonDrawable(null);
        radioUnits.setCompoundDrawablesWithIntrinsicBounds(null, null, radio1, null);
        radioMg.setCompoundDrawablesWithIntrinsicBounds(null, null, radio2, null);
        radioPills.setCompoundDrawablesWithIntrinsicBounds(null, null, radio3, null);
        radioPuffs.setCompoundDrawablesWithIntrinsicBounds(null, null, radio4, null);
        radioSuppositories.setCompoundDrawablesWithIntrinsicBounds(null, null, radio5, null);
    }

    private void setRadioButtonText() {
        setRadioButton(radioUnits, "units");
        setRadioButton(radioMg, "mg");
        setRadioButton(radioPills, "pills");
        setRadioButton(radioPuffs, "puffs");
        setRadioButton(radioSuppositories, "suppositories");
    }

    /**
     * Builds the label as one styled run. start is 0 because the builder is empty, so both spans
     * cover the whole value, for example 0 to 5 for "units". The TextAppearanceSpan sets only the
     * text size, in pixels from a dimension resource, and leaves family, style and colors unset.
     */
    private void setRadioButton(RadioButton radioButton, String value) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        int start = sb.length();
        sb.append(value);

        int end = start + value.length();
        sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.spinner_text)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new TextAppearanceSpan(null, 0, getResources().getDimensionPixelSize(R.dimen.calories_goal_setup_span_dimen), null, null), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        radioButton.setText(sb);
    }

    private void initBackArrow() {
        CenteredCustomFontView view = mToolbar.findViewById(R.id.activity_with_fragment_arrow);
        // The arrow glyph is looked up by name and shown as text in the custom-font view. Tapping
        // it finishes the screen without saving.
        String icon = MaterialDesignIconMap.getInstance().get("arrow_left");
        view.setText(icon);
        view.setOnClickListener(v -> finish());
    }

    /**
     * An inner, non-static adapter, so it can read and write the activity's selected_position and
     * insulin_Type.
     */
    protected class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.ViewHolder> {

        private final List<String> insulinType;

        public HorizontalAdapter(List<String> insulinType) {
            this.insulinType = insulinType;
        }

        @Override
        public HorizontalAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view_ = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_cell_item_view, parent, false);
            ViewHolder viewHolder = new ViewHolder(view_);
            // Loads the typeface from assets each time a holder is created; labels use a fixed
            // 15dp size.
            Typeface typeface = Typeface.createFromAsset(parent.getContext().getAssets(), getResources().getString(R.string.font_path_roboto_medium));

            viewHolder.servingUnit.setTypeface(typeface);
            viewHolder.servingUnit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final HorizontalAdapter.ViewHolder holder, final int position) {
            holder.servingUnit.setText(insulinType.get(position));

            // Binding the selected row also copies its label into insulin_Type, which is how the
            // prefill's index becomes the saved type.
            if (selected_position == position) {
                insulin_Type = holder.servingUnit.getText().toString();
                holder.mainView.setBackgroundResource(R.drawable.orange_rect_border);
                UiUtils.changeDrawableBackground(holder.mainView, AddMedicineActivity.this, R.color.highlighted_gb_color);
                holder.servingUnit.setTextColor(ContextCompat.getColor(AddMedicineActivity.this, R.color.selected_text_color));
            } else {
                holder.mainView.setBackgroundResource(R.drawable.corner_radius_rect_border);
                UiUtils.changeDrawableBackground(holder.mainView, AddMedicineActivity.this, R.color.serving_size_color);
                holder.servingUnit.setTextColor(ContextCompat.getColor(AddMedicineActivity.this, R.color.unselected_text_color));
            }

            // A tap recolors the tapped row at once and asks the adapter to rebind the previously
            // selected row, so it draws unselected. Only then does it move selected_position, so
            // notifyItemChanged gets the old index. Example: with Basal (2) selected, tapping
            // Bolus (1) rebinds row 2, sets selected_position to 1 and sets insulin_Type to
            // "Bolus".
            holder.servingUnit.setOnClickListener(view -> {
                holder.servingUnit.setTextColor(ContextCompat.getColor(AddMedicineActivity.this, R.color.selected_text_color));
                UiUtils.changeDrawableBackground(holder.mainView, AddMedicineActivity.this, R.color.highlighted_gb_color);
                notifyItemChanged(selected_position);
                selected_position = position;
                insulin_Type = holder.servingUnit.getText().toString();
            });
        }

        @Override
        public int getItemCount() {
            // Returns 0 for a null list instead of failing.
            if (insulinType != null) {
                return insulinType.size();
            }
            return 0;
        }

        /**
         * Holds the chip's label and the container whose background marks selection.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public final TextView servingUnit;
            private final RelativeLayout mainView;

            public ViewHolder(View view) {
                super(view);
                servingUnit = view.findViewById(R.id.servingUnit);
                mainView = view.findViewById(R.id.view);
            }
        }
    }
}
