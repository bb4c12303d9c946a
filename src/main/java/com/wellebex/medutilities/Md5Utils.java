package com.wellebex.medutilities;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes of key (32 characters), stable for the same input and
	 * safe as a file name. A null key is hashed as the text "null".
	 */
	public static String getStringKey(String key) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(String.valueOf(key).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder(bytes.length * 2);
			for (byte b : bytes) {
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform has MD5; fall back to the plain hash code just in case.
			return Integer.toHexString(String.valueOf(key).hashCode());
		}
	}
}
