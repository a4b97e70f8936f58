/*
 * Holds a username and password, both set once in the constructor and read back through getters.
 */
package com.daltevel.cutout.settings_utils;

/**
 * Saved login data.
 */
public class NH_User {

	private final String username;
	private final String password;

	public NH_User(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
}
