/*
 * Builds AES ciphers from a short text key, notifies a configured result listener and deletes a
 * source file, and starts background image compression.
 */
package com.pingan.iobs.util;

import com.pingan.iobs.callback.RequestCallback;
import com.pingan.iobs.http.Configuration;
import com.pingan.iobs.http.RequestManager;

import java.io.File;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CipherHelper {

	public static Cipher createCipher(String KEY, int mode)
			throws IOException, NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException,
			InvalidAlgorithmParameterException, IllegalBlockSizeException,
			BadPaddingException {
		// The key's bytes, in the platform default charset, are copied into a zero-filled 16-byte
		// array. So "abc" yields 3 key bytes followed by 13 zeros, an AES-128 key. Keys over 16
		// bytes are rejected.
		byte[] raw = new byte[16];
		byte[] bytes = KEY.getBytes();

		if (bytes.length > 16)
			throw new IOException("The Key maximum length: 16");

		for (int i = 0; i < bytes.length; i++) {
			raw[i] = bytes[i];
		}

		SecretKeySpec keySpec = new SecretKeySpec(raw, "AES");
		// The IV is a fixed 16-byte string. Encryption and decryption through this method
		// therefore share it, and equal key and plaintext always give equal ciphertext.
		byte[] iv = "iobs-VectorQ-aEs".getBytes("UTF-8");
		IvParameterSpec ivSpec = new IvParameterSpec(iv);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, keySpec, ivSpec);
		return cipher;
	}

	public static void dispatchResult(Configuration config, String result,
			String msg, File sourceFile) {
		if (config.resultListener != null) {
			config.resultListener.onResult(result, msg);
		}
		// The source file is deleted whether or not a listener was notified.
		if (sourceFile != null)
			RequestManager.deleteFile(sourceFile.getPath());
	}

	/**
	 * 等比例压缩图片
	 * 
	 * @param srcPath
	 *            原图地址
	 * @param targetPath
	 *            目标路径
	 * @param comperate_precent
	 *            压缩比例
	 */
	public static void compressImageAsync(String srcPath,
			final String targetPath, final float comperate_precent,
			RequestCallback callback) {
		// Each call starts its own thread, so the callback runs on that worker thread, not the
		// caller's.
		new Thread(new ImageCompressTask(srcPath, comperate_precent,
				targetPath, callback)).start();
	}
}
