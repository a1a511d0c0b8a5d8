/*
 * Performs one request on its own thread and replies once through a Handler message whose what is
 * the request's code and whose obj is this thread. run opens the connection and lets the request
 * configure and write it. It then either reads the response or hands the connection to the
 * request, advancing state so NetManager's timeout checks know how far it got. Any exception
 * becomes an error code and message on the request instead of propagating.
 */
package app.net;

import android.os.Handler;
import android.os.Message;

import app.report.ErrorReporter;
import app.util.DeviceUtils;
import app.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * HTTP request thread.
 */
public class RequestThread extends Thread {
    /**
     * Ordered so NetManager can compare them with >=. 1006 is set on any failure and sits above
     * both timeout thresholds.
     */
    final static int STATE_UNKNOWN = 1001;
    final static int STATE_CONNECTING = 1002;
    final static int STATE_CONNECTED = 1003;
    final static int STATE_READ_DONE = 1004;
    final static int STATE_FINISHED = 1005;
    final static int STATE_TIMEOUT = 1006;

    /**
     * Texts for the codes that run assigns; run itself stores the exception message.
     */
    public static HashMap<Integer, String> errorMessages;
    static {
        errorMessages = new HashMap<Integer, String>();
        errorMessages.put(101, "Network disconnected");
        errorMessages.put(102, "Unknown Host");
        errorMessages.put(103, "IO Error");
        errorMessages.put(104, "Socket Error");
        errorMessages.put(105, "Not found");
        errorMessages.put(109, "Unknown Error");
    }

    // delegates to the platform's default hostname verification
    final static HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    private final NetRequest request;
    private Handler handler;
    private Message message;
    private HttpURLConnection connection;
    /**
     * Connect timeout in milliseconds; reading is bounded only by NetManager's delayed checks.
     */
    private int timeout = 10000;
    private boolean cancelled;
    private int state;

    public RequestThread(NetRequest request, Handler handler) {
        this.request = request;
        this.handler = handler;
        this.state = STATE_UNKNOWN;
        this.cancelled = false;
    }

    private void openConnection() throws IOException {
        // A process-wide setting, applied before every connection this class opens.
        System.setProperty("http.keepAlive", "false");

        URL url = new URL(request.url);
        if (url.getProtocol().toLowerCase().equals("https")) {
            HttpsURLConnection httpsConn = (HttpsURLConnection) url.openConnection();
            httpsConn.setHostnameVerifier(hostnameVerifier);
            this.connection = httpsConn;
        } else {
            this.connection = (HttpURLConnection) url.openConnection();
        }

        connection.setUseCaches(false);
        connection.setDoInput(true);
        connection.setConnectTimeout(timeout);

        if ((request.flags & 1) > 0) {
            connection.setRequestProperty("Connection", "Keep-Alive");
        }
        if (request.cookie != null) {
            connection.setRequestProperty("Cookie", request.cookie);
        }

        Logger.error("connected[fr - " + request.getSourceName() + "]: " + request.url);
    }

    private void readResponse() throws IOException {
        InputStream is = connection.getInputStream();
        // No charset is given, so the reader decodes with the platform default.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        try {
            String line;
            StringBuilder resp = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                // readLine drops line breaks, so a body of two lines "a" and "b" arrives as "ab".
                resp.append(line);
            }
            // Headers are passed before the body text, but only after the body has been read in
            // full.
            request.onHeaders(connection.getHeaderFields());
            request.onResponse(resp.toString());
        } finally {
            reader.close();
            is.close();
        }
    }

    private void postConnect() {
        request.onConnected(connection);
    }

    public void cancel() {
        this.cancelled = true;
        // The flag is set first, so run's finally block sends no reply even if disconnecting makes
        // run fail.
        connection.disconnect();
    }

    public NetRequest getRequest() {
        return request;
    }

    public int getRequestState() {
        return state;
    }

    public void run() {
        try {
            // Built before anything can fail, so the finally block always has a message to send.
            message = Message.obtain();
            message.what = request.what;

            // Initialize Connection
            request.setFinished(false);
            message.obj = this;
            openConnection();
            state = STATE_CONNECTING;
            request.setupConnection(connection);
            state = STATE_CONNECTED;

            if (request.upload) {
                postConnect();
            } else {
                // Read response
                readResponse();
            }
            // finished is set only here, after every step succeeded; NetManager reads it to tell
            // success from failure.
            state = STATE_READ_DONE;
            request.setFinished(true);
            state = STATE_FINISHED;
        } catch (Exception e) {
            if (request.isDebug()) {
                ErrorReporter.getInstance().reportException(e);
            }
            state = STATE_TIMEOUT;

            // A lost network takes precedence over the exception type.
            if (!DeviceUtils.isNetworkConnected(request.getContext())) {
                request.setErrorCode(101);
            } else {
                // Matching is on class-name text, not on type: java.net.UnknownHostException gives
                // 102, while java.net.ConnectException matches none and gives 109.
                String className = e.getClass().getName();
                if (className.indexOf("UnknownHostException") != -1) {
                    request.setErrorCode(102);
                } else if (className.indexOf("IOException") != -1) {
                    request.setErrorCode(103);
                } else if (className.indexOf("SocketException") != -1) {
                    request.setErrorCode(104);
                } else if (className.indexOf("FileNotFoundException") != -1) {
                    request.setErrorCode(105);
                } else {
                    request.setErrorCode(109);
                }
            }
            request.setErrorMessage(e.getMessage());

            Logger.error("fail code[fr - " + request.getSourceName() + "]:" + request.getErrorCode()
                + ", fail msg:" + request.getErrorMessage());
            Logger.error(e.toString());
            e.printStackTrace();
        } finally {
            Logger.warn("finally:" + cancelled + "," + handler);
            // A cancelled thread stays silent, because the timeout that cancelled it already
            // handled the result.
            if (handler != null && !cancelled) {
                handler.sendMessage(message);
                Logger.warn("sent message");
            }
        }
    }

}
