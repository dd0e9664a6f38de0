package android.support.v4.view;

import android.view.View;

/** The old support library's ViewCompat, as far as GraphView uses it. */
public class ViewCompat {
    public static void postInvalidateOnAnimation(View view) {
        view.postInvalidateOnAnimation();
    }
}
