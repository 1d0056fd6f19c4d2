package com.gallenia.libs.security;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES (ECB, PKCS5 padding) of a GBK string; the key is the key string's bytes, cut or zero-filled
 * to 8. The result is upper-case hex.
 */
public class DES_PLUS
{
	public static String Str2Des(String str, String key) throws Exception
	{
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		// Key bytes past 8 are dropped and shorter keys are zero-filled; a 5-byte key gets 3 zero
		// bytes.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes("GBK"), 8), "DES"));
		byte[] out = cipher.doFinal(str.getBytes("GBK"));
		StringBuilder sb = new StringBuilder();
		for (byte b : out)
		{
			// Two hex digits per byte; PKCS5 always pads, so 8 input bytes give 16 bytes, 32
			// characters.
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}
}
