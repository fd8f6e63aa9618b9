/*
 * Runs one HTTP request on its own thread, sends optional body data, and passes a 200 or 206
 * response to a content handler chosen from the definition's destination. start moves a Stopped
 * task to Started and spawns a thread that runs doTask. doTask loops over attempts: it opens a
 * connection, sets timeouts, the method and headers, and writes the body, then follows a 301/302
 * redirect, finishes, or sleeps and retries. status is guarded by statusRWLock and shared between
 * the worker thread and callers of stop, cancel and getStatus. The final status reaches the
 * listener through invoker.
 */
package com.belsanex.ganga.http;

import com.belsanex.ganga.utils.ByteBufferOutputStream;
import com.belsanex.ganga.utils.IUtils;
import com.belsanex.ganga.utils.PacketWriter;
import com.belsanex.ganga.utils.PacketWriterOutputStream;
import com.belsanex.ganga.utils.StreamHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.nio.ByteBuffer;

/**
 * Http下载实现类
 */
public class HttpDownloadTask implements IDownloadTask {

	/**
	 * Name of the request header that carries the body length; when it is empty,
	 * preparePostDataContentLength adds no length header.
	 */
	private static final String CONTENT_LENGTH = IUtils.bytesToString(new byte[] {});

	/**
	 * Response header read for the redirect target on a 301 or 302.
	 */
	private static final String LOCATION = IUtils.bytesToString(new byte[] {});

	/**
	 * Host of the HTTP proxy that detectProxy builds on port 80.
	 */
	private static final String CMWAP_PROXY = IUtils.bytesToString(new byte[] {});

	/**
	 * detectProxy returns a proxy only when the current APN equals this value or UNIWAP.
	 */
	private static final String CMWAP = IUtils.bytesToString(new byte[] {});

	private static final String UNIWAP = IUtils.bytesToString(new byte[] {});

	/**
	 * Connection of the current attempt; each loop pass replaces it, the finally block disconnects
	 * it, and getResponse, stop and cancel read it afterwards.
	 */
	private HttpURLConnection connection;

	private Thread downloadThread;

	/**
	 * Counts redirects followed across all attempts and is never reset, so redirectLimit bounds
	 * the whole task.
	 */
	private int redirectCount;

	/**
	 * Null until an attempt reads a response code.
	 */
	private Integer responseCode;

	/**
	 * Failed attempts so far; the loop runs while this is at most retryLimit, so retryLimit 3
	 * allows attempts at counts 0 to 3, four in all.
	 */
	private int retryCount;

	// 下载状态
	private DownloadTaskStatus status = DownloadTaskStatus.Stopped;
	/**
	 * Lock for status in setStatus, setFinished and getStatus, because the worker thread and
	 * callers change status concurrently.
	 */
	private Object statusRWLock = new Object();

	/**
	 * The constructor replaces these field defaults with the definition's parameters, whose
	 * fallbacks are 3, 100 ms, 30 and true.
	 */
	private int retryLimit = 3;
	private int retryDelay = 1000;
	private int redirectLimit = 30;
	private boolean handleRedirect = true;
	
	// 下载任务描述
	public DownloadTaskDefinition definition;
	// 当前URL,可能以为重定向发生变化
	private URL currentURL;

	/**
	 * Null when the destination type is not recognized; the body is then not read, and the sizes
	 * report -1 and 0.
	 */
	private IHttpContentHandler contentHandler;

	/**
	 * Delivers status changes to the definition's listener through its handler; startForFuture
	 * swaps it for one aimed at the future.
	 */
	private DownloadTaskStatusListenerInvoker invoker;

