package com.belsanex.ganga.http;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Http响应内容处理器
 * 
 */
public interface IHttpContentHandler {

	/**
	 * 连接前准备内容处理
	 * 
	 * @param connection
	 * @param task
	 * @param url
	 * @throws Exception
	 */
	void prepareContent(HttpURLConnection connection,
			DownloadTaskDefinition task, URL url) throws Exception;

	/**
	 * 处理响应内容
	 * 
	 * @param connection
	 * @throws Exception
	 */
	void handleContent(HttpURLConnection connection) throws Exception;

	long getTotalSize();

	long getCurrentSize();

}
