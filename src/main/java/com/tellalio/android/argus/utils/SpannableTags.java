/*
 * Turns a text and its tags into a Spannable in which the first occurrence of each tag's text is
 * bold and carries a StyledClickableSpan built from the tag's URL. With hasScrapText, tags missing
 * from the text are first appended after it, each preceded by a space. Both static builders are
 * reused, and the returned Spannable is the shared builder itself, so a later build call clears
 * and refills a result that is still held.
 */
package com.tellalio.android.argus.utils;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;

import com.tellalio.android.argus.api.model.Tag;
import com.tellalio.android.argus.newsfeed.StyledClickableSpan;

import java.util.List;

public class SpannableTags {

    private static final StringBuilder stringBuilder = new StringBuilder("");
    private static final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
            "");

    private static String createStringWithAbsentTags(final String str, final List<Tag> tags) {
        // Cleared on entry; a null str returns an empty string and the tags are ignored.
        stringBuilder.setLength(0);
        if (str != null) {
            stringBuilder.append(str);
            if (tags != null) {
                for (final Tag tag : tags) {
                    // For "Run 5k" with tags "5k" and "#park", only " #park" is appended, giving
                    // "Run 5k #park".
                    if (!str.contains(tag.getText())) {
                        stringBuilder.append(" ").append(tag.getText());
                    }
                }
            }

        }
        return stringBuilder.toString();
    }

    private static Spannable attachTagsToString(final String str,
            final List<Tag> tags) {
        spannableStringBuilder.clear();
        if (str != null) {
            spannableStringBuilder.append(str);
            if (tags == null) {
                return spannableStringBuilder;
            }
            for (final Tag tag : tags) {
                // Only the first match gets spans; tags not found in the text get none.
                final int indexOf = str.indexOf(tag.getText());
                if (indexOf != -1) {
                    spannableStringBuilder.setSpan(new StyleSpan(
                            android.graphics.Typeface.BOLD), indexOf,
                            indexOf + tag.getText().length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableStringBuilder.setSpan(new StyledClickableSpan(
                            tag.getUrl()), indexOf,
                            indexOf + tag.getText().length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return spannableStringBuilder;
    }

    public static Spannable build(final String str, final List<Tag> tags,
            final boolean hasScrapText) {
        final String strWithAbsTags = hasScrapText ? createStringWithAbsentTags(
                str, tags) : str;
        return attachTagsToString(strWithAbsTags, tags);
    }
}
