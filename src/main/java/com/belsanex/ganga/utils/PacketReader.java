/*
 * Reads a packet in sequence from a byte range, and each read advances pos, so fields must be read
 * in the order they were written. Fixed-width and LEB128 reads are built from readU8, so its bound
 * check covers them all.
 */
package com.belsanex.ganga.utils;

import java.nio.charset.StandardCharsets;

/**
 * Reads what PacketWriter writes, within [offset, offset + length) of the given array. Reading
 * past the end throws IndexOutOfBoundsException.
 */
public class PacketReader {

	protected byte[] data;
	protected int pos;
	protected int end;

	public PacketReader(byte[] data, int offset, int length) {
		this.data = data;
		this.pos = offset;
		this.end = offset + length;
	}

	public int readU8() {
		if (pos >= end) {
			throw new IndexOutOfBoundsException("read past end at " + pos);
		}
		// Masking gives 0 to 255 rather than a negative byte value.
		return data[pos++] & 0xff;
	}

	public int readU16() {
		// Java evaluates the left operand first, so the first byte read becomes the high byte
		// (big-endian).
		return (readU8() << 8) | readU8();
	}

	public long readU32() {
		return ((long) readU16() << 16) | readU16();
	}

	public long readU64() {
		return (readU32() << 32) | readU32();
	}

	public long readULEB128() {
		long v = 0;
		int shift = 0;
		int b;
		do {
			b = readU8();
			// Each byte gives its low 7 bits, least significant group first: E5 8E 26 gives 101 +
			// 14·128 + 38·16384 = 624485.
			v |= (long) (b & 0x7f) << shift;
			shift += 7;
		} while ((b & 0x80) != 0);
		return v;
	}

	public long readSLEB128() {
		int start = pos;
		long v = readULEB128();
		// bits counts the value bits read, 7 per byte; for the single byte 7F, bit 0x40 is set, so
		// every bit from 7 up is filled with ones, giving -1.
		int bits = 7 * (pos - start);
		if (bits < 64 && (data[pos - 1] & 0x40) != 0) {
			v |= -1L << bits;
		}
		return v;
	}

	public byte[] readBytes(int n) {
		if (n < 0 || pos + n > end) {
			throw new IndexOutOfBoundsException("read past end at " + pos);
		}
		byte[] b = new byte[n];
		System.arraycopy(data, pos, b, 0, n);
		pos += n;
		return b;
	}

	public String readUTF8AsStringWithULEB128Length() {
		return new String(readBytes((int) readULEB128()), StandardCharsets.UTF_8);
	}

	public int getPos() {
		return pos;
	}

	public int available() {
		return end - pos;
	}
}
