/*
 * Adds position properties measured in multiples of the layout's own size, so a value of 1 shifts
 * it by exactly one width or one height. Setters turn a fraction into pixels and getters divide
 * back.
 */
package com.daltevel.cutout.settings_utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/*
 * LinearLayout exposing x/y fraction properties for sliding animations
 */

public class NH_SlidingAnimation_LinearLayout extends LinearLayout {

	
	public NH_SlidingAnimation_LinearLayout(Context context) {
        super(context);
    }
    
    public NH_SlidingAnimation_LinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	
    public float getXFraction() {
        final int width = getWidth();
        // With width 400 and x 200 this returns 0.5; while the width is 0, the raw x is returned
        // instead.
        return (width != 0) ? (getX() / getWidth()) : getX();
    }

    public void setXFraction(float xFraction) {
        final int width = getWidth();
        // Width 400 and fraction -1 give x -400; while the width is not positive, x falls back to
        // the fixed value -9999.
        setX((width > 0) ? (xFraction * width) : -9999);
    }

    public float getYFraction() {
        final int height = getHeight();
        return (height != 0) ? getY() / getHeight() : getY();
    }

    public void setYFraction(float yFraction) {
        final int height = getHeight();
        setY((height > 0) ? (yFraction * height) : -9999);
    } 
}