	public HttpDownloadTask(DownloadTaskDefinition def)
			throws MalformedURLException, IOException {
		this.definition = def;
		// Throws MalformedURLException if def.url cannot be parsed, before the handler and
		// parameters are set up.
		this.currentURL = new URL(def.url);
		this.contentHandler = createContentHandler(definition);

		this.retryLimit = def.getParameter(DownloadTaskDefinition.PARAM_RETRY,
				3);
		this.retryDelay = def.getParameter(
				DownloadTaskDefinition.PARAM_RETRY_DELAY, 100);
		this.redirectLimit = def.getParameter(
				DownloadTaskDefinition.PARAM_REDIRECT_LIMIT, 30);
		this.handleRedirect = def.getParameter(
				DownloadTaskDefinition.PARAM_HANDLE_REDIRECT, true);

		this.invoker = new DownloadTaskStatusListenerInvoker(def.listener,
				def.handler);
	}

	private void setStatus(DownloadTaskStatus status) {
		synchronized (statusRWLock) {
			this.status = status;
		}
	}

	/** A task stopped or canceled while its request ran stays so. */
	private void setFinished() {
		synchronized (statusRWLock) {
			if (status == DownloadTaskStatus.Started) {
				status = DownloadTaskStatus.Finished;
			}
		}
	}

	/**
	 * Maps the destination to a handler. A String path or a File writes to a file, and an
	 * OutputStream is written to directly. A PacketWriter, ByteBuffer or byte[] is wrapped in an
	 * adapter stream. The second constructor argument is false only for a caller's own
	 * OutputStream. A null or any other type yields null.
	 */
	public IHttpContentHandler createContentHandler(DownloadTaskDefinition definition) {
		AbstractHttpContentHandler handler = null;
		Object dest = definition.destObject;
		if (dest != null) {
			if (dest instanceof String) {
				handler = new HttpContentFileHandler(new File((String) dest));
			} else if (dest instanceof File) {
				handler = new HttpContentFileHandler(((File) dest)
						.getAbsoluteFile());
			} else if (dest instanceof OutputStream) {
				handler = new HttpContentOutputStreamHandler(
						(OutputStream) dest, false);
			} else if (dest instanceof PacketWriter) {
				handler = new HttpContentOutputStreamHandler(
						new PacketWriterOutputStream((PacketWriter) dest), true);
			} else if (dest instanceof ByteBuffer) {
				handler = new HttpContentOutputStreamHandler(
						new ByteBufferOutputStream((ByteBuffer) dest), true);
			} else if (dest instanceof byte[]) {
				// ByteBuffer.wrap shares the caller's array rather than copying it.
				handler = new HttpContentOutputStreamHandler(
						new ByteBufferOutputStream(ByteBuffer.wrap((byte[]) dest)), true);
			}
		}
		return handler;
	}

	@Override
	public void stop() {
		// Disconnects only a Started task, so a blocked read in the worker ends. The status
		// becomes Stopped first, so doTask's loop exits instead of retrying. This method sends the
		// listener null info.
		boolean needDisconnect = false;
		DownloadTaskStatus status = getStatus();
		if (status != DownloadTaskStatus.Stopped) {
			if (status == DownloadTaskStatus.Started) {
				needDisconnect = true;
			}
			setStatus(DownloadTaskStatus.Stopped);
			if (needDisconnect && connection != null)
				connection.disconnect();
			invoker.invoke(this, getStatus(), null);
		}

	}

	@Override
	public void start() {
		// A restart keeps retryCount and redirectCount, so it gets only the attempts left over.
		DownloadTaskStatus status = getStatus();
		if (status == DownloadTaskStatus.Stopped) {
			downloadThread = new Thread(
					new Runnable() {

						public void run() {
							try {
								doTask();
							} catch (Exception | Error e) {
							}
							downloadThread = null;
						}
					});
			// Set before the thread starts, so doTask's first check does not find Stopped and exit
			// at once.
			setStatus(DownloadTaskStatus.Started);
			downloadThread.start();
		}
	}

	private void cleanUp() {
		if (connection != null) {
			try {
				connection.disconnect();
			} catch (Exception | Error e) {
			}
		}
	}

	private boolean hasPostData() {
		return getPostData(definition) != null;
	}

