package com.tellalio.android.argus.v3logger.form.meds.fixed_flexible

import com.tellalio.android.argus.medicines.model.Medicine

import io.reactivex.Single

/** A helper use case that determines whether the 'fixed/flexible' feature is applicable for the current user and determines whether medicines with goals needs a dialog asking for goal details */
interface FixedFlexibleDosageOldUserUseCase {

    /**
     * Determines whether the current user should see the fixed/flexible dosage feature
     * @return A [Single] that returns true if the user is old, false otherwise. Additionally, the user flow will be marked 'old' afterwards, meaning that the feature will be not available on the next method call for the same user.
     */
    fun startIfUserIsOld(): Single<Boolean>

    /**
     * Returns those of the given [medicines] that have no dosage type yet and therefore need a dosage type update.
     */
    fun determineMedicinesThatNeedDosageUpdate(medicines: List<Medicine>): List<Medicine>
}
