package com.belsanex.ganga.protocol;

import com.belsanex.ganga.usercenter.info.UserInfo;
import com.belsanex.ganga.utils.IUtils;
import com.belsanex.ganga.utils.PacketWriter;
import com.belsanex.ganga.utils.PacketWriterChunkBuilder;

/**
 * The Class BaseInfoChunkBuilder.
 */
public class BaseInfoChunkBuilder extends PacketWriterChunkBuilder {

	/** The Constant TAG. */
	private static final int TAG = YJSdkProtocol.BASE_INFO;

	/**
	 * Instantiates a new base info chunk builder.
	 */
	public BaseInfoChunkBuilder() {
		super(TAG);
		PacketWriter w = getPacketWriter();
		// Both constructors write identical content, so a change to these fields or their order
		// must be made in both.
		w.writeU8(2);
		w.writeU64(IUtils.getMiddleAppid());
		w.writeU64(IUtils.getMiddleChannelId());
		w.writeU64(UserInfo.getUserId());
		w.writeUTF8WithULEB128Length(UserInfo.getSessionId());
	}

	/**
	 * Instantiates a new base info chunk builder.
	 *
	 * @param tag the tag
	 */
	public BaseInfoChunkBuilder(int tag) {
		// Same payload as the default constructor, filed under a caller-chosen chunk tag.
		super(tag);
		PacketWriter w = getPacketWriter();
		w.writeU8(2);
		w.writeU64(IUtils.getMiddleAppid());
		w.writeU64(IUtils.getMiddleChannelId());
		w.writeU64(UserInfo.getUserId());
		w.writeUTF8WithULEB128Length(UserInfo.getSessionId());
	}

	/* (non-Javadoc)
	 * @see com.belsanex.ganga.utils.PacketWriterChunkBuilder#buildContent()
	 */
	public void buildContent() {
	}

}
