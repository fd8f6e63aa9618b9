package com.belsanex.ganga.utils;

/**
 * A chunk whose content is written into a PacketWriter, by the constructor of a subclass or by
 * buildContent, which runs once when the content is asked for.
 */
public class PacketWriterChunkBuilder implements ChunkBuilder {

	private final int type;
	private final PacketWriter writer;
	private boolean built = false;

	public PacketWriterChunkBuilder(int type) {
		this(type, new PacketWriter());
	}

	public PacketWriterChunkBuilder(int type, PacketWriter writer) {
		this.type = type;
		this.writer = writer;
	}

	public PacketWriter getPacketWriter() {
		return writer;
	}

	public void buildContent() {
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public byte[] getContent() {
		if (!built) {
			built = true;
			buildContent();
		}
		return writer.toByteArray();
	}
}
