/*
 * Gives a fresh signed-in user five items in glucose_items on the backend store, then runs
 * MedicineService.Default requests against them. Each result is checked, and so is what
 * MedicineCache holds afterwards. Every Single goes through await, which waits for its first value
 * or error. Names reduce the results to lists that are easy to compare. The cache is cleared
 * before and after each test, so the counts do not carry over.
 */
package com.tellalio.android.argus.medicines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.medicines.model.Medicine;
import com.tellalio.backend.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.observers.TestObserver;

/**
 * The rules the medicine screens rest on, against the stand-in's v2/glucose/items: which medicines the
 * goal list tracks, how a delete is checked and what it leaves in the app's medicine cache.
 */
@RunWith(RobolectricTestRunner.class)
public class MedicineServiceRulesTest {

    /**
     * The backend record of the signed-in user; its data map is the server-side state that the
     * deletes are checked against.
     */
    private Store.User user;
    private final MedicineService service = new MedicineService.Default();

    /** The answer, running the main thread (where the API answers) meanwhile. */
    private static <T> TestObserver<T> await(Single<T> single) throws InterruptedException {
        // test() subscribes at once, so the request starts before the wait.
        TestObserver<T> observer = single.test();
        // Stops at the first value or the first error, whichever comes first; callers check
        // values() or errors() themselves.
        assertTrue(AppEntry.waitFor(() -> observer.valueCount() > 0 || !observer.errors().isEmpty(), 10000));
        return observer;
    }

    private static List<String> names(List<Medicine> medicines) {
        List<String> names = new ArrayList<>();
        for (Medicine medicine : medicines) {
            names.add(medicine.name);
        }
        return names;
    }

    @Before
    public void userWithItems() throws Exception {
        // The System.nanoTime() suffix makes each test's user new, so no items are left from an
        // earlier test.
        user = AppEntry.signIn("medrules" + System.nanoTime() + "@example.com");
        AppEntry.prepareDevice(RuntimeEnvironment.getApplication());
        // Cleared before the items are seeded, so the cache size checks count only this test's
        // items.
        MedicineCache.INSTANCE.clear();
        // t1 meets every rule: it is a medicine, tracked as a goal, with a frequency and a
        // non-zero dosage. t2 has no frequency, t3 has dosage 0 and t4 lacks track_as_goal. f1 is
        // a food, which is why the cache is expected to hold 4 items, not 5.
        user.data.put("glucose_items", new ObjectMapper().readTree("["
                + "{\"id\":\"t1\",\"name\":\"Tracked\",\"type\":\"medicine\",\"dosage\":500,\"track_as_goal\":true,\"frequency\":{\"rate\":1,\"unit\":\"day\"}},"
                + "{\"id\":\"t2\",\"name\":\"No frequency\",\"type\":\"medicine\",\"dosage\":5,\"track_as_goal\":true},"
                + "{\"id\":\"t3\",\"name\":\"Zero dose\",\"type\":\"medicine\",\"dosage\":0,\"track_as_goal\":true,\"frequency\":{\"rate\":1,\"unit\":\"day\"}},"
                + "{\"id\":\"t4\",\"name\":\"Not a goal\",\"type\":\"medicine\",\"dosage\":5,\"frequency\":{\"rate\":2,\"unit\":\"day\"}},"
                + "{\"id\":\"f1\",\"name\":\"Apple\",\"type\":\"food\",\"dosage\":1,\"track_as_goal\":true,\"frequency\":{\"rate\":1,\"unit\":\"day\"}}]"));
    }

    @After
    public void leaveNoMedicines() {
        MedicineCache.INSTANCE.clear();
    }

    @Test
    public void onlyMedicinesTrackedAsGoalsWithFrequencyAndDoseAreTraceable() throws Exception {
        assertEquals(List.of("Tracked"), names(await(service.requestTraceableMedicines(true)).values().get(0)));
        // The expected order, t2 then t3 then t4, is the order in which they were seeded.
        assertEquals(List.of("No frequency", "Zero dose", "Not a goal"),
                names(await(service.requestNotTraceableMedicines(true)).values().get(0)));
        // Items of other types are neither, and never reach the cache.
        assertEquals(4, MedicineCache.INSTANCE.get().size());
    }

    @Test
    public void aDeleteRemovesTheMedicineFromServerAndCacheAndAnUnknownOneFails() throws Exception {
        // Fills the cache first, so the later checks see what the delete removes from it.
        await(service.requestMedicines(true));
        assertTrue(await(service.requestCheckMedicineExists("t2")).values().get(0));

        assertEquals("t2", await(service.requestDeleteMedicine("t2")).values().get(0).id);
        // Checks the server side: the id t2, in quotes, no longer appears anywhere in the stored
        // items.
        assertFalse(String.valueOf(user.data.get("glucose_items")).contains("\"t2\""));
        // get() is copied into an ArrayList because names takes a List.
        assertFalse(names(new ArrayList<>(MedicineCache.INSTANCE.get())).contains("No frequency"));
        assertFalse(await(service.requestCheckMedicineExists("t2")).values().get(0));

        // Deleted twice (another phone was first): an error, and the cache keeps the rest.
        assertEquals(1, await(service.requestDeleteMedicine("t2")).errors().size());
        // The 4 cached medicines minus t2 leave 3, and the failed second delete removes nothing
        // more.
        assertEquals(3, MedicineCache.INSTANCE.get().size());
    }
}
