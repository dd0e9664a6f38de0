/*
 * Holds the CheckinBuilders behind one multi-check-in form: one builder per non-medicine type,
 * plus one builder per medicine dose keyed by its DoseOfMedicine. Check-ins loaded for editing set
 * the shared group id. Loading a medicine check-in also turns on editMeds, so removing a dose
 * afterwards sends a deleted copy of its check-in to the sync service. getBuilders merges both
 * maps for saving and for counting filled forms. The group id is created on first request and
 * reused after that.
 */
package com.tellalio.android.argus.addmulticheckin.model;

import android.content.Context;

import com.tellalio.android.argus.api.model.APIObjectUtils;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.MutableCheckIn;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI;
import com.tellalio.android.argus.medicines.model.DoseOfMedicine;
import com.tellalio.android.argus.medicines.model.Medicine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiCheckinBuilder {

    /**
     * Keyed by check-in type, so adding the same type again replaces the earlier builder and its
     * values.
     */
    private final Map<String, CheckinBuilder> checkinBuilderByType = new HashMap<>();
    /**
     * Keyed by the dose object itself, so lookups in removeMeds and updateMedCheckin depend on how
     * DoseOfMedicine compares for equality.
     */
    private final Map<DoseOfMedicine, CheckinBuilder> medsCheckins = new HashMap<>();
    private final UserProfile profile;
    private String groupId;
    /**
     * Set when any medicine check-in is loaded through add(MutableCheckIn) and never reset. While
     * set, removeMeds also deletes the stored check-in.
     */
    private boolean editMeds;

    public MultiCheckinBuilder(UserProfile userProfile) {
        profile = userProfile;
    }

    public void add(String type) {
        add(type, null);
    }

    public void add(String type, String id) {
        final CheckinBuilder builder = new CheckinBuilder(type, profile, id);
        checkinBuilderByType.put(type, builder);
    }

    public void add(MutableCheckIn mutableCheckIn) {
        // Every loaded check-in overwrites groupId, so the last one added decides it.
        groupId = mutableCheckIn.getGroupRemoteId();

        // A medicine check-in is turned back into a DoseOfMedicine key. The cast to CheckIn
        // requires that the MutableCheckIn is a CheckIn.
        if (mutableCheckIn.getType().equals("medicine")) {
            editMeds = true;
            DoseOfMedicine doseOfMedicine = extractFromCheckin(mutableCheckIn);
            final CheckinBuilder builder = new CheckinBuilder((CheckIn) mutableCheckIn, profile);
            medsCheckins.put(doseOfMedicine, builder);
        } else {
            final CheckinBuilder builder = new CheckinBuilder((CheckIn) mutableCheckIn, profile);
            checkinBuilderByType.put(mutableCheckIn.getType(), builder);
        }
    }

    public Object getSpecificValueFromType(String type, String key) {
        // The type must have been added first. Otherwise get returns null and the next line throws
        // NullPointerException.
        CheckinBuilder multiCheckinForm = checkinBuilderByType.get(type);
        return multiCheckinForm.getValue(key);
    }

    public void setSpecificValueForType(String type, String key, Number value) {
        CheckinBuilder multiCheckinForm = checkinBuilderByType.get(type);
        multiCheckinForm.setValue(key, value);
    }

    public void removeSpecificValueForType(String type, String key) {
        CheckinBuilder multiCheckinForm = checkinBuilderByType.get(type);
        multiCheckinForm.removeValue(key);
    }

    public Collection<CheckinBuilder> getBuilders() {
        // Copies into a new list, so callers can change the result without touching the maps.
        // Medicine builders come after the typed ones.
        final Collection<CheckinBuilder> values = new ArrayList<>(checkinBuilderByType.values());
        values.addAll(medsCheckins.values());
        return values;
    }

    public List<DoseOfMedicine> getMeds() {
        return new ArrayList<>(medsCheckins.keySet());
    }

    public boolean isMultiCheckin() {
        // Example: two builders with no null values count 2, which gives true; one such builder
        // gives false. A type that was added but has no values yet also counts as completed.
        int completedValuesCount = 0;
        for (CheckinBuilder form : getBuilders()) {
            if (form.isCompleted()) {
                completedValuesCount++;
            }
        }
        return completedValuesCount > 1;
    }

    public String getOrCreateAndSetGroupId() {
        // An id is generated only when none was loaded or generated before, so all check-ins saved
        // from this form share one id.
        if (groupId == null) {
            groupId = APIObjectUtils.generateNewRemoteId();
        }
        this.groupId = groupId;
        return groupId;
    }

    public String getGroupId() {
        return groupId;
    }

    private DoseOfMedicine extractFromCheckin(MutableCheckIn mutableCheckIn) {
        Medicine med = new Medicine();
        med.id = mutableCheckIn.getPropertyAsString("medicine_id");
        med.insulin_type = mutableCheckIn.getPropertyAsString("insulin_type");
        med.type = mutableCheckIn.getType();
        med.name = mutableCheckIn.getPropertyAsString("name");
        med.units = mutableCheckIn.getPropertyAsString("units");
        Double dose = mutableCheckIn.getPropertyAsDouble("value");
        return new DoseOfMedicine(med, dose);
    }

    public void addMed(DoseOfMedicine newDose) {
        // The type is "medicine", so setValue stores every field unconverted. The fields reach the
        // CheckIn only when build runs.
        CheckIn newCheckin = new CheckIn("medicine");
        final CheckinBuilder builder = new CheckinBuilder(newCheckin, profile);
        builder.setValue("medicine_id", newDose.getMedicine().id);
        builder.setValue("insulin_type", newDose.getMedicine().insulin_type);
        builder.setValue("name", newDose.getMedicine().name);
        builder.setValue("units", newDose.getMedicine().units);
        builder.setValue("value", newDose.getDose());
        medsCheckins.put(newDose, builder);
    }

    public void removeMeds(Context context, DoseOfMedicine toRemove) {
        if (editMeds) {
            // The dose must have a builder here. build applies its stored values first. A new
            // CheckIn made from the built check-in's primary and secondary values is then marked
            // deleted and sent through the sync API.
            ICheckIn checkInToRemove = medsCheckins.get(toRemove).build();
            CheckIn checkInToDelete =
                    new CheckIn(checkInToRemove.getPrimaryValues(), checkInToRemove.getSecondaryValues());
            checkInToDelete.setDeleted(true);
            CheckinSyncServiceAPI.createOrUpdateCheckin(context, checkInToDelete);
        }
        // The entry is dropped from the map whether or not a deletion was sent.
        medsCheckins.remove(toRemove);
    }

    public void updateMedCheckin(DoseOfMedicine slot) {
        // Doses not in the map are ignored. Otherwise the builder's "value" is overwritten with
        // the dose's current amount.
        if (medsCheckins.containsKey(slot)) {
            final CheckinBuilder builder = medsCheckins.get(slot);
            builder.setValue("value", slot.getDose());
        }
    }
}
