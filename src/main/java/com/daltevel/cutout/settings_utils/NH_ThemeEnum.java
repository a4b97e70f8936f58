/*
 * Represents the tile layout choice sent as "0" or "1" in JSON; Jackson writes the string through
 * getValue and reads it back through create.
 */
package com.daltevel.cutout.settings_utils;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonValue;

public enum NH_ThemeEnum {
	
	OLD_TILE_LAYOUT("0"),
	NEW_TILE_LAYOUT("1");
	
	private String value;
	
	private NH_ThemeEnum(String value) {
		this.value = value;
	}
	
	@JsonValue
	public String getValue() {
		return value;
	}
	
	@JsonCreator
	public static NH_ThemeEnum create(String val) {
		// Any other string, including null, maps to OLD_TILE_LAYOUT.
		for (NH_ThemeEnum theme : NH_ThemeEnum.values()) {
			if (theme.value.equals(val)) {
				return theme;
			}
		}
		
		return OLD_TILE_LAYOUT;
	}


}
