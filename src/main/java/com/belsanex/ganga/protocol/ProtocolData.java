package com.belsanex.ganga.protocol;

import java.util.HashMap;

/**
 * The parsed chunks of a response, by chunk type.
 */
public class ProtocolData {

	private HashMap<Integer, Chunk> chunks = new HashMap<Integer, Chunk>();

	public void put(int type, Chunk chunk) {
		chunks.put(type, chunk);
	}

	public Chunk get(int type) {
		return chunks.get(type);
	}
}
