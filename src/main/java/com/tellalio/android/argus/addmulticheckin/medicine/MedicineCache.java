package com.tellalio.android.argus.addmulticheckin.medicine;

import com.tellalio.android.argus.addmulticheckin.model.Medicine;

import java.util.ArrayList;

/**
 * Holds data between different views
 */
public class MedicineCache {
    /**
     * Shared by every caller; it is null until setMedicineList runs, and it holds the caller's
     * list itself rather than a copy.
     */
    public static ArrayList<Medicine> sMedicineList;

    /**
     * @return list of medicine
     */
    public static ArrayList<Medicine> getMedicineList() {
        return sMedicineList;
    }

    /**
     * @param medicineList list of medicine to set to cache
     */
    public static void setMedicineList(ArrayList<Medicine> medicineList) {
        MedicineCache.sMedicineList = medicineList;
    }
}
