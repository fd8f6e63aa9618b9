package com.belsanex.ganga.utils;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Growable buffer for the wire format: fixed-width integers are big-endian, strings are UTF-8
 * behind a ULEB128 byte count.
 */
public class PacketWriter {

	private byte[] buf = new byte[64];
	private int len = 0;

	private void ensure(int more) {
		if (len + more > buf.length) {
			buf = Arrays.copyOf(buf, Math.max(buf.length * 2, len + more));
		}
	}

	public void write(byte[] b) {
		write(b, 0, b.length);
	}

	public void write(byte[] b, int off, int count) {
		ensure(count);
		System.arraycopy(b, off, buf, len, count);
		len += count;
	}

	public void writeU8(int v) {
		ensure(1);
		buf[len++] = (byte) v;
	}

	public void writeU16(int v) {
		writeU8(v >>> 8);
		writeU8(v);
	}

	public void writeU32(long v) {
		writeU16((int) (v >>> 16));
		writeU16((int) v);
	}

	public void writeI32(int v) {
		writeU32(v);
	}

	/** Overwrites four bytes at pos, which must already have been written. */
	public void writeI32At(int v, int pos) {
		for (int i = 0; i < 4; i++) {
			buf[pos + i] = (byte) (v >>> (24 - 8 * i));
		}
	}

	public void writeU64(long v) {
		writeU32(v >>> 32);
		writeU32(v);
	}

	public void writeULEB128(long v) {
		do {
			int b = (int) (v & 0x7f);
			v >>>= 7;
			writeU8(v != 0 ? b | 0x80 : b);
		} while (v != 0);
	}

	public void writeSLEB128(long v) {
		boolean more = true;
		while (more) {
			int b = (int) (v & 0x7f);
			v >>= 7;
			more = !((v == 0 && (b & 0x40) == 0) || (v == -1 && (b & 0x40) != 0));
			writeU8(more ? b | 0x80 : b);
		}
	}

	/** A null string is written as an empty one. */
	public void writeUTF8WithULEB128Length(String s) {
		byte[] b = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
		writeULEB128(b.length);
		write(b);
	}

	public int getPos() {
		return len;
	}

	public int getLength() {
		return len;
	}

	public byte[] toByteArray() {
		return Arrays.copyOf(buf, len);
	}

	public void writeTo(OutputStream out) throws IOException {
		out.write(buf, 0, len);
	}
}
