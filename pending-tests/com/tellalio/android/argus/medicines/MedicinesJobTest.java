package com.tellalio.android.argus.medicines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.cyvoria.glucosebuddyfree.R;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.medicines.model.Medicine;
import com.tellalio.android.argus.v3logger.form.meds.AddOrEditMedicineActivity;
import com.tellalio.backend.BackendServer;
import com.tellalio.backend.Store;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.function.BooleanSupplier;

/** Medicines are added and edited on the app's medicine screen, listed and deleted on v2/glucose/items. */
@RunWith(RobolectricTestRunner.class)
public class MedicinesJobTest {
    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = BackendServer.startDefault();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static AddOrEditMedicineActivity save(Intent intent, String name) {
        AddOrEditMedicineActivity activity = Robolectric.buildActivity(AddOrEditMedicineActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.medicineName)).setText(name);
        activity.findViewById(R.id.saveMedicine).performClick();
        return activity;
    }

    @Test
    public void addListEditDelete() throws Exception {
        Store.User user = server.store().createUser("meds@example.com", "pw");
        SessionController.setDefaultSession(new Session(user.id, server.store().newToken(user)));
        Intent add = new Intent(RuntimeEnvironment.getApplication(), AddOrEditMedicineActivity.class);

        AddOrEditMedicineActivity empty = save(add, "");
        assertEquals(empty.getString(R.string.please_fill_in_this_field),
                ((EditText) empty.findViewById(R.id.medicineName)).getError().toString());

        AddOrEditMedicineActivity added = save(add, "Metformin");
        waitFor(added::isFinishing);
        MedicineService service = new MedicineService.Default();
        List<Medicine> listed = service.requestMedicines(true).blockingGet();
        assertEquals(1, listed.size());
        assertEquals("Metformin", listed.get(0).name);

        Intent edit = new Intent(add).putExtra(AddOrEditMedicineActivity.MODE_KEY, AddOrEditMedicineActivity.EDIT_MODE)
                .putExtra("MODEL_TO_EDIT_KEY", listed.get(0));
        waitFor(save(edit, "Metformin XR")::isFinishing);
        assertEquals("Metformin XR", service.requestMedicines(true).blockingGet().get(0).name);

        service.requestDeleteMedicine(listed.get(0).id).blockingGet();
        assertFalse(service.requestCheckMedicineExists(listed.get(0).id).blockingGet());
    }
}
