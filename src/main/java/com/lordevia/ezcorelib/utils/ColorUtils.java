/*
 * Builds styled CharSequences. bold, color and italic each join their text arguments and cover the
 * whole result with one span. apply first attaches the spans at position 0, appends the text, then
 * closeTags stretches each span over the full length or removes it when the result is empty.
 */
package com.lordevia.ezcorelib.utils;

import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

public class ColorUtils {
    @NonNull
    private static CharSequence apply(@NonNull CharSequence[] text, Object... spans) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        openTags(sb, spans);

        for (CharSequence item : text) {
            sb.append(item);
        }

        closeTags(sb, spans);
        return sb;
    }

    @NonNull
    public static CharSequence bold(@NonNull CharSequence... text) {
        return apply(text, new StyleSpan(android.graphics.Typeface.BOLD));
    }

    @NonNull
    public static CharSequence color(int color, @NonNull CharSequence... text) {
        return apply(text, new ForegroundColorSpan(color));
    }

    @NonNull
    public static CharSequence italic(@NonNull CharSequence... text) {
        return apply(text, new StyleSpan(android.graphics.Typeface.ITALIC));
    }

    private static void openTags(@NonNull Spannable text, @NonNull Object[] spans) {
        for (Object span : spans) {
            // A zero-length mark span at 0 just attaches the span before any text exists.
            text.setSpan(span, 0, 0, Spanned.SPAN_MARK_MARK);
        }
    }

    private static void closeTags(@NonNull Spannable text, @NonNull Object[] spans) {
        int len = text.length();

        for (Object span : spans) {
            // An exclusive-exclusive span may not have zero length, so an empty result gets no
            // span at all.
            if (len > 0) {
                text.setSpan(span, 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                text.removeSpan(span);
            }
        }
    }
}
