/*
 * Tests CheckablesGroup with plain views built on the Robolectric application. The first test
 * checks a radio button given directly and one nested in a FrameLayout, then checks the listener's
 * reports and the cleared id. The second test checks that clicks on image checkables keep only the
 * last clicked one checked.
 */
package hell.layouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import hell.views.CheckableImageView;
import hell.views.RadioButton;

/** A CheckablesGroup keeps at most one of its checkables checked. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CheckablesGroupTest {

    @Test
    public void checkingOneUnchecksTheOtherAndReportsItsId() {
        Application app = RuntimeEnvironment.getApplication();
        CheckablesGroup group = new CheckablesGroup(app);
        // Without nested checkables enabled, the radio button wrapped in the FrameLayout would not
        // count, and the test expects two checkables.
        group.setNestedCheckablesEnabled(true);
        RadioButton first = radio(app, 1);
        RadioButton second = radio(app, 2);
        group.addView(first);
        FrameLayout wrapper = new FrameLayout(app);
        wrapper.addView(second);
        group.addView(wrapper);
        List<Integer> reported = new ArrayList<>();
        // Records each checked id that the group reports, in order.
        group.setOnItemCheckedChangeListener((checkables, checkedId) -> reported.add(checkedId));

        // Checking by id and then checking the second button directly covers both ways a check can
        // begin.
        group.check(1);
        second.setChecked(true);

        assertFalse(first.isChecked());
        assertTrue(second.isChecked());
        assertEquals(2, group.getCheckedId());
        assertEquals(2, group.getCheckableCount());
        // check(1) reports 1, then checking the second button unchecks the first and reports 2, so
        // exactly two reports arrive.
        assertEquals(List.of(1, 2), reported);

        second.setChecked(false);
        // When the checked button is unchecked, the group has no checked item and gives -1.
        assertEquals(-1, group.getCheckedId());
    }

    @Test
    public void clickingAnImageChecksItAloneInTheGroup() {
        Application app = RuntimeEnvironment.getApplication();
        CheckablesGroup group = new CheckablesGroup(app);
        // These views are built with an empty attribute set, so the test gets them without
        // inflating a layout.
        CheckableImageView first = new CheckableImageView(app, Robolectric.buildAttributeSet().build());
        CheckableImageView second = new CheckableImageView(app, Robolectric.buildAttributeSet().build());
        first.setId(1);
        second.setId(2);
        group.addView(first);
        group.addView(second);

        // Each click checks the clicked image, and the second click unchecks the first one.
        first.performClick();
        second.performClick();

        assertFalse(first.isChecked());
        assertTrue(second.isChecked());
        assertEquals(2, group.getCheckedId());
    }

    private static RadioButton radio(Application app, int id) {
        RadioButton button = new RadioButton(app);
        button.setId(id);
        return button;
    }
}
