/*
 * Runs each submitted request on its own daemon thread and collects the results on one background
 * looper thread. The constructor starts that looper and a 5-second loop that resubmits failed
 * requests waiting for a retry. submit also posts optional read and overall timeout checks; only
 * the first of a worker's reply or a timeout is handled. Finished or exhausted requests go back to
 * the caller's Handler under the request's what code.
 */
package app.net;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import app.util.Logger;

import java.util.ArrayList;

/**
 * Network communication manager utility class.
 */
public class NetManager {

	private final MessageHandler handler;
	private final HandlerThread ioThread = new HandlerThread("IOThread", Process.THREAD_PRIORITY_BACKGROUND);

	/**
	 * Holds threads submitted but not yet handled; it is touched both by callers of submit and by
	 * the looper thread, hence the locks.
	 */
	private ArrayList<RequestThread> runningThreads;
	private ArrayList<NetRequest> pendingRequests;
	/**
	 * Used only in thread names; starts at 1 and grows with each submit.
	 */
	private int threadCount;

	/**
	 * Constructor
	 */
	private NetManager() {
		ioThread.start();
		handler = new MessageHandler(ioThread.getLooper());

		threadCount = 1;
		runningThreads = new ArrayList<RequestThread>();
		pendingRequests = new ArrayList<NetRequest>();

		handler.sendEmptyMessageDelayed(1817, 5000L);
	}

	/**
	 * Get instance
	 */
	public static NetManager getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private static class SingletonHolder {
		private static final NetManager INSTANCE = new NetManager();
	}

	private void handleResult(Message msg) {
		RequestThread thread = (RequestThread) msg.obj;
		NetRequest request = thread.getRequest();
		Handler callbackHandler = request.getCallbackHandler();
		// Drops this thread's remaining timeout checks, so neither fires after the result is
		// handled.
		handler.removeMessages(1917, thread);
		handler.removeMessages(1918, thread);
		synchronized (runningThreads) {
			// A thread whose timeout fired as it finished replies too; only the first is handled.
			if (!runningThreads.remove(thread)) return;
		}
		if (request.isFinished()) {
			Logger.debug("Http Success");
			request.setState(3);
			if (callbackHandler != null) {
				// Success and exhausted failure are delivered the same way; the receiver tells
				// them apart with isFinished and the error code.
				Message m = callbackHandler.obtainMessage(request.what, request);
				callbackHandler.sendMessage(m);
			}
		} else {
			Logger.debug("Http Fail");
			// With retryCount 2, the first two failures are queued for resubmission and the third
			// is reported to the callback.
			if (request.getRetryCount() > 0) {
				request.decrementRetry();
				Logger.warn("retry connection");

				synchronized (pendingRequests) {
					pendingRequests.add(request);
				}
			} else {
				request.setState(3);
				if (callbackHandler != null) {
					Message m = callbackHandler.obtainMessage(request.what, request);
					callbackHandler.sendMessage(m);
				}
				Logger.warn("return fail : " + callbackHandler + "___" + request);
			}
		}
	}

	/**
	 * Submit a request
	 *
	 * @param request
	 */
	public void submit(NetRequest request, Handler handler) {
		request.setState(2);
		request.setCallbackHandler(handler);

		RequestThread thread = new RequestThread(request, this.handler);
		thread.setDaemon(true);
		thread.setName("Worker-" + request.getClass().getSimpleName() + "-" + threadCount);

		synchronized (runningThreads) {
			runningThreads.add(thread);
		}

		thread.start();
		threadCount++;

		// Post read timeout check message
		if (request.getReadDelay() > 0) {
			Message msg = this.handler.obtainMessage(1917, thread);
			this.handler.sendMessageDelayed(msg, request.getReadDelay() * 1000);
		}

		// Post communication timeout check message
		if (request.getCommTimeout() > 0) {
			Message msg = this.handler.obtainMessage(1918, thread);
			this.handler.sendMessageDelayed(msg, request.getCommTimeout() * 1000);
		}
	}

	private class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what != 1817) {
				Logger.error("receive message:"+msg);
			}
			switch (msg.what) {
				// Replies carry the request's what, so every code other than 1917, 1918 and 1817
				// lands here. A request using one of those codes would be taken for a timer.
				default:
					// Reply
					handleResult(msg);
					break;

				case 1917:
					// Read timeout
					RequestThread thread = (RequestThread) msg.obj;
                    Logger.warn("CHECK READ TIMEOUT - "+thread.getName());
					// Nothing to do once the response is read. A failed thread has state 1006, so
					// its own reply handles it.
					if (thread.getRequestState() >= RequestThread.STATE_READ_DONE) {
						break;
					}
					// read timeout. cancel.
					thread.cancel();
					handleResult(msg);
                    Logger.warn("READ TIMEOUT!"+thread.getRequestState()+"-"+thread.getName());
					break;

				case 1918:
					thread = (RequestThread) msg.obj;
                    Logger.warn("CHECK COMMUNICATION TIMEOUT - "+thread.getName());
					// Same as the read check, but the bound covers the whole exchange up to
					// STATE_FINISHED.
					if (thread.getRequestState() >= RequestThread.STATE_FINISHED) {
						break;
					}
					// communication timeout. cancel.
					thread.cancel();
					handleResult(msg);
                    Logger.warn("COMMUNICATION TIMEOUT!"+thread.getRequestState()+"-"+thread.getName());
					break;

				case 1817:
					// Retry pending request
					synchronized (pendingRequests) {
						// Resubmitting creates a new thread and fresh timeout checks for the same
						// request object.
						while (pendingRequests.size() > 0) {
							NetRequest request = pendingRequests.remove(0);
							Handler handler = request.getCallbackHandler();

							// try again
							NetManager.this.submit(request, handler);
						}
					}
					// Re-posts itself, so the retry sweep repeats every 5 seconds.
					NetManager.this.handler.sendEmptyMessageDelayed(
										1817,
                                        5000L);
					break;
			}
		}
	}


}
