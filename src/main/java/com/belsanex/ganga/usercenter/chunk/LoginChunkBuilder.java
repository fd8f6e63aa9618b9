/*
 * Encodes a login request while it is constructed: the account name, then the MD5 of the password,
 * both as UTF-8 with ULEB128 length prefixes. The two-argument constructor uses the login request
 * tag; the other lets the caller choose the tag.
 */
package com.belsanex.ganga.usercenter.chunk;

import com.belsanex.ganga.protocol.YJSdkProtocol;
import com.belsanex.ganga.utils.MD5Util;
import com.belsanex.ganga.utils.PacketWriter;
import com.belsanex.ganga.utils.PacketWriterChunkBuilder;

public class LoginChunkBuilder extends PacketWriterChunkBuilder {

	static final private int TAG = YJSdkProtocol.LOGIN_REQ;
	
	public LoginChunkBuilder(int chunkTag, String accountName,
			String password) {
		super(chunkTag);
		PacketWriter writer = getPacketWriter();
		writer.writeUTF8WithULEB128Length(accountName);
		writer.writeUTF8WithULEB128Length(MD5Util.MD5(password));
	}
	
	public LoginChunkBuilder(String accountName,
			String password) {
		super(TAG);
		PacketWriter writer = getPacketWriter();
		writer.writeUTF8WithULEB128Length(accountName);
		writer.writeUTF8WithULEB128Length(MD5Util.MD5(password));
	}

	/**
	 * Empty, since the constructors have already filled the writer.
	 */
	@Override
	public void buildContent() {
	}

}
