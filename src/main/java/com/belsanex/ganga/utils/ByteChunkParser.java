/*
 * Parses a chunk of a fixed type by copying its content bytes, data[start, start + len), into a
 * new ByteChunk's writer.
 */
package com.belsanex.ganga.utils;

import com.belsanex.ganga.protocol.Chunk;
import com.belsanex.ganga.protocol.ChunkParser;

public class ByteChunkParser implements ChunkParser {

	private final int type;

	public ByteChunkParser(int type) {
		this.type = type;
	}

	@Override
	public Chunk parse(byte[] data, int start, int len) {
		ByteChunk chunk = new ByteChunk(type);
		chunk.w.write(data, start, len);
		return chunk;
	}
}
