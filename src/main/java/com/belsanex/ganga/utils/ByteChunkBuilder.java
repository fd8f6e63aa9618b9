package com.belsanex.ganga.utils;

/**
 * A chunk whose content its caller has already written.
 */
public class ByteChunkBuilder extends PacketWriterChunkBuilder {

	public ByteChunkBuilder(int type, PacketWriter w) {
		super(type, w);
	}
}
