/*
 * Holds one HTTP request's settings and outcome, shared between the caller, its worker thread and
 * NetManager. init must run first to set the context, the URL and a non-zero what; setupConnection
 * refuses to run otherwise. The base setupConnection prepares a GET, and subclasses switch to POST
 * bodies. The worker reports back through onHeaders, onResponse or onConnected and through the
 * error setters.
 */
package app.net;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HTTP Network utility class.
 */
public abstract class NetRequest {

	// config
	protected String url;
	protected String cookie;
	protected int contentLength;      
	protected int what;
	/**
	 * Bit 1 makes the worker send a Connection: Keep-Alive header.
	 */
	protected int flags;
    protected boolean debug = true;
	protected HashMap<String, String> headers;
    /**
     * 1 here, 2 after FormRequest.init, 3 after MultipartRequest.init.
     */
    protected int mode = 1;
	/**
	 * When true, the worker calls onConnected instead of reading the response.
	 */
	protected boolean upload;
	// state
	private Handler callbackHandler;
	/**
	 * Number of resubmissions NetManager still allows after a failure.
	 */
	protected int retryCount = 0;
	private int state = 1;
	private String sourceName;
	private boolean finished;
	private int errorCode;
	private String errorMessage;
	// settings
	protected int readDelay = 0;
	protected int commTimeout = 0;
	// context
	private Context context;

	public void decrementRetry() {
		retryCount--;
	}

	public int getCommTimeout() {
		return commTimeout;
	}

	public Context getContext() {
		return context;
	}

    public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public Handler getCallbackHandler() {
		return callbackHandler;
	}

	public int getReadDelay() {
		return readDelay;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public boolean isFinished() {
		return finished;
	}

	public String getSourceName() {
		return sourceName;
	}

	public void init(Context context, String url, int what) {
		this.context = context;
		this.url = url;
		this.what = what;

		String[] fragments = context.getClass().getName().split("\\.");
		// The last dotted part of the context's class name, so a.b.MainActivity gives
		// MainActivity; used in log lines.
		this.sourceName = fragments[fragments.length - 1];
	}

	public void onHeaders(Map<String, List<String>> headers) {
	}

	abstract public void onResponse(String resp);

	public void onConnected(URLConnection conn) {
	}

	public boolean isDebug() {
		return debug;
	}

	public void setupConnection(HttpURLConnection conn) throws IOException {
		if (url == null || what == 0) {
			throw new RuntimeException("NetObj is not inited!");
		}

		conn.setDoInput(true);
		conn.setRequestMethod("GET");

		if (headers != null) {
			for (String key: headers.keySet()) {
				conn.setRequestProperty(key, headers.get(key));
			}
		}

		contentLength = url.getBytes().length;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void setCallbackHandler(Handler callbackHandler) {
		this.callbackHandler = callbackHandler;
	}

	public void setHeaders(HashMap<String, String> headers) {
		this.headers = headers;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public void setState(int state) {
		this.state = state;
	}
}
