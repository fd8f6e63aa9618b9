/*
 * Delivers a status change to one listener, either by posting it to an Android Handler or by
 * calling the listener directly on the current thread.
 */
package com.belsanex.ganga.http;

import android.os.Handler;

import com.belsanex.ganga.utils.LogHelper;

public class DownloadTaskStatusListenerInvoker {
	private IDownloadTaskStatusListener listener;
	private Object handler;	
	
	public DownloadTaskStatusListenerInvoker(IDownloadTaskStatusListener listener, Object handler){
		this.listener = listener;	
		this.handler = handler;
	}
	
	public void invoke(final IDownloadTask task, final DownloadTaskStatus status, final Object eventInfo){
		if(listener != null){
			// A posted call runs later on the Handler's thread, and any Throwable it raises is
			// logged and swallowed. A direct call runs now and lets exceptions reach the caller. A
			// null listener means the event is dropped.
			if(handler instanceof Handler){
				((Handler)handler).post(new Runnable(){
					@Override
					public void run(){			
						try{
							listener.onDownloadTaskStatusChanged(task, status, eventInfo);
						}
						catch(Throwable ex){
							LogHelper.log("DownloadTaskStatusListenerInvoker Throwable:"+ex.getMessage());
							ex.printStackTrace();							
						}
					}
				});
			}
			else{
				listener.onDownloadTaskStatusChanged(task, status, eventInfo);				
			}
		}
	}
}
