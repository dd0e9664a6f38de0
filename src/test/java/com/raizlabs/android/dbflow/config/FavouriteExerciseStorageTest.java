/*
 * Runs DBFlow against the app's FavouriteExercise model in Robolectric. The test initialises
 * FlowManager, then takes the generated model adapter and the Storage database wrapper. It saves
 * one favourite twice inside the app's transacted helper. Finally it queries and deletes through
 * the generated table's columns.
 */
package com.raizlabs.android.dbflow.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.FavouriteExercise;
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.FavouriteExercise_Table;
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Storage;
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.TransactionsKt;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app's generated FavouriteExercise_Table in its Storage database: a favourite saved in the
 * app's transaction helper is found by its id, saving it again updates the same row, and delete
 * removes it. FlowManager finds the database through the app's GeneratedDatabaseHolder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FavouriteExerciseStorageTest {

    @Test
    public void favouriteIsSavedFoundByIdAndDeleted() {
        // FlowManager.init must come first: getModelAdapter and getWritableDatabase both look up
        // what it loads.
        FlowManager.init(RuntimeEnvironment.getApplication());
        ModelAdapter<FavouriteExercise> adapter = FlowManager.getModelAdapter(FavouriteExercise.class);
        DatabaseWrapper db = FlowManager.getWritableDatabase(Storage.class);
        FavouriteExercise favourite = new FavouriteExercise();
        favourite.setExerciseId(42);

        // transacted takes a Kotlin function, so the Java lambda has to return Unit.INSTANCE.
        TransactionsKt.transacted(db, () -> {
            adapter.save(favourite);
            // Saving the same object a second time must not add a row: the query below expects
            // exactly one.
            adapter.save(favourite);
            return Unit.INSTANCE;
        });

        assertEquals(1, SQLite.select().from(FavouriteExercise.class).queryList().size());
        FavouriteExercise found = SQLite.select().from(FavouriteExercise.class)
                .where(FavouriteExercise_Table.exerciseId.eq(42L)).querySingle();
        assertEquals(42, found.getExerciseId());
        // An id that was never saved, 7, must find nothing, which shows the where clause filters
        // rather than returning any row.
        assertNull(SQLite.select().from(FavouriteExercise.class)
                .where(FavouriteExercise_Table.exerciseId.eq(7L)).querySingle());

        assertTrue(adapter.delete(favourite));
        // exists is checked on the same wrapper the transaction wrote through, after delete
        // reported success.
        assertFalse(adapter.exists(favourite, db));
    }
}
