package com.daltevel.cutout.settings_utils;

/**
 * Both ratios are 0.75, so a 400 px side pairs with 300 px on the other.
 */
public class NH_StyleSettings {
	
	/**
	 * Ratio for the Teaser view item
	 */
	public static final double TEASER_RATIO = 0.75;

	/**
	 * Ratio for the generic gridView item
	 */
	public static final double GRIDITEM_RATIO = 0.75;

}
