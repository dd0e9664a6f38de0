/*
 * Turns a scale reading into a "weight" check-in tagged with the scale's client id. The weight is
 * always set, both as a property and as the value. Body-composition fields are added only when the
 * profile has both height and age. Each of those is added only when it is positive, and impedance
 * is added every time. Numeric values go through NumberFormatUtils rounding first.
 */
package com.tellalio.android.argus.scale.core;

import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.MutableCheckIn;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.utils.NumberFormatUtils;
import com.dornenex.hetai_bleapi.api.bean.Records;

public class WeightCheckinCreator {
    public static final String SCALE_CLIENT_SUFFIX = ".import.azumiosmartscale";

    public static String getCheckinClientId() {
        // Concatenates the fixed prefix with SCALE_CLIENT_SUFFIX. The detector uses this same id
        // to count scale check-ins, so both must stay in step.
        return String.format("%s%s", "com.cyvoria.glucosebuddyfree", SCALE_CLIENT_SUFFIX);
    }

    public static ICheckIn createCheckin(Records record, UserProfile profile) {
        MutableCheckIn checkin = new CheckIn("weight");
        checkin.setProperty("client_id", getCheckinClientId());

        final double weight = getAsRoundedDouble(record.getRweight());
        checkin.setProperty("weight", weight);
        checkin.setValue(weight);

        if (isProfileSetup(profile)) {
            setupOptionalParameters(checkin, record);
        }
        return checkin;
    }

    public static boolean isProfileSetup(UserProfile profile) {
        // Only height and age are checked. A missing gender does not block the optional fields.
        return profile.getHeight() != null && profile.getAge() != null;
    }

    private static void setupOptionalParameters(MutableCheckIn checkin, Records record) {
        if (record.getRbodywater() > 0) {
            final double water = getAsRoundedDouble(record.getRbodywater());
            checkin.setProperty("water", water);
        }
        if (record.getRbodyfat() > 0) {
            final double fat = getAsRoundedDouble(record.getRbodyfat());
            checkin.setProperty("fat", fat);
        }
        if (record.getRvisceralfat() > 0) {
            final double visceralFat = getAsRoundedDouble(record.getRvisceralfat());
            checkin.setProperty("visceral_fat_level", visceralFat);
        }
        if (record.getRmuscle() > 0) {
            final double muscle = getAsRoundedDouble(record.getRmuscle());
            checkin.setProperty("muscle", muscle);
        }
        if (record.getRbone() > 0) {
            final double bone = getAsRoundedDouble(record.getRbone());
            checkin.setProperty("bone", bone);
        }
        if (record.getRbmr() > 0) {
            final double bmr = getAsRoundedDouble(record.getRbmr());
            checkin.setProperty("basal_metabolic_rate", bmr);
        }
        // Impedance is stored as read, without rounding, and even when it is zero.
        checkin.setProperty("impadence", record.getImpedance());
    }

    /**
     * Rounds by formatting the float with NumberFormatUtils and converting the result back to a
     * double.
     */
    private static double getAsRoundedDouble(float value) {
        return NumberFormatUtils.toDouble(NumberFormatUtils.roundAndFormat(value));
    }
}
