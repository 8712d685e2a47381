/*
 * Turns a string into Base64 DES ciphertext and back, with one key derived from
 * PepperConstants.DESSTRING. getInstance builds the single instance lazily under the class lock,
 * so the key is derived only once. encrypt and decrypt each create their own Cipher, so no cipher
 * state is shared between calls.
 */
package com.pelnono.sdk.base.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/** 本地保存密码的DES加解密，密钥取自PepperConstants.DESSTRING，密文以Base64保存
 *
 */
public class DESUtil {

	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

	private static DESUtil instance;

	private final SecretKey key;

	private DESUtil() throws Exception {
		// DESKeySpec uses only the first 8 bytes of the UTF-8 key string and throws if there are
		// fewer.
		key = SecretKeyFactory.getInstance("DES")
				.generateSecret(new DESKeySpec(PepperConstants.DESSTRING.getBytes("UTF-8")));
	}

	public static synchronized DESUtil getInstance() throws Exception {
		if (instance == null) {
			instance = new DESUtil();
		}
		return instance;
	}

	/** 明文加密为Base64字符串 */
	public String encrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	/** encrypt得到的Base64字符串解密为明文 */
	public String decrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, key);
		// The NO_WRAP flag must match encrypt. doFinal throws when the padding does not check out.
		return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
	}
}
