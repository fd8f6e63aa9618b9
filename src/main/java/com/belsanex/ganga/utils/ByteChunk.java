package com.belsanex.ganga.utils;

import com.belsanex.ganga.protocol.Chunk;

/**
 * A response chunk kept as its raw content.
 */
public class ByteChunk extends Chunk {

	public PacketWriter w = new PacketWriter();

	public ByteChunk(int type) {
		super(type);
	}
}
