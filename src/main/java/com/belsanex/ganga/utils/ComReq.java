package com.belsanex.ganga.utils;

import android.content.Context;

import com.belsanex.ganga.http.SFCommonHttpRequest;
import com.belsanex.ganga.protocol.BaseInfoChunkBuilder;
import com.belsanex.ganga.protocol.OrderInfoChunkBuilder;

import java.util.ArrayList;

/**
 * One request to the server. chunks says what goes with the request chunk: 0 nothing, 1 and 2
 * the base-info chunk (2 for calls made for a logged-in user), 7 the base-info and order-info
 * chunks. With multiReq the listener gets the whole response to parse, otherwise the content of
 * the response chunk.
 */
public class ComReq {

	private SFCommonHttpRequest request = new SFCommonHttpRequest();

	public void request(Context context, boolean multiReq, PacketWriter w, int reqChunkType,
			int respChunkType, IHttpListener listener) {
		request.request(context, multiReq, w, reqChunkType, respChunkType, listener);
	}

	public void request(Context context, int chunks, boolean multiReq, PacketWriter w,
			int reqChunkType, int respChunkType, IHttpListener listener) {
		request(context, chunks, multiReq, new ByteChunkBuilder(reqChunkType, w), reqChunkType,
				respChunkType, listener);
	}

	public void request(Context context, int chunks, boolean multiReq, ChunkBuilder chunk,
			int reqChunkType, int respChunkType, IHttpListener listener) {
		ArrayList<ChunkBuilder> chunklist = new ArrayList<ChunkBuilder>();
		if (chunks == 1 || chunks == 2 || chunks == 7) {
			chunklist.add(new BaseInfoChunkBuilder());
		}
		if (chunks == 7) {
			chunklist.add(new OrderInfoChunkBuilder());
		}
		chunklist.add(chunk);
		request.request(context, multiReq, chunklist, reqChunkType, respChunkType, listener);
	}
}
