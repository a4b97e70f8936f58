/*
 * Holds seven configurable color values as plain strings, with named defaults used when none are
 * supplied. The getters return the strings unchanged; nothing is checked here, so a value that
 * Color.parseColor cannot read fails only where it is parsed.
 */
package com.daltevel.cutout.settings_utils;

public class NH_Settings_Colors {

	private String	color01,
					color02,
					colorHeadline,
					colorMenu,
					colorNavbar,
					colorSubheadline,
					colorText;


	/**
	 * Constructor with default colors
	 */
	public NH_Settings_Colors () {
		
		// Default values are color names that Color.parseColor accepts.
		color01 = "white";
		color02 = "gray";
		colorHeadline = "white";
		colorMenu = "gray";
		colorNavbar = "gray";
		colorSubheadline = "white";
		colorText = "white";
	}

	/**
	 * Arguments come in a different order from the fields: navbar and menu come before text,
	 * headline and subheadline.
	 */
	public NH_Settings_Colors (String color1, String color2, String colorNavbar, String colorMenu, String colorText, String colorHeadline, String colorSubheadline) {

		this.color01 = color1;
		this.color02 = color2;
		this.colorHeadline = colorHeadline;
		this.colorMenu = colorMenu;
		this.colorNavbar = colorNavbar;
		this.colorSubheadline = colorSubheadline;
		this.colorText = colorText;
	}

	public String getColor1() {
		return color01;
	}

	public String getColor2() {
		return color02;
	}

	public String getColorHeadline() {
		return colorHeadline;

	}

	public String getColorMenu() {
		return colorMenu;
	}

	public String getColorNavbar() {
		return colorNavbar;
	}

	public String getColorSubheadline() {
		return colorSubheadline;
	}

	public String getColorText() {
		return colorText;
	}
}
