package com.tellalio.android.argus.goals;

/**
 * Something drawn at one step of a goal's dotted seek bar: a dot, a number or a caption.
 *
 * @param <T> what is drawn there
 */
public class DottedSeekBarElement<T> {

    private final int mPosition;
    private final T mValue;

    public DottedSeekBarElement(int position, T value) {
        mPosition = position;
        mValue = value;
    }

    /** The seek bar step the element stands at. */
    public int getPosition() {
        return mPosition;
    }

    public T getValue() {
        return mValue;
    }
}
