package cn.branovel.http.trade.data;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES (DESede, ECB, no padding) in place over buffers that the callers pad to multiples of 24
 * bytes. The key is the first 24 bytes of the key buffer passed in.
 */
public class Des3Code
{
	private static final byte[]	HEAD_KEY = "BrnvHead#3DES@Frame-0x64".getBytes(Charset.forName("US-ASCII"));
	private static final byte[]	BODY_KEY = "BrnvBody#3DES@Trade-JSON".getBytes(Charset.forName("US-ASCII"));

	//包头密钥
	public static void GetHeadEncryptKey(byte[] key)
	{
		// key must be at least as long as the constant. Bytes after it are left unchanged.
		System.arraycopy(HEAD_KEY, 0, key, 0, HEAD_KEY.length);
	}

	//包体密钥
	public static void NewGetjmKey(byte[] key)
	{
		// key must be at least as long as the constant. Bytes after it are left unchanged.
		System.arraycopy(BODY_KEY, 0, key, 0, BODY_KEY.length);
	}

	//加密
	public static void NewBufferZyjm(byte[] data, int offset, int len, byte[] key)
	{
		crypt(Cipher.ENCRYPT_MODE, data, offset, len, key);
	}

	//解密
	public static void NewBufferDzyjm(byte[] data, int offset, int len, byte[] key)
	{
		crypt(Cipher.DECRYPT_MODE, data, offset, len, key);
	}

	private static void crypt(int mode, byte[] data, int offset, int len, byte[] key)
	{
		try
		{
			// A new Cipher is created on each call, so calls share no state.
			Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
			// key needs at least 24 bytes, or SecretKeySpec throws IllegalArgumentException.
			cipher.init(mode, new SecretKeySpec(key, 0, 24, "DESede"));
			// Works in place. len must be a multiple of the 8-byte block, since no padding is
			// added.
			cipher.doFinal(data, offset, len, data, offset);
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalArgumentException(e);
		}
	}
}
