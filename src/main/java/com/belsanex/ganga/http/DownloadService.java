/*
 * Chooses a download provider for each task definition from an ordered list. The constructor
 * registers the HTTP provider first.
 */
package com.belsanex.ganga.http;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

public class DownloadService {
	
	private List<IDownloadServiceProvider> providers = 
		new ArrayList<IDownloadServiceProvider>(); 
	
	public DownloadService(){
		registerServiceProvider(new HttpDownloadServiceProvider());
	}
	
	public void registerServiceProvider(IDownloadServiceProvider sp){
		providers.add(sp);
	}
	
	public IDownloadTask createTask(
			DownloadTaskDefinition taskDef,
			boolean startImmediately) throws MalformedURLException, IOException{
		
		// Providers are tried in registration order, and the first whose isSupported accepts the
		// URL creates the task. If none accepts it, createTask returns null and nothing is
		// started.
		for(IDownloadServiceProvider sp : providers){
			if(sp.isSupported(taskDef.url)){				
				IDownloadTask task = sp.createTask(taskDef);
				
				if(startImmediately){
					task.start();
				}
				
				return task;
			}
		}
		
		return null;
	}

}
