package com.belsanex.ganga.protocol;

/**
 * The Class Chunk.
 */
public class Chunk {

	/** The chunk type. */
	int chunkType;

	/**
	 * Instantiates a new chunk.
	 *
	 * @param type the type
	 */
	public Chunk(int type) {
		// Stores the chunk tag exactly as given; no range check is made.
		chunkType = type;
	}

	/**
	 * Gets the type.
	 *
	 * @return the type
	 */
	public int getType() {
		return chunkType;
	}
}
