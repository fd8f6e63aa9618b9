package com.belsanex.ganga.http;

/**
 * 下载任务状态监听器
 */
public interface IDownloadTaskStatusListener {

	/**
	 * 任务状态发生变化
	 * 
	 * @param task
	 *            任务
	 * @param newStatus
	 *            任务新的状态
	 * @param info
	 *            该状态的详细信息
	 */
	void onDownloadTaskStatusChanged(IDownloadTask task,
			DownloadTaskStatus newStatus, Object info);
}
