/*
 * Encrypts and decrypts strings with DES in CBC mode and builds a fresh Cipher for each call; the
 * key string's UTF-8 bytes serve as both key and IV. encode returns Base64 without line breaks and
 * decode accepts the default Base64 form, so output from encode decodes with the same key.
 */
package com.selvira.jibaobao.seller.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES加解密：DES/CBC/PKCS5Padding，密钥与向量取密匙的前8个字节，密文Base64
 */
public class DESUtil {

	public static String encode(String data, String key) throws Exception {
		byte[] bytes = cipher(Cipher.ENCRYPT_MODE, key).doFinal(
				data.getBytes("utf-8"));
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	public static String decode(String data, String key) throws Exception {
		byte[] bytes = cipher(Cipher.DECRYPT_MODE, key).doFinal(
				Base64.decode(data, Base64.DEFAULT));
		return new String(bytes, "utf-8");
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		// DESKeySpec and the IV both read eight bytes, so a key shorter than eight UTF-8 bytes
		// makes this method throw.
		byte[] keyBytes = key.getBytes("utf-8");
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(mode, factory.generateSecret(new DESKeySpec(keyBytes)),
				new IvParameterSpec(keyBytes, 0, 8));
		return cipher;
	}
}
