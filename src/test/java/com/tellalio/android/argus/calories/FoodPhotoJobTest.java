package com.tellalio.android.argus.calories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.calories.activity.NutritionActivity;
import com.tellalio.android.argus.calories.classify.FoodPhotoActivity;
import com.tellalio.android.argus.calories.preview.MealPreviewActivity;
import com.tellalio.android.argus.glucose.service.EditFoodCheckinService;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.medicines.MedicinesJobTest;
import com.tellalio.android.argus.v3logger.LoggingActivity;
import com.tellalio.android.foodlenslibrary.CameraActivity;
import com.tellalio.android.foodlenslibrary.views.SegmentView;
import com.tellalio.backend.Store;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * A meal photographed from the logger (Carbs, Take Photo): the food lens camera screen takes the
 * photo, the stand-in's v2/photos?foodrecognition=true answers it with food groups, one segment of
 * the photo each, whose foods the user picks with their servings; Save makes the food check-in
 * with its photo, the logger logs the foods, and the diary shows the photo meal, whose preview's
 * Edit opens the photo screen with the groups as bubbles.
 */
@RunWith(RobolectricTestRunner.class)
public class FoodPhotoJobTest {

    @After
    public void endServices() {
        new FoodDiaryJobTest().endServices();
    }

    /** The logger's Carbs category opens the food lens camera with Take Photo; it asks the device camera for a photo, which is taken. */
    private static CameraActivity lensWithPhoto(LoggingActivity log, Intent[] lens) throws Exception {
        assertTrue(AppEntry.waitFor(() -> log.findViewById(R.id.cell1) != null, 10000));
        assertEquals("Take Photo", ((TextView) log.findViewById(R.id.cell1).findViewById(R.id.text)).getText().toString());
        log.findViewById(R.id.cell1).performClick();
        lens[0] = AppEntry.nextStarted(log, CameraActivity.class);
        CameraActivity camera = (CameraActivity) AppEntry.open(lens[0]);
        ShadowActivity.IntentForResult shot = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The camera app stores the photo where the screen's file provider URI points (its cache root).
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("cache", output.getPathSegments().get(0));
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg",
                new File(camera.getCacheDir(), output.getLastPathSegment()));
        shadowOf(camera).receiveResult(shot.intent, Activity.RESULT_OK, null);
        // The result screen shows the photo with a segment for each food group the stand-in answers.
        assertTrue(AppEntry.waitFor(() -> segment(camera, "dairy") != null, 10000));
        return camera;
    }

    private static SegmentView segment(CameraActivity camera, String group) {
        ViewGroup photo = camera.findViewById(R.id.image_container);
        for (int i = 0; photo != null && i < photo.getChildCount(); i++) {
            if (photo.getChildAt(i) instanceof SegmentView && group.equals(((SegmentView) photo.getChildAt(i)).getFoodSegment().getId())) {
                return (SegmentView) photo.getChildAt(i);
            }
        }
        return null;
    }

    /** The user taps the segment, then the food in its list, and gives the food's servings in the serving dialog. */
    private static void pick(CameraActivity camera, String group, String food, String servings) {
        AlertDialog dialog = servingDialog(camera, group, food);
        ((TextView) AppEntry.rowWithText(dialog.getWindow().getDecorView(), "1.0")).setText(servings);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user taps the segment, then the food in its list: the serving dialog opens. */
    private static AlertDialog servingDialog(CameraActivity camera, String group, String food) {
        segment(camera, group).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = AppEntry.laidOut(camera.findViewById(R.id.result_list));
        ((View) AppEntry.rowWithText(list, food).getParent()).performClick();
        return servingDialog(camera);
    }

    private static AlertDialog servingDialog(CameraActivity camera) {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ((DialogFragment) camera.getSupportFragmentManager().findFragmentByTag("SERVING_SIZE_DIALOG_TAG")).getDialog();
    }

    /** The next intent for that class in the queue (the started screens or services), past the others. */
    private static Intent next(Supplier<Intent> queue, Class<?> type) {
        for (Intent next = queue.get(); next != null; next = queue.get()) {
            if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void aPhotoMealIsLoggedAndItsDiaryPhotoOpensThePreviewWhoseEditOpensThePhotoScreen() throws Exception {
        Store.User user = AppEntry.signIn("photo" + System.nanoTime() + "@example.com");
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = AppEntry.mainScreen();
        FoodDiaryJobTest.setCalorieGoalThroughTheWizard(main);
        LoggingActivity log = MedicinesJobTest.category(main, "Carbs");
        Intent[] lens = new Intent[1];
        CameraActivity camera = lensWithPhoto(log, lens);
        pick(camera, "fruit", "Apple", "2");
        pick(camera, "bakery", "White bread", "1");
        AppEntry.runCheckInWork(app, () -> camera.findViewById(R.id.save_button).performClick());
        assertTrue(camera.isFinishing());
        shadowOf(log).receiveResult(lens[0], shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        TextView save = log.findViewById(R.id.nextbtn);
        assertTrue(AppEntry.waitFor(() -> "Save (2)".contentEquals(save.getText()), 5000)); // the two foods

        save.performClick();
        Intent[] edit = new Intent[1];
        assertTrue(AppEntry.waitFor(() -> (edit[0] = next(shadowOf(app)::getNextStartedService, EditFoodCheckinService.class)) != null, 10000));
        Robolectric.buildService(EditFoodCheckinService.class, edit[0]).create().startCommand(0, 1);
        // On the stand-in: the food check-in with its photo, and the day's calories with the two foods pointing at it.
        Map<String, JsonNode> meal = new HashMap<>();
        assertTrue(AppEntry.waitFor(() -> {
            meal.clear();
            for (JsonNode checkIn : user.data.get("checkins")) {
                if ("food".equals(checkIn.path("type").asText()) && checkIn.path("photos").path(0).path("href").asText().contains("/v2/photos/")) {
                    for (JsonNode calories : user.data.get("checkins")) {
                        for (JsonNode food : calories.path("foods")) {
                            if (checkIn.path("remoteid").asText().equals(food.path("statusId").asText())) {
                                meal.put(food.path("name").asText(), food);
                            }
                        }
                    }
                }
            }
            return meal.size() == 2;
        }, 10000));
        assertEquals(2.0, meal.get("Apple").path("numberOfServings").asDouble(), 0);
        assertEquals(1.0, meal.get("White bread").path("numberOfServings").asDouble(), 0);

        NutritionActivity diary = FoodDiaryJobTest.openDiary();
        ExpandableListView meals = diary.findViewById(R.id.dairy_list_view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the diary reads its day 2 s after it shows
        Intent[] photoMeal = new Intent[1];
        assertTrue(AppEntry.waitFor(() -> {
            for (int group = 0; group < 4; group++) { // the meals
                LinearLayout photos = meals.getExpandableListAdapter().getGroupView(group, false, null, meals).findViewById(R.id.thumnail_container);
                if (photos.getChildCount() > 0) {
                    photos.getChildAt(0).performClick();
                }
            }
            return (photoMeal[0] = next(shadowOf(app)::getNextStartedActivity, MealPreviewActivity.class)) != null;
        }, 10000));
        MealPreviewActivity preview = (MealPreviewActivity) AppEntry.open(photoMeal[0]);
        RecyclerView foods = preview.findViewById(R.id.food_recycler_view);
        assertTrue(AppEntry.waitFor(() -> foods.getAdapter() != null && foods.getAdapter().getItemCount() == 2, 10000));
        preview.findViewById(R.id.menu_button).performClick();
        preview.onMenuItemClick(new RoboMenuItem(R.id.menu_edit)); // the menu's Edit

        FoodPhotoActivity screen = (FoodPhotoActivity) AppEntry.open(AppEntry.nextStarted(preview, FoodPhotoActivity.class));
        LinearLayout groups = screen.findViewById(R.id.group_bubbles_container);
        assertTrue(AppEntry.waitFor(() -> groups.getChildCount() > 0, 5000));
        assertEquals(5, groups.getChildCount()); // one bubble per food group the stand-in answers with
        groups.getChildAt(0).findViewById(R.id.group_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((RecyclerView) screen.findViewById(R.id.food_recycler_view)).getAdapter().getItemCount() > 0);
    }

    /** The user deletes a segment, and the phone turns: the segments stay as the user left them (the photo is not sent again). */
    @Test
    public void aDeletedSegmentStaysDeletedWhenThePhoneTurns() throws Exception {
        AppEntry.signIn("photo" + System.nanoTime() + "@example.com");
        CameraActivity camera = lensWithPhoto(MedicinesJobTest.category(AppEntry.mainScreen(), "Carbs"), new Intent[1]);
        camera.findViewById(R.id.delete_segments_button).performClick();
        segment(camera, "dairy").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(segment(camera, "dairy"));
        CameraActivity turned = (CameraActivity) AppEntry.turn(camera);
        assertTrue(AppEntry.waitFor(() -> segment(turned, "fruit") != null, 5000));
        assertFalse(AppEntry.waitFor(() -> segment(turned, "dairy") != null, 3000));
    }

    /** The phone turns while the serving dialog is open: its OK still picks the food (it picked nothing). */
    @Test
    public void theServingDialogOpenWhileThePhoneTurnsStillPicks() throws Exception {
        AppEntry.signIn("photo" + System.nanoTime() + "@example.com");
        CameraActivity camera = lensWithPhoto(MedicinesJobTest.category(AppEntry.mainScreen(), "Carbs"), new Intent[1]);
        servingDialog(camera, "fruit", "Apple");
        int rows = ((RecyclerView) camera.findViewById(R.id.result_list)).getAdapter().getItemCount();
        CameraActivity turned = (CameraActivity) AppEntry.turn(camera);
        servingDialog(turned).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(rows + 1, ((RecyclerView) turned.findViewById(R.id.result_list)).getAdapter().getItemCount()); // the picked Apple
    }

    @Test
    public void cancellingTheResultScreenLogsNothing() throws Exception {
        AppEntry.signIn("photo" + System.nanoTime() + "@example.com");
        LoggingActivity log = MedicinesJobTest.category(AppEntry.mainScreen(), "Carbs");
        Intent[] lens = new Intent[1];
        CameraActivity camera = lensWithPhoto(log, lens);
        pick(camera, "fruit", "Apple", "2");
        camera.findViewById(R.id.cancel_button).performClick();
        assertTrue(camera.isFinishing());
        assertNull(shadowOf(camera).getResultIntent());
        shadowOf(log).receiveResult(lens[0], shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Save", ((TextView) log.findViewById(R.id.nextbtn)).getText().toString()); // nothing to log
    }
}
