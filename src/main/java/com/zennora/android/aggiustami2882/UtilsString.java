/*
 * Computes the MD5 digest of a string as lowercase hexadecimal.
 */
package com.zennora.android.aggiustami2882;

import android.util.Log;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UtilsString {

	public static String getMd5Hash(final String s) {
		String hex_digest = "";

		try {
			final MessageDigest md = MessageDigest.getInstance("MD5");
			// Uses the platform default charset.
			final byte[] bytes = s.getBytes();
			md.update(bytes, 0, bytes.length);
			final BigInteger i = new BigInteger(1, md.digest());
			// Leading zeros are dropped, so a digest starting with byte 0x0f gives a 31-character
			// string.
			hex_digest = i.toString(16);
		} catch (final NoSuchAlgorithmException e) {
			Log.e(UtilsAndroid.LOG_TAG, "UtilsString: getMd5Hash: " + e.getMessage(), e);
		}

		return hex_digest;
	}
}
