package com.talsatra.common.utils;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

/**
 * Text helpers: emptiness, bold (and underlined) parts of a text, and text view styling.
 */
public class TextUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * The text with the part of the given length from the given start in bold.
     */
    public static SpannableString spanBoldText(int boldFrom, int boldLength, String text) {
        return spanBoldText(text, boldFrom, boldLength);
    }

    /**
     * The text with the parts given as start and length pairs in bold.
     */
    public static SpannableString spanBoldText(String text, int... startAndLengthPairs) {
        SpannableString spannable = new SpannableString(text);
        for (int i = 0; i + 1 < startAndLengthPairs.length; i += 2) {
            setSpan(spannable, new StyleSpan(Typeface.BOLD), startAndLengthPairs[i], startAndLengthPairs[i + 1]);
        }
        return spannable;
    }

    /**
     * The text with the part of the given length from the given start in bold and underlined.
     */
    public static SpannableString spanBoldUnderlineText(int boldFrom, int boldLength, String text) {
        SpannableString spannable = spanBoldText(text, boldFrom, boldLength);
        setSpan(spannable, new UnderlineSpan(), boldFrom, boldLength);
        return spannable;
    }

    private static void setSpan(SpannableString spannable, Object span, int start, int length) {
        // A part that lies outside the text (its placeholder was not found) is left plain.
        if (start < 0 || length <= 0 || start + length > spannable.length()) {
            return;
        }
        spannable.setSpan(span, start, start + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public static void setEditTextColorAndTypeFace(TextView textView, int color, String fontFamily, int style) {
        textView.setTextColor(color);
        textView.setTypeface(Typeface.create(fontFamily, style));
    }

    /**
     * Shows the (marked) text in the view, keeping its spans.
     */
    public static void initTextAndApplyMarking(TextView textView, Spannable text) {
        textView.setText(text, TextView.BufferType.SPANNABLE);
    }
}
