/*
 * Claims http and https addresses for download and wraps each definition in a new
 * HttpDownloadTask.
 */
package com.belsanex.ganga.http;

import java.io.IOException;
import java.net.MalformedURLException;

public class HttpDownloadServiceProvider implements IDownloadServiceProvider {

	@Override
	public boolean isSupported(String url) {
		// Case-sensitive prefix check; null is refused.
		return url != null && (url.startsWith("http://") || url.startsWith("https://"));
	}

	@Override
	public IDownloadTask createTask(DownloadTaskDefinition definition)
			throws MalformedURLException, IOException {
		return new HttpDownloadTask(definition);
	}
}
