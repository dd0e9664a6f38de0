package com.tellalio.android.argus.check_ins.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;

import androidx.fragment.app.Fragment;

import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.check_ins.details.sections.AddCustomTagActivity;
import com.tellalio.android.argus.check_ins.details.sections.fragments.AddTagsDialogFragment;
import com.tellalio.android.argus.check_ins.details.sections.fragments.TagElement;
import com.tellalio.android.argus.main_menu.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The add menu's weight screen: its tag row opens the tag dialog, whose "custom tag" entry opens
 * AddCustomTagActivity; the typed tag comes back selected and the screen's tag row shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class AddCustomTagJobTest {

    @After
    public void closeScreens() {
        AppEntry.closeScreens();
    }

    private static int positionOf(ListAdapter adapter, String iconName) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (iconName.equals(((TagElement) adapter.getItem(i)).getIconName())) {
                return i;
            }
        }
        throw new AssertionError("no " + iconName + " tag");
    }

    @Test
    public void customTagIsAddedSelectedAndShown() throws Exception {
        AppEntry.signIn("tags" + System.nanoTime() + "@example.com");
        MainActivity main = AppEntry.mainScreen();
        Activity weight = AppEntry.open(AppEntry.addMenuItem(main, R.string.new_fab_body_weight));
        Fragment form = ((CompletionBodyWeightActivity) weight).getSupportFragmentManager().findFragmentByTag(CompletionBodyWeightFragment.TAG);
        form.requireView().findViewById(R.id.completion_activity_tag_container).performClick();
        AddTagsDialogFragment[] dialog = new AddTagsDialogFragment[1];
        assertTrue(AppEntry.waitFor(() -> (dialog[0] = (AddTagsDialogFragment) form.getChildFragmentManager()
                .findFragmentByTag("AddTagsDialogFragment")) != null && dialog[0].getView() != null, 5000));

        GridView grid = dialog[0].requireView().findViewById(R.id.dialog_fragment_add_tags_expandable_grid_view);
        grid.getAdapter().getView(positionOf(grid.getAdapter(), "other"), null, grid)
                .findViewById(R.id.fragment_add_tags_element_parent).performClick();
        ShadowActivity.IntentForResult request = shadowOf(weight).getNextStartedActivityForResult();
        assertEquals(AddCustomTagActivity.class.getName(), request.intent.getComponent().getClassName());

        Activity screen = AppEntry.open(request.intent);
        ((EditText) screen.findViewById(R.id.fragment_add_tag_custom_edit_text)).setText("Sauna");
        screen.findViewById(R.id.main_menu_toolbar_notification).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        shadowOf(weight).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertTrue(AppEntry.waitFor(() -> ((TagElement) grid.getAdapter().getItem(positionOf(grid.getAdapter(), "USER_CUSTOM_TAG"))).isSelected(), 5000));
        assertEquals("Sauna", ((TagElement) grid.getAdapter().getItem(positionOf(grid.getAdapter(), "USER_CUSTOM_TAG"))).getText());

        dialog[0].requireView().findViewById(R.id.dialog_fragment_add_tags_done).performClick();
        ViewGroup shown = form.requireView().findViewById(R.id.completion_tag_gridview);
        assertTrue(AppEntry.waitFor(() -> shown.getChildCount() == 1, 5000));
        assertNotNull(AppEntry.rowWithText(shown, "Sauna"));
    }
}
