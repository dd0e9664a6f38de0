/*
 * Drives the menu presenter against a fake view that records each call as a string in one shared
 * list, then checks the whole order. A close on an already closed menu adds nothing, a toggle
 * opens the menu, and an option click closes the menu before its action runs.
 */
package com.tellalio.android.argus.fab;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The add menu opens and closes on the main button, and an option closes it before it runs. */
public class FloatingActionMenuPresenterTest {

    /**
     * The fake view and the option's action both write here, so one list holds the relative order
     * of their calls.
     */
    private final List<String> calls = new ArrayList<>();

    private final FloatingActionMenuContract.View view = new FloatingActionMenuContract.View() {
        @Override public void showMainButtonOpenAnimation() { calls.add("open"); }
        @Override public void showMainButtonClosedAnimation() { calls.add("closed"); }
        @Override public void setBackgroundVisible(boolean show) { calls.add("background " + show); }
        @Override public void showOptionButtonsVisible(boolean visible) { calls.add("options " + visible); }
    };

    @Test
    public void toggleOpensAndOptionClosesBeforeItsAction() {
        FloatingActionMenuPresenter presenter = new FloatingActionMenuPresenter(view);
        presenter.onClose();
        presenter.onToggled();
        presenter.onOptionItemClicked(new FabOptionMenuItem(0, "water", 0, () -> calls.add("action")));
        presenter.onClose();

        assertEquals(List.of("open", "background true", "options true",
                "closed", "background false", "options false", "action"), calls);
    }
}
