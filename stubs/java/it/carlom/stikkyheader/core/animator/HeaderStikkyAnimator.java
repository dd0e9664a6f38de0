// Stand-in for StikkyHeader written for this app: only the members the app calls.
package it.carlom.stikkyheader.core.animator;

import android.view.View;

/**
 * Moves the header up with the list, down to its minimum height, and drives the builder's changes
 * by how far it has collapsed. Subclasses give the changes; the builder is asked for them once the
 * header is laid out.
 */
public class HeaderStikkyAnimator {
    private View header;
    private int minHeight;
    private AnimatorBuilder builder;

    public AnimatorBuilder getAnimatorBuilder() {
        return AnimatorBuilder.create();
    }

    public View getHeader() {
        return header;
    }

    public void setupAnimator(View header, int minHeight) {
        this.header = header;
        this.minHeight = minHeight;
    }

    /** Called once, when the builder's changes have been taken. */
    protected void onAnimatorReady() {
    }

    /** The list has scrolled y pixels from its top. */
    public void onScroll(int y) {
        int range = header.getHeight() - minHeight;
        if (range <= 0) return;
        int translation = Math.min(y, range);
        header.setTranslationY(-translation);
        if (builder == null) {
            builder = getAnimatorBuilder();
            onAnimatorReady();
        }
        builder.animate(translation / (float) range);
    }
}
