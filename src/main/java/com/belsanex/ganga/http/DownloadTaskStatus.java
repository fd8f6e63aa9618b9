/*
 * The trailing numbers are each constant's ordinal(), which comes from declaration order.
 */
package com.belsanex.ganga.http;

/**
 * 下载任务的状态
 */
public enum DownloadTaskStatus{
	Canceled,	//0
	Started,	//1
	Stopped,	//2
	Finished,	//3
	Error,		//4
	Pending	    //5	
}
