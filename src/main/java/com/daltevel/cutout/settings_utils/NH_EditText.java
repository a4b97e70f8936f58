/*
 * Text field whose constructor picks a RobotoCondensed asset face from the layout's
 * android:textStyle, exactly as NH_Button does, using fonts cached by NH_FontUtils.
 */
package com.daltevel.cutout.settings_utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class NH_EditText extends EditText {

    public NH_EditText(Context context) {
        this(context, null);
    }

    public NH_EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Skipped in the layout editor preview; without attrs the style falls to Typeface.NORMAL.
        if (!isInEditMode()) {
            int style = attrs != null
                    ? attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", Typeface.NORMAL)
                    : Typeface.NORMAL;
            switch (style) {
                case Typeface.NORMAL:
                    setTypeface(NH_FontUtils.getFont(context, "RobotoCondensed-Regular"));
                    break;
                case Typeface.BOLD:
                    setTypeface(NH_FontUtils.getFont(context, "RobotoCondensed-Bold"));
                    break;
                case Typeface.ITALIC:
                    setTypeface(NH_FontUtils.getFont(context, "RobotoCondensed-Italic"));
                    break;
                case Typeface.BOLD_ITALIC:
                    setTypeface(NH_FontUtils.getFont(context, "RobotoCondensed-BoldItalic"));
                    break;

                // Unrecognised style values fall back to the regular face, the same as NORMAL.
                default:
                    setTypeface(NH_FontUtils.getFont(context, "RobotoCondensed-Regular"));
                    break;

            }
        }
    }

}
