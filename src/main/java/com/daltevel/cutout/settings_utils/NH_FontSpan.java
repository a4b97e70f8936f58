/*
 * Span that renders text in an asset font. The typeface is fetched once through NH_FontUtils at
 * construction and applied both when text is measured and when it is drawn. makeText wraps a whole
 * character sequence in one such span.
 */
package com.daltevel.cutout.settings_utils;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class NH_FontSpan extends MetricAffectingSpan {

    private Typeface mTypeface;


    public NH_FontSpan(Context context, String fileName) {
        mTypeface = NH_FontUtils.getFont(context, fileName);
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        // Setting the face during measurement as well as drawing keeps computed line widths
        // consistent with what is painted.
        p.setTypeface(mTypeface);

            /* enable subpixel text positioning */
        p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setTypeface(mTypeface);

            /* enable subpixel text positioning */
        tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    public static Spannable makeText(Context context, String fontName, CharSequence text) {
        Spannable s = new SpannableString(text);
        // Exclusive-exclusive bounds mean text later inserted at either end is not covered by the
        // span.
        s.setSpan(new NH_FontSpan(context, fontName), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }
}
