package com.belsanex.ganga.protocol;

import com.belsanex.ganga.utils.ChunkBuilder;
import com.belsanex.ganga.utils.PacketWriter;

import java.util.ArrayList;

/**
 * Lays out a message: the head (MAGIC, VERSION, U32 content length) and the content, a run of
 * chunks, each U16 type, U32 length and its bytes. Responses have the same layout.
 */
public class ProtocolRequestBuilder {

	public static final int MAGIC = 0x594a;
	public static final int VERSION = 1;
	public static final int HEAD_LENGTH = 7;

	private ArrayList<ChunkBuilder> chunks = new ArrayList<ChunkBuilder>();

	public void addChunk(ChunkBuilder chunkBuilder) {
		chunks.add(chunkBuilder);
	}

	public byte[] toContentByteArray() {
		PacketWriter w = new PacketWriter();
		for (ChunkBuilder chunk : chunks) {
			byte[] content = chunk.getContent();
			w.writeU16(chunk.getType());
			w.writeU32(content.length);
			w.write(content);
		}
		return w.toByteArray();
	}

	public byte[] toHeadByteArray(int contentLength) {
		PacketWriter w = new PacketWriter();
		w.writeU16(MAGIC);
		w.writeU8(VERSION);
		w.writeU32(contentLength);
		return w.toByteArray();
	}
}