	/**
	 * An explicit PARAM_HTTP_METHOD wins; otherwise the method is POST when PARAM_DATA is set and
	 * GET when it is not.
	 */
	private String getRequestMethod() {
		String method = definition
				.getParameter(DownloadTaskDefinition.PARAM_HTTP_METHOD);
		if (method == null) {
			if (hasPostData()) {
				method = "POST";//$NON-NLS-1$
			} else {
				method = "GET";//$NON-NLS-1$
			}
		}
		return method;
	}

	private void prepareUserHeaders(HttpURLConnection conn,
			DownloadTaskDefinition def) {
		// Every parameter with a non-empty key not beginning with "@" becomes a request header. A
		// non-String value throws ClassCastException, and null values are skipped.
		for (String key : def.parameters.keySet()) {
			if (!key.startsWith("@") && !key.isEmpty()) { //$NON-NLS-1$
				String val = (String) def.parameters.get(key);
				if (val != null) {
					conn.setRequestProperty(key, val);
				}
			}
		}
	}

	// 获取POST 数据
	@SuppressWarnings("unchecked")
	private <T> T getPostData(DownloadTaskDefinition def) {
		return (T) def.getParameter(DownloadTaskDefinition.PARAM_DATA);
	}

	/**
	 * Must run before connect(), since request headers cannot change once connected. It sets
	 * doOutput for any body and adds a length header matched to the body type. A provider length
	 * below 0 adds no header.
	 */
	private void preparePostDataContentLength(HttpURLConnection conn,
			DownloadTaskDefinition def) throws IOException {
		Object postData = getPostData(def);
		if (postData != null) {
			conn.setDoOutput(true);
			// An empty header name skips every length header and leaves only doOutput set.
			if (CONTENT_LENGTH.isEmpty()) {
				return;
			}
			if (postData instanceof byte[]) {
				conn.addRequestProperty(CONTENT_LENGTH,
						Integer.toString(((byte[]) postData).length));
			} else if (postData instanceof File) {
				File postFile = (File) postData;
				conn.addRequestProperty(CONTENT_LENGTH,
						Long.toString(postFile.length()));
			} else if (postData instanceof ByteBuffer) {
				ByteBuffer buf = (ByteBuffer) postData;
				// The length is remaining(), matching the bytes preparePostData writes; for
				// example, position 4 and limit 10 give 6.
				conn.addRequestProperty(CONTENT_LENGTH,
						Integer.toString(buf.remaining()));
			} else if (postData instanceof PacketWriter) {
				PacketWriter w = (PacketWriter) postData;
				conn.addRequestProperty(CONTENT_LENGTH,
						Integer.toString(w.getLength()));
			} else if (postData instanceof IStreamDataProvider) {
				IStreamDataProvider p = (IStreamDataProvider) postData;
				long size = p.provideDataLengthToStream();
				if (size >= 0)
					conn.addRequestProperty(CONTENT_LENGTH,
							Long.toString(size));
			}
		}
	}

	/**
	 * Writes the body after connect() and before getResponseCode. Its type checks mirror
	 * preparePostDataContentLength, so the declared length and the bytes sent agree. The stream is
	 * closed once the body is written.
	 */
	private void preparePostData(HttpURLConnection conn,
			DownloadTaskDefinition def) throws IOException {
		Object postData = getPostData(def);
		if (postData != null) {
			OutputStream outs = conn.getOutputStream();
			if (postData instanceof byte[]) {
				outs.write((byte[]) postData);
			} else if (postData instanceof File) {
				File postFile = (File) postData;
				FileInputStream fis = new FileInputStream(postFile);
				StreamHelper.dumpStreamToStream(fis, -1, outs, 4096, null);
				fis.close();
			} else if (postData instanceof ByteBuffer) {

				ByteBuffer buf = (ByteBuffer) postData;
				// Needs an accessible backing array, since array() throws otherwise. The buffer
				// position is left unchanged, so a retry resends the same bytes.
				outs.write(buf.array(),
						buf.arrayOffset() + buf.position(), buf.remaining());
			} else if (postData instanceof PacketWriter) {
				PacketWriter w = (PacketWriter) postData;
				w.writeTo(outs);
			} else if (postData instanceof IStreamDataProvider) {
				IStreamDataProvider p = (IStreamDataProvider) postData;
				p.provideDataToStream(outs);
			}
			outs.close();
		}
	}

