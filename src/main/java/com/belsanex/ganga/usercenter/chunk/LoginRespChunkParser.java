/*
 * Decodes a login reply payload into a LoginRespChunk tagged as the login response. Fields come in
 * a fixed wire order: an unsigned byte result, message and user name strings, a 64-bit user id,
 * then session id and third-party user name strings.
 */
package com.belsanex.ganga.usercenter.chunk;

import com.belsanex.ganga.protocol.BadChunkFormatException;
import com.belsanex.ganga.protocol.Chunk;
import com.belsanex.ganga.protocol.ChunkParser;
import com.belsanex.ganga.protocol.YJSdkProtocol;
import com.belsanex.ganga.utils.PacketReader;

public class LoginRespChunkParser implements ChunkParser {

    @Override
    public Chunk parse(byte[] chunk, int contentOffset, int contentLength)
            throws BadChunkFormatException {
        LoginRespChunk respChunk = new LoginRespChunk(YJSdkProtocol.LOGIN_RESP);
        PacketReader reader = new PacketReader(chunk, contentOffset,
                contentLength);
        // Each read advances the reader, so reordering these lines would misparse every field that
        // follows.
        respChunk.result = reader.readU8();
        respChunk.msg = reader.readUTF8AsStringWithULEB128Length();
        respChunk.userName = reader.readUTF8AsStringWithULEB128Length();
        respChunk.userId = reader.readU64();
        respChunk.sessionId = reader.readUTF8AsStringWithULEB128Length();
        respChunk.thirdUserName = reader.readUTF8AsStringWithULEB128Length();
        return respChunk;
    }

}
