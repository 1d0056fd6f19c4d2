package cn.branovel.http.trade.data;

import java.security.SecureRandom;

/**
 * Random 24-byte 3DES session key.
 */
public class RandKey
{
	public byte[] getKey(long seed)
	{
		// 24 bytes, the DESede key length that Des3Code reads.
		byte[] key = new byte[24];
		new SecureRandom().nextBytes(key);
		// RSA_Crypt reads the key as a signed BigInteger, so keep it positive.
		key[0] &= 0x7f;
		return key;
	}
}
