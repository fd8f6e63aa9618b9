/*
 * Decodes a user-name registration reply into a UsernameRegChunk tagged as the registration
 * response.
 */
package com.belsanex.ganga.usercenter.chunk;

import com.belsanex.ganga.protocol.BadChunkFormatException;
import com.belsanex.ganga.protocol.Chunk;
import com.belsanex.ganga.protocol.ChunkParser;
import com.belsanex.ganga.protocol.YJSdkProtocol;
import com.belsanex.ganga.utils.PacketReader;

public class UsernameRegChunkParser implements ChunkParser {

	@Override
	public Chunk parse(byte[] chunk, int contentOffset, int contentLength)
			throws BadChunkFormatException {
		UsernameRegChunk respChunk = new UsernameRegChunk(YJSdkProtocol.USERNAME_REG_RESP);
		PacketReader reader = new PacketReader(chunk, contentOffset, contentLength);
		// Reads an unsigned byte result, then a ULEB128-prefixed UTF-8 message; the order must
		// match the wire layout.
		respChunk.result = reader.readU8();
		respChunk.msg = reader.readUTF8AsStringWithULEB128Length();
		return respChunk;
	}

}
