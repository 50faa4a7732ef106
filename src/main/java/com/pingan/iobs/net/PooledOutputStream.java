/*
 * Keeps ByteArrayOutputStream's behaviour but takes its backing arrays from a BufferPool and hands
 * them back when growing, on close, or on finalization.
 */
package com.pingan.iobs.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class PooledOutputStream extends ByteArrayOutputStream {

	private final BufferPool bufferPool;

	public PooledOutputStream(final BufferPool bufferPool, int size) {
		this.bufferPool = bufferPool;
		// Asks the pool for at least 256 bytes, even when size is smaller or zero.
		this.buf = bufferPool.getBuf(Math.max(size, 256));
	}

	private void ensureCapacity(int i) {
		if (count + i > buf.length) {
			// Grows to twice the needed length. For example, count 200 plus 100 bytes on a
			// 256-byte buffer requests 600. Sizing here first keeps the superclass from allocating
			// its own array.
			byte[] newBuf = bufferPool.getBuf((count + i) * 2);
			System.arraycopy(buf, 0, newBuf, 0, count);
			bufferPool.returnBuf(buf);
			buf = newBuf;
		}
	}

	@Override
	public final void close() throws IOException {
		bufferPool.returnBuf(buf);
		buf = null;
		super.close();
	}

	@Override
	public final void finalize() {
		bufferPool.returnBuf(buf);
	}

	@Override
	public final synchronized void write(int oneByte) {
		ensureCapacity(1);
		super.write(oneByte);
	}

	@Override
	public final synchronized void write(byte[] buffer, int offset, int len) {
		ensureCapacity(len);
		super.write(buffer, offset, len);
	}

}
