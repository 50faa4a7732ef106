/*
 * Starts file encryption or decryption on a new thread for each call. It also supplies the stream
 * copy that both tasks use to write their output.
 */
package com.pingan.iobs.util;

import com.pingan.iobs.callback.RequestCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileCryptoUtils {

	/**
	 * 加密文件(异步)
	 * 
	 * @param sourceFile
	 * @param key
	 * @param callback
	 */
	public static void encryptFileAsync(final File sourceFile, final String key, final RequestCallback callback) {
		new Thread(new EncryptTask(sourceFile, callback, key)).start();
	}

	/**
	 * 解密文件
	 * 
	 * @param sourceFile
	 * @param destName
	 * @param key
	 * @param callback
	 * @throws FileNotFoundException
	 */
	public static void decryptFileAsync(final File sourceFile,
			final String destName, final String key, final RequestCallback callback) throws FileNotFoundException {
		// The file is opened on the worker thread, so an unreadable source reaches the callback's
		// onError instead of this caller.
		new Thread(new DecryptTask(sourceFile, key, destName, callback))
				.start();
	}

	public static void copyStream(InputStream istream, File file)
			throws IOException {
		// Creates the target file, or truncates it if it already exists.
		OutputStream ostream = new FileOutputStream(file);

		final byte buffer[] = new byte[8192];
		// Copies in 8192-byte chunks until read returns -1, then closes both streams, so the
		// caller's input stream is consumed and closed here.
		for (;;) {
			final int count = istream.read(buffer, 0, 8192);
			if (count == -1) {
				break;
			}
			ostream.write(buffer, 0, count);
		}
		ostream.close();
		istream.close();
	}
}
