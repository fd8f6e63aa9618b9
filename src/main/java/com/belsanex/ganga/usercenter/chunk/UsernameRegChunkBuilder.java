/*
 * Encodes a user-name registration request during construction: the user name, then the MD5 of the
 * password, both as ULEB128-length-prefixed UTF-8. One constructor uses the registration request
 * tag; the other takes an explicit tag.
 */
package com.belsanex.ganga.usercenter.chunk;

import com.belsanex.ganga.protocol.YJSdkProtocol;
import com.belsanex.ganga.utils.MD5Util;
import com.belsanex.ganga.utils.PacketWriter;
import com.belsanex.ganga.utils.PacketWriterChunkBuilder;

public class UsernameRegChunkBuilder extends PacketWriterChunkBuilder {

	static final private int TAG = YJSdkProtocol.USERNAME_REG_REQ;

	public UsernameRegChunkBuilder(int chunkTag, String username, String passwd) {
		super(chunkTag);
		PacketWriter writer = getPacketWriter();
		writer.writeUTF8WithULEB128Length(username);
		writer.writeUTF8WithULEB128Length(MD5Util.MD5(passwd));
	}

	public UsernameRegChunkBuilder(String username, String passwd) {
		super(TAG);
		PacketWriter writer = getPacketWriter();
		writer.writeUTF8WithULEB128Length(username);
		writer.writeUTF8WithULEB128Length(MD5Util.MD5(passwd));
	}

	/**
	 * Empty, because the constructors have already written the whole payload.
	 */
	@Override
	public void buildContent() {
	}

}
