/*
 * Decides whether the fixed/flexible dosage flow applies by reading a stored has-seen flag from
 * SharedPreferencesHelper, and finds medicines that still lack a dosage type. A user counts as old
 * while that flag is false, and starting the flow sets the flag, so only the first call returns
 * true.
 */
package com.tellalio.android.argus.v3logger.form.meds.fixed_flexible

import com.tellalio.android.argus.medicines.model.GoalMedicineWrapper
import com.tellalio.android.argus.medicines.model.Medicine
import com.tellalio.android.argus.preferences.SharedPreferencesHelper

import io.reactivex.Single

class FixedFlexibleDosageOldUserUseCaseImpl : FixedFlexibleDosageOldUserUseCase {

    private fun isUserOld(): Boolean{
        return SharedPreferencesHelper.FixedFlexibleDosageStorage.hasSeenFixedFlexibleDosage().not()
    }

    /**
     * The flag is written as soon as this method runs, before the Single exists, so it is set even
     * if nothing subscribes.
     */
    override fun startIfUserIsOld() = if(isUserOld()){
            markUserOld()
            Single.just(true)
        } else{
            Single.just(false)
        }

    override fun determineMedicinesThatNeedDosageUpdate(
        medicines: List<Medicine>
    ): List<Medicine> {
        // Wraps each medicine only to ask hasDosageType, then unwraps the ones without a dosage
        // type, keeping input order.
        return medicines
            .map(::GoalMedicineWrapper)
            .filter{goalMedicine -> goalMedicine.hasDosageType().not()}
            .map(GoalMedicineWrapper::medicine)
    }

    private fun markUserOld() = SharedPreferencesHelper.FixedFlexibleDosageStorage.setHasSeenFixedFlexibleDosage(true)
}
