package com.belsanex.ganga.utils;

/**
 * A response handed to an IHttpListener: the content of the response chunk, or with multiReq
 * the whole response for a ProtocolParser.
 */
public class IPR extends PacketReader {

	public IPR(byte[] data) {
		super(data, 0, data.length);
	}

	public byte[] byteArray() {
		return data;
	}
}
