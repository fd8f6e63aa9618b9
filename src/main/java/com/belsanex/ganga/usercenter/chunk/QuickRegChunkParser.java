/*
 * Decodes a quick-registration reply into a QuickRegChunk. It reads an unsigned byte result, then
 * the user name and password as ULEB128-length-prefixed UTF-8 strings, in that order.
 */
package com.belsanex.ganga.usercenter.chunk;

import com.belsanex.ganga.protocol.BadChunkFormatException;
import com.belsanex.ganga.protocol.Chunk;
import com.belsanex.ganga.protocol.ChunkParser;
import com.belsanex.ganga.protocol.YJSdkProtocol;
import com.belsanex.ganga.utils.LogHelper;
import com.belsanex.ganga.utils.PacketReader;

public class QuickRegChunkParser implements ChunkParser {

	@Override
	public Chunk parse(byte[] chunk, int contentOffset, int contentLength)
			throws BadChunkFormatException {
		
		QuickRegChunk respChunk = new QuickRegChunk(YJSdkProtocol.QUICK_REG_RESP);
		PacketReader reader = new PacketReader(chunk, contentOffset, contentLength);
		respChunk.result = reader.readU8();
		respChunk.userName = reader.readUTF8AsStringWithULEB128Length();
		respChunk.passWord = reader.readUTF8AsStringWithULEB128Length();
		// Logs only the result and user name; the password read above is left out of the log line.
		LogHelper.log("quickRegister: " + "#result=" + respChunk.result+
				" #username=" + respChunk.userName);
		return respChunk;
	}

}
