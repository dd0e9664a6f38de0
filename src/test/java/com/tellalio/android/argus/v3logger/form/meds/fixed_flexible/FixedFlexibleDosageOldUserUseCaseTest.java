/*
 * Tests the fixed/flexible dosage use case for existing users. It must return only the medicines
 * that have no dosage type. Its prompt must report true on the first start and false on every
 * later start.
 */
package com.tellalio.android.argus.v3logger.form.meds.fixed_flexible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.tellalio.android.argus.medicines.model.Medicine;
import com.tellalio.android.argus.utils.AppContextProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

/** Only medicines without a dosage type need their dosage updated; the prompt starts once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FixedFlexibleDosageOldUserUseCaseTest {

    @Test
    public void medicinesWithoutDosageTypeNeedUpdateAndPromptStartsOnce() {
        // The app context is set before the use case is built or called.
        AppContextProvider.setContext(RuntimeEnvironment.getApplication());
        FixedFlexibleDosageOldUserUseCaseImpl useCase = new FixedFlexibleDosageOldUserUseCaseImpl();
        Medicine fixed = new Medicine("Insulin", null, "units", "1", "medicine");
        fixed.setDosageType("Fixed");
        // No dosage type is set on this one, unlike the medicine above.
        Medicine untyped = new Medicine("Metformin", null, "mg", "2", "medicine");

        // The result is compared with a one-item list, so the medicine with a type must be left
        // out entirely.
        assertEquals(Collections.singletonList(untyped),
                useCase.determineMedicinesThatNeedDosageUpdate(Arrays.asList(fixed, untyped)));
        assertTrue(useCase.startIfUserIsOld().blockingGet());
        // A second start on the same use case reports false, because the first start already
        // counted.
        assertFalse(useCase.startIfUserIsOld().blockingGet());
    }
}
