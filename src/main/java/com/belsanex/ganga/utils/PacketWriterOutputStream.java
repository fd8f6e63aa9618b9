/*
 * Adapts a PacketWriter to OutputStream so that stream APIs can append to it; the writer grows
 * instead of overflowing.
 */
package com.belsanex.ganga.utils;

import java.io.OutputStream;

public class PacketWriterOutputStream extends OutputStream {

	private final PacketWriter w;

	public PacketWriterOutputStream(PacketWriter w) {
		this.w = w;
	}

	@Override
	public void write(int b) {
		w.writeU8(b);
	}

	@Override
	public void write(byte[] b, int off, int len) {
		w.write(b, off, len);
	}
}
