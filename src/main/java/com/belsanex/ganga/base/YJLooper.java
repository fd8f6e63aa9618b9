/*
 * Runs submitted Runnables one at a time on a single background thread with its own Looper. The
 * singleton's first prepare call starts that thread. The thread builds a Handler, queues the
 * prepare Runnable and then loops. invoke posts more Runnables as what-0 messages, with an
 * optional delay. quit stops the looper and clears the handler.
 */
package com.belsanex.ganga.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belsanex.ganga.utils.LogHelper;

/**
 * 轮训类
 */
public class YJLooper implements Runnable{
	private Handler handler = null;
	private Runnable runnable;
	private static YJLooper instance = null;
	
	public synchronized static YJLooper instance() {
		if(instance == null) {
			instance = new YJLooper();
		}
		return instance;
	}
	
	private YJLooper() {}
	
	public synchronized void prepare(Runnable runnable) {
		// A thread starts only while runnable is null. run clears it only after the loop ends, so
		// repeat calls do nothing until then.
		if(this.runnable == null) {
			this.runnable = runnable;
			Thread thread = new Thread(this);
			thread.start();
		}
	}
	
	@Override
	public void run() {
		// The no-argument Handler binds to the current thread's Looper, so Looper.prepare has to
		// come first.
		Looper.prepare();		
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch(msg.what) {
				case 0:
					try {
						if(msg.obj != null) {
							Runnable run = (Runnable) msg.obj;
							run.run();
						} else {
							LogHelper.log("SFLooper msg.obj == null");
						}
					} catch(Throwable th) {
						LogHelper.log(th);
					}
					break;
				}
			}
		};
		// Queued before loop starts, so it runs as the first message once loop begins.
		invoke(runnable);
		Looper.loop();
		runnable = null;
	}
	
	/**
	 * 子线程+handler
	 * @param delay 毫秒
	 */
	public void invoke(Runnable run, int p1, Object p2, long delay) {
		// Read once: quit may clear the field meanwhile on another thread.
		Handler handler = this.handler;
		if(handler != null) {
			Message msg = handler.obtainMessage();
			msg.obj = run;
			msg.what = 0;
			handler.sendMessageDelayed(msg,delay);
		} else {
			// This also happens between prepare and the thread creating its handler: invokes in
			// that window are logged and dropped.
			LogHelper.log("SFLooper handler == null");
		}
	}
	
	public void invoke(Runnable runable, long delay) {
		Handler handler = this.handler;
		if(handler != null) {
			Message msg = handler.obtainMessage();
			msg.obj = runable;
			msg.what = 0;
			handler.sendMessageDelayed(msg, delay);
		} else {
			LogHelper.log("SFLooper handler == null");
		}
	}
	
	
	public void invoke(Runnable run, int p1, Object p2) {
		// p1 and p2 are ignored, and the Runnable is posted with no delay.
		invoke(run, p1, p2, 0);
	}
	
	public void invoke(Runnable runable) {
		invoke(runable, 0);
	}
	
	
	
	
	
	public synchronized void quit() {
		if(handler != null) {
			handler.getLooper().quit();
			handler = null;
		}
	}
	
	public Handler getYJHandler() {
		return handler;
	}

	public boolean isRunning() {
		// Returns false before the thread has made its handler and after quit.
		return (handler != null);
	}
	

}
