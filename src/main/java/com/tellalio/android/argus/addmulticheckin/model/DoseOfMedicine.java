package com.tellalio.android.argus.addmulticheckin.model;

import java.io.Serializable;

/**
 * Represents Medicine and it's dose
 */
public class DoseOfMedicine implements Serializable {
    public final Medicine medicine;
    /**
     * Null means no dose has been given; the one-argument constructor leaves it null.
     */
    public Integer dose = null;

    /**
     * @param medicine medicine to create model for
     * @param dose dose of medicine
     */
    public DoseOfMedicine(Medicine medicine, Integer dose) {
        this.medicine = medicine;
        this.dose = dose;
    }

    /**
     * @param medicine medicine to create model for
     */
    public DoseOfMedicine(Medicine medicine) {
        this(medicine, null);
    }

    /**
     * Equality and hash use only the medicine, so two doses of the same medicine are equal
     * whatever their dose, and a set keeps just one per medicine.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DoseOfMedicine)) return false;

        DoseOfMedicine that = (DoseOfMedicine) o;

        return medicine != null ? medicine.equals(that.medicine) : that.medicine == null;

    }

    @Override
    public int hashCode() {
        return medicine != null ? medicine.hashCode() : 0;
    }
}
