package com.belsanex.ganga.protocol;

/**
 * The Interface ChunkParser.
 */
public interface ChunkParser {
	
	/**
	 * Parses the.
	 *
	 * @param data the data
	 * @param start the start
	 * @param len the len
	 * @return the chunk
	 * @throws BadChunkFormatException the bad chunk format exception
	 */
	Chunk parse(byte[] data, int start, int len)
			throws BadChunkFormatException;
}
