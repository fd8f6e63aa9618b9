/*
 * Defines how a download is controlled and queried. start, stop and cancel change its state, the
 * size and status getters report progress, and getResponse returns response data by key, such as
 * the four HTTP_* keys below.
 */
package com.belsanex.ganga.http;

import com.belsanex.ganga.utils.IUtils;

/**
 * 下载任务
 */
public interface IDownloadTask {

	/**
	 * 表示HTTP响应码
	 */
	public static final String HTTP_RESPONSE_CODE = IUtils.bytesToString(new byte[] {});
	/**
	 * 表示HTTP填充内容的类型
	 */
	public static final String HTTP_CONTENT_TYPE = IUtils.bytesToString(new byte[] {});
	/**
	 * 表示HTTP内容的编码方式
	 */
	public static final String HTTP_CONTENT_ENCODING = IUtils.bytesToString(new byte[] {});
	/**
	 * 表示HTTP最后修改时间
	 */
	public static final String HTTP_LAST_MODIFIED = IUtils.bytesToString(new byte[] {});

	/**
	 * 开始下载
	 */
	public void start();
	
	/**
	 * 停止下载
	 */
	public void stop();

	/**
	 * 终止下载，询问是否删除已下载的文件
	 * 
	 * @param removeFile
	 */
	public void cancel(boolean removeFile);

	/**
	 * 返回当前任务对应文件的长度
	 * @return
	 */
	public long getTotalSize();

	/**
	 * 返回当前已经下载的大小
	 * @return
	 */
	public long getCurrentSize();

	/**
	 * 返回当前任务的状态
	 * @return
	 */
	public DownloadTaskStatus getStatus();

	/**
	 * 根据不同的关键字，返回不同的响应
	 * @param key
	 * @return
	 */
	public <T> T getResponse(String key);
	
	/**
	 * Starts the task and returns a future that receives its later status changes.
	 */
	public DownloadTaskFuture startForFuture();

}
