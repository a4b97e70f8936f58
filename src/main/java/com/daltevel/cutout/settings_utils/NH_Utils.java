/*
 * Static helper that hashes strings.
 */
package com.daltevel.cutout.settings_utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class NH_Utils {

	/**
	 * MD5 of the UTF-8 bytes of s as 32 lowercase hex digits.
	 */
	public static String md5(String s) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] hash = digest.digest(s.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : hash) {
				// Masking turns the signed byte into 0 to 255; byte -1 then prints as ff rather
				// than ffffffff.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Both checked exceptions are rethrown unchecked; the Java platform requires MD5 and
			// UTF-8 support.
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
