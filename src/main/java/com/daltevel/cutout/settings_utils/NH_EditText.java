package com.daltevel.cutout.settings_utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class NH_EditText extends EditText {

    public NH_EditText(Context context) {
        this(context, null);
    }

    public NH_EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            int style = attrs != null
                    ? attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", 0)
                    : 0;
            switch (style) {
                case 0:
                    setTypeface(NH_FontUtils.getFont(context, "RobotoCondensed-Regular"));
                    break;
                case 1:
                    setTypeface(NH_FontUtils.getFont(context, "RobotoCondensed-Bold"));
                    break;
                case 2:
                    setTypeface(NH_FontUtils.getFont(context, "RobotoCondensed-Italic"));
                    break;
                case 3:
                    setTypeface(NH_FontUtils.getFont(context, "RobotoCondensed-BoldItalic"));
                    break;

                default:
                    setTypeface(NH_FontUtils.getFont(context, "RobotoCondensed-Regular"));
                    break;

            }
        }
    }

}
