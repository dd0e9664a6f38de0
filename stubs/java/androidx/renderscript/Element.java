// Stand-in for androidx renderscript written for this app: only the members the app calls.
package androidx.renderscript;

/** The pixel format of an allocation; only 8-bit RGBA is used. */
public class Element {
    private Element() {
    }

    public static Element U8_4(RenderScript rs) {
        return new Element();
    }
}
