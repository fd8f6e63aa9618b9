/*
 * Copies a connection's response body into an OutputStream and records the byte count the copy
 * returns.
 */
package com.belsanex.ganga.http;

import com.belsanex.ganga.utils.StreamHelper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Copies the response body into a stream, and closes the stream afterwards when asked to.
 */
public class HttpContentOutputStreamHandler extends AbstractHttpContentHandler {

	private final OutputStream out;
	private final boolean closeStream;
	/**
	 * Zero until a copy completes; a copy that throws leaves the previous value.
	 */
	private long currentSize = 0;

	public HttpContentOutputStreamHandler(OutputStream out, boolean closeStream) {
		this.out = out;
		this.closeStream = closeStream;
	}

	@Override
	public void handleContent(HttpURLConnection conn) throws Exception {
		InputStream in = conn.getInputStream();
		try {
			currentSize = StreamHelper.dumpStreamToStream(in, -1, out, 4096, null);
		} finally {
			// The input always closes; the output only with closeStream, so a caller-owned stream
			// stays open.
			in.close();
			if (closeStream) {
				out.close();
			}
		}
	}

	@Override
	public long getCurrentSize() {
		return currentSize;
	}
}
