package com.velberia.airpurifier.api;

import android.util.Base64;

import com.galbemex.crypto.ByteCipher;

import org.bouncycastle.util.encoders.Hex;

public class CryptoUtil {

	private static final String KEY = "0000000000000000";
	
	// Encrypts the text with the hex key and returns it as Base64, or null on failure
	public static String encrypt(String seedString) {
		String result = null;
		try {
			byte[] keyBytes = Hex.decode(KEY);
			byte[] encrypted = ByteCipher.encrypt(seedString.getBytes(), keyBytes);
			result = new String(Base64.encodeToString(encrypted, Base64.NO_WRAP));
		} catch(Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
}
