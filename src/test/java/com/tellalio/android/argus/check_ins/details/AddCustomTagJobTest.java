package com.tellalio.android.argus.check_ins.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.check_ins.details.sections.AddCustomTagActivity;
import com.tellalio.android.argus.check_ins.details.sections.fragments.AddTagsDialogFragment;
import com.tellalio.android.argus.check_ins.details.sections.fragments.TagElement;
import com.tellalio.android.argus.check_ins.details.sections.fragments.TagListFactory;
import com.tellalio.android.argus.utils.AppContextProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The tag dialog's "custom tag" entry opens AddCustomTagActivity; the typed tag comes back selected. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the app's own Application joins the build with the start issue
public class AddCustomTagJobTest {

    /** Stands for the body-weight completion screen, which hosts the dialog in the app. */
    public static class Host extends AppCompatActivity implements AddTagsDialogFragment.ReturnValueFromAddTagsDialogFragment {
        List<String> selected;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.Argus);
            super.onCreate(savedInstanceState);
        }

        @Override
        public void updateSelectedTags(List<String> selectedTags) {
            selected = selectedTags;
        }

        @Override
        public String getType() {
            return "weight";
        }

        @Override
        public String getSubtype() {
            return "";
        }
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
    public void customTagIsAddedSelectedAndReturned() {
        AppContextProvider.setContext(RuntimeEnvironment.getApplication());
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        AddTagsDialogFragment dialog = AddTagsDialogFragment.newInstance(Collections.emptyList(),
                TagListFactory.getInstance().getTagsByType("weight"), R.string.add_tags_fragment_information_body_weight);
        dialog.show(host.getSupportFragmentManager(), "AddTagsDialogFragment");
        shadowOf(Looper.getMainLooper()).idle();

        GridView grid = dialog.requireView().findViewById(R.id.dialog_fragment_add_tags_expandable_grid_view);
        grid.getAdapter().getView(positionOf(grid.getAdapter(), "other"), null, grid)
                .findViewById(R.id.fragment_add_tags_element_parent).performClick();
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(AddCustomTagActivity.class.getName(), request.intent.getComponent().getClassName());

        AddCustomTagActivity screen = Robolectric.buildActivity(AddCustomTagActivity.class, request.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) screen.findViewById(R.id.fragment_add_tag_custom_edit_text)).setText("Sauna");
        screen.findViewById(R.id.main_menu_toolbar_notification).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        Intent result = shadowOf(screen).getResultIntent();
        shadowOf(host).receiveResult(request.intent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        TagElement sauna = (TagElement) grid.getAdapter().getItem(positionOf(grid.getAdapter(), "USER_CUSTOM_TAG"));
        assertEquals("Sauna", sauna.getText());
        assertTrue(sauna.isSelected());

        dialog.requireView().findViewById(R.id.dialog_fragment_add_tags_done).performClick();
        assertEquals(new ArrayList<>(Collections.singletonList("Sauna")), host.selected);
    }
}
