package com.belsanex.ganga.utils;

/**
 * One chunk of a request: its type and its content bytes.
 */
public interface ChunkBuilder {
	int getType();

	byte[] getContent();
}
