/*
 * Robolectric tests of adding a custom tag on the body-weight screen, driven through AppEntry
 * helpers. tapCustomTag signs in a fresh user, opens the weight screen from the main screen's add
 * menu, clicks its tag row, waits for the tag dialog and clicks the grid entry whose icon is
 * "other". It fills weight, form, dialog and grid, which each test reads afterwards, so every test
 * calls it first. closeScreens runs after each test.
 */
package com.tellalio.android.argus.check_ins.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;

import androidx.fragment.app.Fragment;

import com.tellalio.android.argus.AppEntry;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.check_ins.details.sections.AddCustomTagActivity;
import com.tellalio.android.argus.check_ins.details.sections.fragments.AddCustomTagFragment;
import com.tellalio.android.argus.check_ins.details.sections.fragments.AddTagsDialogFragment;
import com.tellalio.android.argus.check_ins.details.sections.fragments.TagElement;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.view.CenteredCustomFontViewWithText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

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

    /**
     * Scans the adapter in order and returns the first item whose icon name matches; the
     * AssertionError makes a missing tag fail with its name.
     */
    private static int positionOf(ListAdapter adapter, String iconName) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (iconName.equals(((TagElement) adapter.getItem(i)).getIconName())) {
                return i;
            }
        }
        throw new AssertionError("no " + iconName + " tag");
    }

    private Activity weight;
    private Fragment form;
    /**
     * One-element holder, so the waitFor lambda can store the dialog it finds.
     */
    private final AddTagsDialogFragment[] dialog = new AddTagsDialogFragment[1];
    private GridView grid;

    /** A new user opens the add menu's weight screen, its tag row, and the tag dialog's "custom tag" entry. */
    private void tapCustomTag(String user) throws Exception {
        // The nanoTime suffix gives each call its own account address.
        AppEntry.signIn(user + System.nanoTime() + "@example.com");
        MainActivity main = AppEntry.mainScreen();
        weight = AppEntry.open(AppEntry.addMenuItem(main, R.string.new_fab_body_weight));
        form = ((CompletionBodyWeightActivity) weight).getSupportFragmentManager().findFragmentByTag(CompletionBodyWeightFragment.TAG);
        form.requireView().findViewById(R.id.completion_activity_tag_container).performClick();
        // Waits up to 5000 ms until the dialog both exists and has a view, since the grid is read
        // from that view next.
        assertTrue(AppEntry.waitFor(() -> (dialog[0] = (AddTagsDialogFragment) form.getChildFragmentManager()
                .findFragmentByTag("AddTagsDialogFragment")) != null && dialog[0].getView() != null, 5000));

        grid = dialog[0].requireView().findViewById(R.id.dialog_fragment_add_tags_expandable_grid_view);
        // getView with no convertView builds a fresh row for the "other" item, and the click goes
        // to that row's parent element.
        grid.getAdapter().getView(positionOf(grid.getAdapter(), "other"), null, grid)
                .findViewById(R.id.fragment_add_tags_element_parent).performClick();
    }

    @Test
    public void customTagIsAddedSelectedAndShown() throws Exception {
        tapCustomTag("tags");
        // The click should have started an activity for result from the weight screen; the request
        // is kept so its result can be delivered back.
        ShadowActivity.IntentForResult request = shadowOf(weight).getNextStartedActivityForResult();
        assertEquals(AddCustomTagActivity.class.getName(), request.intent.getComponent().getClassName());

        // Robolectric only records the started intent, so the custom tag screen is opened from it
        // here.
        Activity screen = AppEntry.open(request.intent);
        ((EditText) screen.findViewById(R.id.fragment_add_tag_custom_edit_text)).setText("Sauna");
        screen.findViewById(R.id.main_menu_toolbar_notification).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The result is handed to the weight screen with the original intent; the assertions below
        // expect a USER_CUSTOM_TAG item, ticked and with text "Sauna".
        shadowOf(weight).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertTrue(AppEntry.waitFor(() -> ((TagElement) grid.getAdapter().getItem(positionOf(grid.getAdapter(), "USER_CUSTOM_TAG"))).isSelected(), 5000));
        assertEquals("Sauna", ((TagElement) grid.getAdapter().getItem(positionOf(grid.getAdapter(), "USER_CUSTOM_TAG"))).getText());

        // Done closes the dialog; the form's tag grid should then hold exactly one row, showing
        // "Sauna".
        dialog[0].requireView().findViewById(R.id.dialog_fragment_add_tags_done).performClick();
        ViewGroup shown = form.requireView().findViewById(R.id.completion_tag_gridview);
        assertTrue(AppEntry.waitFor(() -> shown.getChildCount() == 1, 5000));
        assertNotNull(AppEntry.rowWithText(shown, "Sauna"));
    }

    /** The phone is turned while the user types the tag: the screen comes back with the typed text, which is the tag sent back. */
    @Test
    public void aTagTypedBeforeTheScreenTurnsIsKept() throws Exception {
        tapCustomTag("turn");
        // Built through an ActivityController so the test can call recreate; setup() runs the
        // lifecycle up to resume.
        ActivityController<AddCustomTagActivity> screen = Robolectric.buildActivity(AddCustomTagActivity.class,
                shadowOf(weight).getNextStartedActivityForResult().intent).setup();
        try {
            ((EditText) screen.get().findViewById(R.id.fragment_add_tag_custom_edit_text)).setText("Sauna");
            // recreate destroys and rebuilds the activity, so the typed text must come back from
            // saved state.
            screen.recreate();
            Activity turned = screen.get();
            assertEquals("Sauna", ((EditText) turned.findViewById(R.id.fragment_add_tag_custom_edit_text)).getText().toString());
            turned.findViewById(R.id.main_menu_toolbar_notification).performClick();
            assertEquals(Activity.RESULT_OK, shadowOf(turned).getResultCode());
            assertEquals("Sauna", shadowOf(turned).getResultIntent().getStringExtra(AddCustomTagFragment.CUSTOM_TAG_KEY));
        } finally {
            // Tears the screen down even when an assertion fails.
            screen.pause().stop().destroy();
        }
    }

    /** The icon's colours in a tag row: unticked, then ticked. */
    private static List<Integer> iconColours(View row) {
        // Returns [unticked, ticked] colours from the icon's text ColorStateList; 0 is the
        // fallback when no state matches.
        CenteredCustomFontViewWithText icon = row.findViewById(R.id.fragment_add_tags_element_icon);
        return Arrays.asList(icon.getCenteredCustomFontView().getTextColor().getDefaultColor(),
                icon.getCenteredCustomFontView().getTextColor().getColorForState(new int[]{android.R.attr.state_checked}, 0));
    }

    /** The grid scrolled: a row that showed the grey "custom tag" entry, reused for an enabled tag, shows it as a new row does. */
    @Test
    public void aReusedRowShowsAnEnabledTagInItsOwnColours() throws Exception {
        tapCustomTag("reuse");
        ListAdapter tags = grid.getAdapter();
        int enabled = 0;
        // Finds the first enabled tag; the loop assumes one exists.
        while (!((TagElement) tags.getItem(enabled)).isEnabled()) {
            enabled++;
        }
        View greyRow = tags.getView(positionOf(tags, "other"), null, grid);
        // The same enabled tag is drawn into a fresh row and into the grey "other" row; equal
        // colour lists mean the reused row keeps none of the grey.
        assertEquals(iconColours(tags.getView(enabled, null, grid)), iconColours(tags.getView(enabled, greyRow, grid)));
    }
}
