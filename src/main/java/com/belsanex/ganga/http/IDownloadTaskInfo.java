package com.belsanex.ganga.http;

/**
 * 下载任务信息接口
 * 
 */
public interface IDownloadTaskInfo {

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

}
