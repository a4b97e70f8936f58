/*
 * Gives the pull-to-refresh container position properties expressed as fractions of its own width
 * and height. Setters multiply a fraction by the current size to get pixels, and getters divide
 * the position back by that size.
 */
package com.daltevel.cutout.settings_utils;

import android.content.Context;
import android.util.AttributeSet;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

/*
 * PullToRefreshLayout exposing x/y fraction properties for sliding animations
 */

public class NH_SlidingAnimation_PullToRefreshLayout extends PullToRefreshLayout {

	
	public NH_SlidingAnimation_PullToRefreshLayout(Context context) {
        super(context);
    }
    
    public NH_SlidingAnimation_PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	
    public float getXFraction() {
        final int width = getWidth();
        // With width 300 and x 150 this returns 0.5; with a zero width it returns x itself rather
        // than dividing.
        return (width != 0) ? (getX() / getWidth()) : getX();
    }

    public void setXFraction(float xFraction) {
        final int width = getWidth();
        // Fraction 1 with width 300 moves the view to x 300; without a positive width, x is set to
        // -9999.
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
