/*
 * Shows the user's medicines as a checkable, name-sorted list and returns the picked ones to the
 * caller, or deletes them on request. onResume first fills the list from MedicineCache, then asks
 * MedicineService for the current list and replaces the adapter with it. Each adapter marks the
 * medicines whose ids match the doses passed in under "SelectedMedicines". Every checkbox change
 * writes the Medicine's checked flag and calls deleteMedicines, which rebuilds checkedMedicines
 * from filteredData and shows or hides the delete and done buttons. Done turns checkedMedicines
 * and the passed-in doses into added and removed lists for the result; delete removes each checked
 * medicine through the service and then reloads the list.
 */
package com.tellalio.android.argus.addmulticheckin.medicine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.common.ColorUtils;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.medicines.MedicineCache;
import com.tellalio.android.argus.medicines.MedicineService;
import com.tellalio.android.argus.medicines.model.DoseOfMedicine;
import com.tellalio.android.argus.medicines.model.Medicine;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.TintDrawableHelper;
import com.tellalio.android.argus.utils.framework.DisposableActivity;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.FillingView;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/** Activity that lets user to choose a medicine name */
public class MedicineListActivity extends DisposableActivity {

    /**
     * Latest list from the service, sorted by name ignoring case; null until getAllMedicines first
     * succeeds. deleteMedicines reads checked flags only from this list, and row clicks index into
     * it.
     */
    private ArrayList<Medicine> filteredData;
    private  FillingView mToolbar;
    @BindView(R.id.toolbar_delete)
    protected CenteredCustomFontView deletebtn;
    @BindView(com.cyvoria.glucosebuddyfree.R.id.lv_select)
    protected ListView mListView;
    /**
     * Medicines whose checked flag is set, rebuilt from scratch by deleteMedicines; null until
     * that first runs, which the done and delete handlers treat like an empty list.
     */
    private ArrayList<Medicine> checkedMedicines;
    /**
     * Doses passed in by the caller; their medicines start out checked and drive the added/removed
     * split in doneClickListener. Stays null when the extra is absent.
     */
    private List<DoseOfMedicine> selectedMeds;
    private ProgressDialog progressDialog;
    @BindView(R.id.separater)
    protected LinearLayout separater;
    @BindView(R.id.toolbar_done)
    protected CenteredCustomFontView donebtn;
    private MedicineService medicineService = new MedicineService.Default();



