package com.tellalio.android.argus.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Text helpers: null-safe comparisons and the styled value/unit texts shown on check-in screens.
 */
public final class TextUtils {

    private static final Map<String, Typeface> sTypefaces = new HashMap<>();

    private TextUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static String emptyIfNull(String text) {
        return text == null ? "" : text;
    }

    /**
     * Upper-cases the first character: "breakfast" gives "Breakfast". Null and "" are returned as
     * they are.
     */
    public static String capitalise(String text) {
        if (isEmpty(text)) {
            return text;
        }
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    public static String replaceNewlineWithSpace(String text) {
        return text == null ? null : text.replaceAll("\\r?\\n", " ");
    }

    /**
     * Case-insensitive equality where two nulls are equal and null differs from any text.
     */
    public static boolean stringEqualsIgnoreCase(String first, String second) {
        return first == null ? second == null : first.equalsIgnoreCase(second);
    }

    /**
     * Case-insensitive order where null comes before any text.
     */
    public static int stringCompareIgnoreCase(String first, String second) {
        if (first == null) {
            return second == null ? 0 : -1;
        }
        if (second == null) {
            return 1;
        }
        return first.compareToIgnoreCase(second);
    }

    /**
     * Joins items as a sentence: ["A", "B", "C"] with ", ", " and ", "." gives "A, B and C.".
     */
    public static String getConjunctedText(List<? extends CharSequence> items, String separator, String penultimateSeparator, String end) {
        final StringBuilder builder = new StringBuilder();
        final int size = items.size();
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                builder.append(i == size - 1 ? penultimateSeparator : separator);
            }
            builder.append(items.get(i));
        }
        return builder.append(end).toString();
    }

    public static CharSequence bold(CharSequence text) {
        final SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * The first text in its color, then the separator, then the second text in its color at
     * sizeRatio of the first's size and, when given, in the typeface. Used for "120 bpm" style
     * values with a smaller unit.
     */
    public static CharSequence createSpannable(CharSequence first, int firstColor, CharSequence second, int secondColor,
                                               float sizeRatio, String separator, Typeface secondTypeface) {
        final SpannableStringBuilder builder = new SpannableStringBuilder();
        appendColored(builder, first, firstColor);
        builder.append(separator);
        final int start = builder.length();
        appendColored(builder, second, secondColor);
        builder.setSpan(new RelativeSizeSpan(sizeRatio), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (secondTypeface != null) {
            builder.setSpan(new CustomTypefaceSpan(secondTypeface), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * The two texts on two lines, the second at sizeRatio of the first's size.
     */
    public static CharSequence createTwoLineSpannable(CharSequence first, int firstColor, CharSequence second, int secondColor,
                                                      float sizeRatio) {
        return createSpannable(first, firstColor, second, secondColor, sizeRatio, "\n", null);
    }

    /**
     * Same as createTwoLineSpannable: the second line scaled by ratio against the first.
     */
    public static CharSequence createCharSequenceRatio(CharSequence first, int firstColor, CharSequence second, int secondColor,
                                                       float ratio) {
        return createTwoLineSpannable(first, firstColor, second, secondColor, ratio);
    }

    private static void appendColored(SpannableStringBuilder builder, CharSequence text, int color) {
        final int start = builder.length();
        builder.append(text == null ? "" : text);
        builder.setSpan(new ForegroundColorSpan(color), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Loads a font from assets once per path and shares it afterwards.
     */
    public static Typeface loadTypefaceFromAssets(Context context, String path) {
        synchronized (sTypefaces) {
            Typeface typeface = sTypefaces.get(path);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), path);
                sTypefaces.put(path, typeface);
            }
            return typeface;
        }
    }

    public static String getStringWithDefaultValue(TypedArray typedArray, int index, String defaultValue) {
        final String value = typedArray.getString(index);
        return value != null ? value : defaultValue;
    }

    public static String getStringWithDefaultValue(Context context, TypedArray typedArray, int index, int defaultValueResId) {
        final String value = typedArray.getString(index);
        return value != null ? value : context.getString(defaultValueResId);
    }
}
