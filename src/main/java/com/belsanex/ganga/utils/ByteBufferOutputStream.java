/*
 * Adapts a ByteBuffer to OutputStream: writes go to the buffer's position, and put throws
 * BufferOverflowException once the buffer is full.
 */
package com.belsanex.ganga.utils;

import java.io.OutputStream;
import java.nio.ByteBuffer;

public class ByteBufferOutputStream extends OutputStream {

	private final ByteBuffer buf;

	public ByteBufferOutputStream(ByteBuffer buf) {
		this.buf = buf;
	}

	@Override
	public void write(int b) {
		buf.put((byte) b);
	}

	@Override
	public void write(byte[] b, int off, int len) {
		buf.put(b, off, len);
	}
}
