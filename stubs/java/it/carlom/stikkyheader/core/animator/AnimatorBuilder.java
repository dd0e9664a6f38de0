// Stand-in for StikkyHeader written for this app: only the members the app calls.
package it.carlom.stikkyheader.core.animator;

import android.graphics.Point;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Changes of header views that follow the header's collapse: at ratio 0 (expanded) each view is as
 * laid out, at ratio 1 (collapsed) it has the target alpha, translation or scale, and in between a
 * straight mix of the two. Null views are skipped.
 */
public class AnimatorBuilder {
    private final List<Change> changes = new ArrayList<>();

    public static AnimatorBuilder create() {
        return new AnimatorBuilder();
    }

    public AnimatorBuilder applyFade(View view, float alpha) {
        return add(view, (v, ratio) -> v.setAlpha(1f + (alpha - 1f) * ratio));
    }

    public AnimatorBuilder applyTranslation(View view, float x, float y) {
        return add(view, (v, ratio) -> {
            v.setTranslationX(x * ratio);
            v.setTranslationY(y * ratio);
        });
    }

    public AnimatorBuilder applyTranslation(View view, Point point) {
        return applyTranslation(view, point.x, point.y);
    }

    public AnimatorBuilder applyScale(View view, float scaleX, float scaleY) {
        return add(view, (v, ratio) -> {
            v.setScaleX(1f + (scaleX - 1f) * ratio);
            v.setScaleY(1f + (scaleY - 1f) * ratio);
        });
    }

    void animate(float ratio) {
        for (Change change : changes) {
            change.action.apply(change.view, Math.max(0f, Math.min(1f, ratio)));
        }
    }

    private AnimatorBuilder add(View view, Action action) {
        if (view != null) changes.add(new Change(view, action));
        return this;
    }

    private interface Action {
        void apply(View view, float ratio);
    }

    private static final class Change {
        final View view;
        final Action action;

        Change(View view, Action action) {
            this.view = view;
            this.action = action;
        }
    }
}
