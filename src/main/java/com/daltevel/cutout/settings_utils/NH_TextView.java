/*
 * Replaces the TextView's typeface with a RobotoCondensed variant chosen from the
 * android:textStyle value in the layout XML. Both constructors end in the two-argument one, which
 * fetches the font through NH_FontUtils.getFont.
 */
package com.daltevel.cutout.settings_utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Set the different fonts to the TextViews
 */
public class NH_TextView extends TextView {

    /**
     * Constructor method.
     * @param context
     */
    public NH_TextView(final Context context) {
        this(context, null);
    }

    /**
     *  Constructor method.
     * @param context
     * @param attrs
     */
    public NH_TextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // Skipped in the layout editor, where the default typeface stays.
        if (!isInEditMode()) {

            // A view created in code without attributes gets the regular font.
            int textStyle = attrs != null ? attrs.getAttributeIntValue(
                    "http://schemas.android.com/apk/res/android",
                    "textStyle", Typeface.NORMAL) : Typeface.NORMAL;

            switch (textStyle) {

                case Typeface.BOLD:

                    setTypeface(NH_FontUtils.getFont(
                            context, "RobotoCondensed-Bold"));
                    break;

                case Typeface.ITALIC:

                    setTypeface(NH_FontUtils.getFont(
                            context, "RobotoCondensed-Italic"));
                    break;

                case Typeface.BOLD_ITALIC:

                    setTypeface(NH_FontUtils.getFont(
                            context, "RobotoCondensed-BoldItalic"));
                    break;

                // Any style value other than the three above also gets the regular font.
                case Typeface.NORMAL:

                default:
                    setTypeface(NH_FontUtils.getFont(
                            context, "RobotoCondensed-Regular"));
                    break;
            }
        }
    }
}
