/*
 * Serializes the current order and user into a tagged chunk when the object is constructed. The
 * fields are written in a fixed order: millisecond timestamp, product name, total fee, user id,
 * user extend string, order id, callback URL, order type, callback info and game id. buildContent
 * adds nothing, so the writer's content is complete once either constructor returns.
 */
package com.belsanex.ganga.protocol;

import com.belsanex.ganga.base.OrderInfo;
import com.belsanex.ganga.usercenter.info.UserInfo;
import com.belsanex.ganga.utils.PacketWriter;
import com.belsanex.ganga.utils.PacketWriterChunkBuilder;

/**
 * The Class OrderInfoChunkBuilder.
 */
public class OrderInfoChunkBuilder extends PacketWriterChunkBuilder {

	/** The Constant TAG. */
	private static final int TAG = YJSdkProtocol.ORDER_INFO;

	/**
	 * Instantiates a new order info chunk builder.
	 */
	public OrderInfoChunkBuilder() {
		super(TAG);
		PacketWriter w = getPacketWriter();
		// The order of these writes is the wire layout the receiver parses. Both constructors must
		// stay identical apart from the tag.
		w.writeU64(System.currentTimeMillis());		
		w.writeUTF8WithULEB128Length(OrderInfo.getProductName());
		// The long fee is narrowed to int before writing, so only its low 32 bits are kept.
		w.writeU32((int)OrderInfo.getTotalFee());
		w.writeU64(UserInfo.getUserId());
		w.writeUTF8WithULEB128Length(UserInfo.getExtend());
		w.writeUTF8WithULEB128Length(OrderInfo.getOrderId());
		w.writeUTF8WithULEB128Length(OrderInfo.getCallbackUrl());
		w.writeU8(OrderInfo.getOrderType());
		w.writeUTF8WithULEB128Length(OrderInfo.getCallbackInfo());
		w.writeU64(OrderInfo.getGameId());
	}

	/**
	 * Instantiates a new order info chunk builder.
	 *
	 * @param tag the tag
	 */
	public OrderInfoChunkBuilder(int tag) {
		super(tag);
		PacketWriter w = getPacketWriter();
		w.writeU64(System.currentTimeMillis());		
		w.writeUTF8WithULEB128Length(OrderInfo.getProductName());
		w.writeU32((int)OrderInfo.getTotalFee());
		w.writeU64(UserInfo.getUserId());
		w.writeUTF8WithULEB128Length(UserInfo.getExtend());
		w.writeUTF8WithULEB128Length(OrderInfo.getOrderId());
		w.writeUTF8WithULEB128Length(OrderInfo.getCallbackUrl());
		w.writeU8(OrderInfo.getOrderType());
		w.writeUTF8WithULEB128Length(OrderInfo.getCallbackInfo());
		w.writeU64(OrderInfo.getGameId());
	}

	/* (non-Javadoc)
	 * @see com.belsanex.ganga.utils.PacketWriterChunkBuilder#buildContent()
	 */
	public void buildContent() {
	}
}
