/*
 * Encrypts a file on a background thread with CipherHelper's AES cipher and reports the encrypted
 * copy, written beside the original, to the callback.
 */
package com.pingan.iobs.util;

import com.pingan.iobs.callback.RequestCallback;
import com.pingan.iobs.error.IobsError;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

final class EncryptTask implements Runnable {
	final File sourceFile;
	final RequestCallback callback;
	final String key;
	
	EncryptTask(File sourceFile, RequestCallback callback, String key) {
		this.sourceFile = sourceFile;
		this.callback = callback;
		this.key = key;
	}

	@Override
	public final void run() {
		try {
			// The copy gets an "encry_" prefix in the source's directory, so /data/a.jpg becomes
			// /data/encry_a.jpg. The source must have a parent directory.
			File tempFile = new File(sourceFile.getParentFile().getPath(),
					"encry_" + sourceFile.getName());
			// A leftover copy from an earlier run is removed before writing.
			if (tempFile.exists()) {
				tempFile.delete();
			}
			FileInputStream fis = new FileInputStream(sourceFile);
			Cipher cipher = CipherHelper
					.createCipher(key, Cipher.ENCRYPT_MODE);
			// Reading through the cipher stream yields ciphertext padded to whole 16-byte blocks,
			// so a 20-byte file becomes 32 bytes.
			CipherInputStream cis = new CipherInputStream(fis, cipher);
			FileCryptoUtils.copyStream(cis, tempFile);
			callback.onSuccess(tempFile);
		} catch (IOException e) {
			e.printStackTrace();
			callback.onError(new IobsError("加密错误"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		}
	}
}
