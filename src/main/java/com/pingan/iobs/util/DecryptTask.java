/*
 * Decrypts a file on a background thread with the AES cipher from CipherHelper. It writes the
 * plaintext next to the source under the given name and reports the resulting File to the
 * callback.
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

final class DecryptTask implements Runnable {
	final File sourceFile;
	final String key;
	final String outputName;
	final RequestCallback callback;

	DecryptTask(File sourceFile, String key, String outputName,
			RequestCallback callback) {
		this.sourceFile = sourceFile;
		this.key = key;
		this.outputName = outputName;
		this.callback = callback;
	}

	@Override
	public final void run() {
			try {
				FileInputStream fis = new FileInputStream(sourceFile);
				Cipher cipher = CipherHelper.createCipher(key,
						Cipher.DECRYPT_MODE);
				CipherInputStream cis = new CipherInputStream(fis, cipher);
				// The source must have a parent directory; an existing file named outputName there
				// is overwritten by copyStream.
				File destFile = new File(sourceFile.getParentFile().getPath(), outputName);
				FileCryptoUtils.copyStream(cis, destFile);
				// onSuccess is called on this worker thread, not the thread that started the task.
				callback.onSuccess(destFile);
			} catch (IOException e) {
				e.printStackTrace();
				callback.onError(new IobsError("解密失败"));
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