	/**
	 * Returns null for a null APN or one that matches neither constant.
	 */
	public Proxy detectProxy() {
		String apn = IUtils.getCurrentAPN();
		Proxy proxy = null;
		if (apn != null
				&& (apn.equals(CMWAP) || apn.equals(UNIWAP))) {
			proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
					CMWAP_PROXY, 80));
		}
		return proxy;
	}

	public void doTask() {

		// Stays true unless a 200, 206 or 304 response ends the loop; it then decides whether the
		// task ends in Error.
		boolean exception = true;

		// retryLimit 为 -1 时无限重试
		while (retryCount <= retryLimit
				|| retryLimit == -1) {

			// Checked on every pass, after the retry sleep too, so stop and cancel end the loop
			// before the next attempt.
			if (getStatus() == DownloadTaskStatus.Canceled || getStatus() == DownloadTaskStatus.Stopped) {
				break;
			}

			try {
				// Having no network counts as a failed attempt and leads to the retry delay.
				if (!IUtils.checkNetwork()) {
					throw new IOException("");
				}
				Proxy proxy = detectProxy();
				// The proxy is used only once retryCount exceeds 1, so the first two attempts
				// connect directly and the third and later go through it.
				if (proxy != null && retryCount > 1) {
					connection = (HttpURLConnection) currentURL
							.openConnection(proxy);
				} else {
					connection = (HttpURLConnection) currentURL
							.openConnection();
				}
				// The read timeout defaults to 30000 ms, and the connect timeout falls back to the
				// same value.
				int timeout = definition.getParameter(
						DownloadTaskDefinition.PARAM_DATA_TIMEOUT, 30000);
				connection.setReadTimeout(timeout);
				connection
						.setConnectTimeout(definition
								.getParameter(
										DownloadTaskDefinition.PARAM_CONNECT_TIMEOUT,
										timeout));

				connection.setRequestMethod(getRequestMethod());
				if (this.contentHandler != null) {
					connection.setDoInput(true);
					// The handler prepares before user headers are set, so a user header with the
					// same name replaces the handler's value.
					this.contentHandler.prepareContent(connection, definition,
							currentURL);
				}

				prepareUserHeaders(connection, definition);

				preparePostDataContentLength(connection, definition);

				connection.connect();

				if (hasPostData()) {
					preparePostData(connection, definition);
				}

				responseCode = connection.getResponseCode();
				// Only 301 and 302 are followed; other codes not handled below are retried like
				// errors.
				if ((responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP)) {
					// With handleRedirect false, a 301 or 302 falls through to the retry path.
					if (handleRedirect) {
						redirectCount++;
						// The count is incremented before the check, so a limit of 30 follows 29
						// redirects. The 30th breaks out with exception still true, ending in
						// Error.
						if (redirectCount < redirectLimit) {

							String location = connection.getHeaderField(LOCATION);
							// Without a location header the same URL is requested again, and it
							// still counts as a redirect.
							if (location != null) {
								URL savedURL = currentURL;
								try {
									currentURL = new URL(location);
								} catch (MalformedURLException e) {
									currentURL = savedURL;
									throw e;
								}
							}
							// A redirect is followed at once, without using up a retry.
							continue;
						} else {
							break;// 重定向过多，退出
						}
					}
				} else if (responseCode == HttpURLConnection.HTTP_OK
						|| responseCode == HttpURLConnection.HTTP_PARTIAL) {

					if (this.contentHandler != null) {
						// Content is read inside the try, so a failure while reading counts as a
						// failed attempt and is retried.
						this.contentHandler.handleContent(connection);
					}

					exception = false;
					setFinished();

					break;
				} else if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
					exception = false;
					setFinished();
					break;
				}
			} catch (Throwable e) {
			} finally {
				// Runs on every pass, including continue and break, so the connection is
				// disconnected after the response is handled.
				cleanUp();
			}

			// Reached after an exception or any status not handled above.
			retryCount++;

			try {
				// The sleep also follows the last failed attempt before the loop ends; an
				// interrupt only cuts the delay short.
				if (retryDelay > 0) {
					Thread.sleep(retryDelay);
				}
			} catch (InterruptedException e) {

			}
		}

		if (exception) {
			// Only a task still Started becomes Error; a concurrent stop or cancel keeps its own
			// status.
			if (getStatus() == DownloadTaskStatus.Started) {
				setStatus(DownloadTaskStatus.Error);
			}
		}

		// stop and cancel have already told the listener.
		if (getStatus() != DownloadTaskStatus.Stopped && getStatus() != DownloadTaskStatus.Canceled) {
			invoker.invoke(this, getStatus(), null);
		}
	}

	@Override
	public void cancel(boolean removeFile) {
		boolean needDisconnect = false;
		DownloadTaskStatus status = getStatus();
		// Unlike stop, any status other than Canceled moves to Canceled, including Finished, Error
		// and Stopped. The listener gets info 0.
		if (status != DownloadTaskStatus.Canceled) {
			if (status == DownloadTaskStatus.Started) {
				needDisconnect = true;
			}
			setStatus(DownloadTaskStatus.Canceled);

			if (needDisconnect && connection != null)
				connection.disconnect();
			invoker.invoke(this, getStatus(), 0);
		}
	}

	@Override
	public long getTotalSize() {
		// Returns -1 without a content handler, and the handler's count otherwise.
		return contentHandler == null ? -1 : contentHandler.getTotalSize();
	}

	@Override
	public long getCurrentSize() {
		return contentHandler == null ? 0 : contentHandler.getCurrentSize();
	}

	@Override
	public DownloadTaskStatus getStatus() {
		synchronized (statusRWLock) {
			return status;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getResponse(String type) {
		// Keys beginning with "@" pick values from the last connection. The four HTTP_* keys map
		// to the response code, content type, encoding and last-modified time. "@@name" calls the
		// public no-argument method of that name, for example "@@getResponseMessage", and a failed
		// lookup or call gives null. Any other key reads that response header. A null key returns
		// null.
		Object o = null;
		if (type != null) {
			if (type.startsWith("@")) { //$NON-NLS-1$
				if (type.equals(HTTP_RESPONSE_CODE)) {
					o = responseCode;
				} else if (type.equals(HTTP_CONTENT_TYPE)) {
					o = connection.getContentType();
				} else if (type.equals(HTTP_CONTENT_ENCODING)) {
					o = connection.getContentEncoding();
				} else if (type.equals(HTTP_LAST_MODIFIED)) {
					// The long is boxed to Long, so T must be Long or a supertype of it.
					o = connection.getLastModified();
				} else if (type.startsWith("@@")) { //$NON-NLS-1$
					try {
						Method mtd = connection.getClass().getMethod(
								type.substring(2));
						o = mtd.invoke(connection);
					} catch (Exception e) {
					}
				}
			} else {
				o = connection.getHeaderField(type);
			}
		}

		return (T) o;
	}

	@Override
	public void finalize() {
		// Disconnects a connection still in use by a Started task when the task is garbage
		// collected.
		if (connection != null) {
			if (status == DownloadTaskStatus.Started) {
				try {
					connection.disconnect();
				} catch (Throwable e) {
				}
			}
		}
	}

	@Override
	public DownloadTaskFuture startForFuture() {
		// A task not yet started is started here, and its future waits for the end.
		DownloadTaskStatus status = getStatus();
		// Passes null for a Stopped task and the current status otherwise.
		DownloadTaskFuture future = new DownloadTaskFuture(status == DownloadTaskStatus.Stopped ? null : status);
		// The new invoker reports only to the future, with no handler, so the definition's
		// listener gets no further notices.
		invoker = new DownloadTaskStatusListenerInvoker(future, null);
		// start does nothing unless the task is Stopped, so a task already running keeps running
		// and now reports to the future.
		start();
		return future;
	}
}
