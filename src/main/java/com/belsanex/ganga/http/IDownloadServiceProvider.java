/*
 * Declares a provider that reports whether it handles a URL and creates download tasks.
 */
package com.belsanex.ganga.http;

import java.io.IOException;
import java.net.MalformedURLException;

public interface IDownloadServiceProvider {
	
	public boolean isSupported(String url);
	
	public IDownloadTask createTask(DownloadTaskDefinition definition)
			throws MalformedURLException, IOException;
}
