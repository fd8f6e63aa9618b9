/*
 * Decodes a verify-code check reply into a CheckVerifyCodeChunk tagged as the check response.
 */
package com.belsanex.ganga.usercenter.chunk;

import com.belsanex.ganga.protocol.BadChunkFormatException;
import com.belsanex.ganga.protocol.Chunk;
import com.belsanex.ganga.protocol.ChunkParser;
import com.belsanex.ganga.protocol.YJSdkProtocol;
import com.belsanex.ganga.utils.PacketReader;

public class CheckVerifyCodeChunkParser implements ChunkParser {

	@Override
	public Chunk parse(byte[] chunk, int contentOffset, int contentLength)
			throws BadChunkFormatException {
		CheckVerifyCodeChunk respChunk = new CheckVerifyCodeChunk(YJSdkProtocol.CHECK_VERIFY_CODE_RESP);
		PacketReader reader = new PacketReader(chunk, contentOffset, contentLength);
		// Each read advances the reader, so the unsigned byte result must be read before the
		// ULEB128-prefixed UTF-8 error message, matching the wire order.
		respChunk.result = reader.readU8();
		respChunk.errorMsg = reader.readUTF8AsStringWithULEB128Length();
		return respChunk;
	}

}
