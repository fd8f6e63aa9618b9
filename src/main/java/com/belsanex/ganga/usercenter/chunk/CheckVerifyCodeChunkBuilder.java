/*
 * Encodes a verify-code check request into the packet writer during construction. The layout is
 * one unsigned byte for op, then the account name, the verify code and the MD5 of the password,
 * each written as UTF-8 with a ULEB128 length prefix.
 */
package com.belsanex.ganga.usercenter.chunk;

import com.belsanex.ganga.protocol.YJSdkProtocol;
import com.belsanex.ganga.utils.MD5Util;
import com.belsanex.ganga.utils.PacketWriter;
import com.belsanex.ganga.utils.PacketWriterChunkBuilder;

public class CheckVerifyCodeChunkBuilder extends PacketWriterChunkBuilder {

	static final private int TAG = YJSdkProtocol.CHECK_VERIFY_CODE_REQ;
	
	public CheckVerifyCodeChunkBuilder(int chunkTag, int op, String accountName,
			String verifyCode, String password) {
		super(chunkTag);
		PacketWriter writer = getPacketWriter();
		writer.writeU8(op);
		writer.writeUTF8WithULEB128Length(accountName);
		writer.writeUTF8WithULEB128Length(verifyCode);
		writer.writeUTF8WithULEB128Length(MD5Util.MD5(password));
	}
	
	/**
	 * Writes the same bytes as the other constructor but tags the chunk with the check request
	 * tag. The field order must match the order the receiver reads.
	 */
	public CheckVerifyCodeChunkBuilder(int op, String accountName,
			String verifyCode, String password) {
		super(TAG);
		PacketWriter writer = getPacketWriter();
		writer.writeU8(op);
		writer.writeUTF8WithULEB128Length(accountName);
		writer.writeUTF8WithULEB128Length(verifyCode);
		writer.writeUTF8WithULEB128Length(MD5Util.MD5(password));
	}

    /**
     * Does nothing, because both constructors have already written all the content.
     */
    @Override
    public void buildContent() {
    }

}
