/*
 * Saves a response body to a file through HttpContentOutputStreamHandler, which closes the file
 * when done.
 */
package com.belsanex.ganga.http;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;

/**
 * Saves the response body to a file.
 */
public class HttpContentFileHandler extends AbstractHttpContentHandler {

	private final File file;

	public HttpContentFileHandler(File file) {
		this.file = file;
	}

	@Override
	public void handleContent(HttpURLConnection conn) throws Exception {
		// Opening the stream truncates an existing file.
		new HttpContentOutputStreamHandler(new FileOutputStream(file), true).handleContent(conn);
	}

	@Override
	public long getCurrentSize() {
		// Read from disk, so it is 0 while the file is absent.
		return file.length();
	}
}