    @Override
    public void onBackPressed() {
        // Leaving by back puts no extras in the result, so the caller gets RESULT_CANCELED without
        // any selection.
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Result extras set by doneClickListener: medicines newly checked, and preselected medicines
     * that were unchecked.
     */
    public static final String SELECTED_MEDS_KEY = "selectedMedsKey";
    public static final String REMOVE_SELECTED_MEDS_KEY = "removeselectedMedsKey";

    public static final int REQUEST_CODE_PICK_MEDS = 987;

    public static void start(Context context){
        Intent intent = new Intent(context, MedicineListActivity.class);
        // With SINGLE_TOP, an instance already on top of the task is reused instead of stacking a
        // second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public static void startForPickMedsResult(Activity activity){
        Intent intent = new Intent(activity,  MedicineListActivity.class);
        // The result comes back to the caller's onActivityResult under REQUEST_CODE_PICK_MEDS,
        // either as RESULT_OK with the two list extras or as RESULT_CANCELED.
        activity.startActivityForResult(intent,REQUEST_CODE_PICK_MEDS);
    }

    /**
     * Custom ListView Adapter
     */
    class MedicineListAdapter extends BaseAdapter {

        private Context context;
        private TintDrawableHelper mTintDrawableHelper;
        private List<Medicine> mMedicines;

        /**
         * Marks a medicine checked when some passed-in dose has a medicine that the list contains
         * and whose id equals this medicine's id, ignoring case. Medicines with a null id are
         * never preselected, and the constructor only ever sets flags to true.
         */
        MedicineListAdapter(final List<Medicine> medicines, Context context){
            mMedicines = medicines;
            this.context = context;
            mTintDrawableHelper = new TintDrawableHelper(context);
            if(selectedMeds != null && selectedMeds.size() > 0 ){
                for (Medicine medicine : mMedicines) {
                    for (DoseOfMedicine tmp: selectedMeds) {
                        if (mMedicines.contains(tmp.getMedicine())
                                && medicine.id!=null && medicine.id.equalsIgnoreCase(tmp.getMedicine().id)){
                            medicine.setChecked(true);
                        }
                    }
                }
            }
        }
        @Override
        public int getCount() {
            return mMedicines.size();
        }

        @Override
        public Object getItem(int i) {
            return mMedicines.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, so ids change whenever the list is re-sorted or
            // replaced.
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {

            final ViewHolder holder;
            final Medicine selectedItem = mMedicines.get(i);
            // Preselection is applied to the checked flags when the adapter is built; each bind
            // shows the flag of the medicine at this position.
            if (view == null) {
                holder = new ViewHolder();
                LayoutInflater inf = LayoutInflater.from(context);
                view = inf.inflate(R.layout.cell_child_medicine_list, null);
                holder.medicineName   = (TextView) view.findViewById(com.cyvoria.glucosebuddyfree.R.id.cell_medicine_name);
                holder.medicineUnit   = (TextView) view.findViewById(com.cyvoria.glucosebuddyfree.R.id.cell_medicine_units);
                holder.mCheckBox      = (CheckBox) view.findViewById(R.id.select_medicine);
                holder.nextbtn        = (CenteredCustomFontView) view.findViewById(com.cyvoria.glucosebuddyfree.R.id.next);
                view.setTag(holder);
                Drawable checkBoxDrawable = mTintDrawableHelper.getControlDrawable(null, null, null, R.drawable.abc_btn_check_material);
                holder.mCheckBox.setCompoundDrawablesWithIntrinsicBounds(null, null, checkBoxDrawable, null);
                holder.mCheckBox.setChecked(false);

                if(selectedMeds != null && selectedMeds.size() > 0 ){
                    // Refresh the toolbar buttons from the preselected checked flags.
                    deleteMedicines();
                }
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.mCheckBox.setTag(i);
            // The listener is removed before setChecked because a recycled row still carries the
            // listener for its previous medicine; without this, binding would write this row's
            // state onto that other medicine.
            holder.mCheckBox.setOnCheckedChangeListener(null);
            holder.mCheckBox.setChecked(selectedItem.isChecked());

            // Each toggle stores the state on the Medicine itself, so it survives scrolling and
            // row reuse, then refreshes checkedMedicines and the toolbar.
            holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    selectedItem.setChecked(isChecked);
                    deleteMedicines();
                }
            });

            holder.nextbtn.setText(ArgusIconMap.getInstance().get("next").toString());
            holder.medicineName.setText(selectedItem.name);
            holder.medicineUnit.setText(selectedItem.units);
            view.setBackgroundResource(R.drawable.ic_cell_gradient_middle);
            // The arrow opens AddMedicineActivity for this row's medicine even while the
            // cache-backed adapter, which has no row click handler, is showing.
            holder.nextbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddMedicineActivity.start(MedicineListActivity.this,selectedItem);
                }
            });

            return view;
        }


        class ViewHolder
        {
            TextView medicineName;
            TextView medicineUnit;
            CenteredCustomFontView nextbtn;
            CheckBox mCheckBox;

            void setPosition(int position) {
                this.position = position;
            }

            int position;

            int getPosition() {
                return position;
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fadein,R.anim.fadeout);
        setContentView(R.layout.activity_medicine_list);
        ButterKnife.bind(this);
        mToolbar=(FillingView)findViewById(com.cyvoria.glucosebuddyfree.R.id.main_menu_toolbars);
        mToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.menu_color));
        ColorUtils.setStatusBarColor(this, ContextCompat.getColor(this,R.color.blue_color),
                ContextCompat.getColor(this,R.color.blue_color));
        initBackArrow();
        deletebtn.setText(ArgusIconMap.getInstance().get("delete2"));
        deletebtn.setTextColor(ContextCompat.getColor(this,R.color.white));
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        View footerView =  inflater.inflate(R.layout.medicine_footer_layout, null, false);
        // The footer's custom-medicine row opens AddMedicineActivity with no medicine; the footer
        // is added here, before onResume sets any adapter.
        mListView.addFooterView(footerView);
        // selectedMeds must be read here because onResume, which runs after onCreate, builds the
        // adapters that read it.
        if(getIntent().getExtras()!=null) {
            if (getIntent().getExtras().containsKey("SelectedMedicines"))
                selectedMeds = (ArrayList<DoseOfMedicine>) getIntent().getSerializableExtra("SelectedMedicines");
            }
        RelativeLayout customMed = footerView.findViewById(com.cyvoria.glucosebuddyfree.R.id.custom_medicine);
        customMed.setOnClickListener(view -> {
            AddMedicineActivity.start(MedicineListActivity.this);
        });
        donebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doneClickListener();
            }
        });
    }



    /**
     * Builds the result from checkedMedicines and selectedMeds. When nothing is checked both lists
     * are empty, even if doses were passed in. Membership tests use the lists' contains, so they
     * depend on Medicine equality.
     */
    private void doneClickListener() {
        Intent data = new Intent();
        ArrayList<Medicine> newList = new ArrayList<>();
        ArrayList<Medicine> removeList = new ArrayList<>();
        if(checkedMedicines != null && checkedMedicines.size() > 0){
            // newList is the same object as checkedMedicines, so the removals below shrink
            // checkedMedicines too.
            newList = checkedMedicines;
        if(selectedMeds != null && selectedMeds.size() > 0 ){
            // Example: with passed-in doses for A and B and checked medicines A and C, A is
            // dropped from newList as already selected and B goes to removeList, giving new [C]
            // and removed [B].
            for (DoseOfMedicine tmp : selectedMeds) {
                if (checkedMedicines.contains(tmp.getMedicine()))
                    newList.remove(tmp.getMedicine());
                else
                    removeList.add(tmp.getMedicine());
            }
        }}

        data.putExtra(SELECTED_MEDS_KEY, newList);
        data.putExtra(REMOVE_SELECTED_MEDS_KEY,removeList);
        setResult(RESULT_OK, data);
        finish();

    }

    private void deleteMedicines(){
        // Starts from a new list on each call and adds each checked medicine of filteredData once;
        // with filteredData null the list stays empty and both buttons are hidden.
        checkedMedicines = new ArrayList<Medicine>();
        if(filteredData!=null) {
            for (Medicine medicine : filteredData) {
                if (medicine.isChecked()) {
                    if (!checkedMedicines.contains(medicine)) {
                        checkedMedicines.add(medicine);
                    }
                } else {
                    if (!medicine.isChecked() && checkedMedicines.contains(medicine)) {
                        checkedMedicines.remove(medicine);
                    }
                }
            }
        }
        if(checkedMedicines != null && checkedMedicines.size() > 0){
            deletebtn.setVisibility(View.VISIBLE);
            donebtn.setVisibility(View.VISIBLE);
        }else{
            deletebtn.setVisibility(View.GONE);
            donebtn.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both loads run on every resume so that medicines added, edited or deleted in
        // AddMedicineActivity appear on return; the cache gives an immediate list and the service
        // result replaces it.
        loadListFromCache();
        getAllMedicines();
        deletebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteClickListener();
            }
        });
    }


    private void loadListFromCache(){
        Set<Medicine> medicines = MedicineCache.INSTANCE.get();
        // An empty cache leaves any current adapter as it is.
        if(medicines.size()>0){
            List<Medicine> list = new ArrayList<>(medicines);
            Collections.sort(list, (m1, m2) -> m1.name.compareToIgnoreCase(m2.name));
            mListView.setAdapter(new MedicineListAdapter(list,this));
            deletebtn.setVisibility(View.GONE);
            separater.setVisibility(View.GONE);
        }
        // With doses passed in, both buttons are shown even before any row has been bound or the
        // service has answered.
        if(selectedMeds != null && selectedMeds.size() > 0 ){
        deletebtn.setVisibility(View.VISIBLE);
        donebtn.setVisibility(View.VISIBLE);}
    }

    private void deleteClickListener(){
        // With nothing checked the tap does nothing; otherwise deletion waits for the OK button.
        if(checkedMedicines != null && checkedMedicines.size()> 0){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.delete_meds_title);
            builder.setMessage(R.string.delete_meds_msg);
            builder.setNegativeButton(getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }
            );
            builder.setPositiveButton(getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    showProgressDialog();
                    // Each checked medicine gets its own request, and all are started without
                    // waiting for each other; see deleteMedicineRequest for what each completion
                    // does.
                    for (Medicine medicine : checkedMedicines) {
                        deleteMedicineRequest(medicine.id);
                    }
                }
            }
        );
        builder.create().show();
    }}

    private void showProgressDialog(){
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        if(progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    private void deleteMedicineRequest(String id) {
        if(id == null){
            return;
        }
        // Checks that the medicine still exists before deleting it; a missing one yields false
        // without a delete call. Success and error are handled alike: the progress dialog is
        // dismissed and the list is reloaded, so a failed delete just leaves the medicine in the
        // reloaded list. A null id returns before any request and triggers no reload.
        disposeOnDestroy(medicineService.requestCheckMedicineExists(id)
            .flatMap(exists->{
                if(exists){
                    return medicineService.requestDeleteMedicine(id);
                }
                return Single.just(false);
            }).subscribe( result ->{
                if(ContextUtils.isNotFinishing(this)){
                    dismissProgressDialog();
                    getAllMedicines();
                }
            } , e->{
                if(ContextUtils.isNotFinishing(this)){
                    dismissProgressDialog();
                    getAllMedicines();
                }
            })
        );
    }


    private void  initBackArrow() {
        CenteredCustomFontView c=(CenteredCustomFontView)mToolbar.findViewById(R.id.activity_with_fragment_arrow);
        c.setText(MaterialDesignIconMap.getInstance().get("arrow_left"));
        c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * Replaces the list with the service's medicines on each call; the new adapter re-applies the
     * preselection from selectedMeds to the new objects. Failures are only logged, leaving
     * whatever list is already shown.
     */
    private void getAllMedicines(){
        disposeOnDestroy(medicineService
            .requestMedicines(true)
            .subscribe(medicineList ->{
                if(ContextUtils.isNotFinishing(this)){
                    if(medicineList.size()>0) {
                        filteredData = new ArrayList<>(medicineList);
                        Collections.sort(filteredData, (m1, m2) -> m1.name.compareToIgnoreCase(m2.name));
                        mListView.setAdapter(new MedicineListAdapter(filteredData, this));
                        // Row positions map straight into filteredData because the list has no
                        // header view.
                        mListView.setOnItemClickListener((parent, view, position, id) ->
                                AddMedicineActivity.start(MedicineListActivity.this, filteredData.get(position)));
                        // Buttons are hidden here; with doses passed in, the first row the new
                        // adapter inflates calls deleteMedicines and shows them again if any
                        // medicine is checked.
                        deletebtn.setVisibility(View.GONE);
                        donebtn.setVisibility(View.GONE);
                        separater.setVisibility(View.GONE);
                    }else{
                        separater.setVisibility(View.GONE);
                        // An empty service result clears the list, including any cache-backed
                        // adapter.
                        mListView.setAdapter(null);
                    }
                }
            }, throwable -> Log.e("TAG", "Exception while fetching all medicines inside onAPIRequestFailure " + throwable.getMessage()))
        );
    }
}
